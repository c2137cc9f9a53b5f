// Stand-in for ShareSDK (sign-in and share, which no registry serves; not rebuilt): sign-in completes
// only for an account a run or test has given ShareSDK.addAccount, and reports cancel otherwise; a
// share records what it was given and completes.
package cn.sharesdk.framework;

import org.json.JSONException;
import org.json.JSONObject;

/** A signed-in account's data. */
public class PlatformDb {
    private final String userId;
    private final String token;
    private final String userGender;
    private final String userIcon;
    private final String userName;

    public PlatformDb(String userId, String token, String userGender, String userIcon, String userName) {
        this.userId = userId;
        this.token = token;
        this.userGender = userGender;
        this.userIcon = userIcon;
        this.userName = userName;
    }

    public String exportData() {
        try {
            return new JSONObject().put("userID", userId).put("token", token).put("gender", userGender)
                    .put("icon", userIcon).put("nickname", userName).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserGender() {
        return userGender;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserName() {
        return userName;
    }
}
