// Stand-in for ShareSDK (sign-in and share, which no registry serves; not rebuilt): sign-in completes
// only for an account a run or test has given ShareSDK.addAccount, and reports cancel otherwise; a
// share records what it was given and completes.
package cn.sharesdk.framework;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();
    private static final Map<String, PlatformDb> accounts = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        if (!platforms.containsKey(name)) {
            platforms.put(name, new Platform(name));
        }
        return platforms.get(name);
    }

    /** the activity sign-in would show its page over; the stand-in shows none */
    public static void setActivity(Activity activity) {
    }

    /** gives the stand-in the account that sign-in on that platform completes with */
    public static synchronized void addAccount(String platformName, PlatformDb account) {
        accounts.put(platformName, account);
    }

    static synchronized PlatformDb account(String platformName) {
        return accounts.get(platformName);
    }
}
