// Stand-in for ShareSDK (sign-in and share, which no registry serves; not rebuilt): sign-in completes
// only for an account a run or test has given ShareSDK.addAccount, and reports cancel otherwise; a
// share records what it was given and completes.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_WEBPAGE = 4;

    private final String name;
    private PlatformActionListener listener;
    private PlatformDb db;
    private ShareParams shared;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** the signed-in account's data */
    public PlatformDb getDb() {
        return db;
    }

    public void removeAccount(boolean removeCookie) {
        db = null;
    }

    /**
     * The flag is ignored here, whereas in ShareSDK SSOSetting(true) turns off sign-in through the
     * platform's own app.
     */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** the platform's own app is not installed here */
    public boolean isClientValid() {
        return false;
    }

    public boolean isAuthValid() {
        return db != null;
    }

    /** signs in and fetches the user's profile */
    public void showUser(String account) {
        // This stub ignores the account argument and calls back at once on the caller's thread,
        // while ShareSDK works in the background and calls back from another thread.
        db = ShareSDK.account(name);
        if (db == null) {
            listener.onCancel(this, ACTION_USER_INFOR);
        } else {
            listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>());
        }
    }

    public void share(ShareParams params) {
        shared = params;
        listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
    }

    /** what the last share was given */
    public ShareParams getShared() {
        return shared;
    }

    public static class ShareParams {
        private int shareType;
        private String title;
        private String text;
        private String url;
        private String titleUrl;
        private String imageUrl;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
