/*
 * Holds SDK settings. getServerUrl reads the "independent_video_server" string from the manifest
 * meta-data on every call. The confirm-exit flag is kept in PreferenceStore as "1" or "0". Like
 * the other managers, this is a lazily built singleton over the application context.
 */
package com.evtatro.android_independent_video_sdk.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.evtatro.android_independent_video_sdk.storage.PreferenceStore;
import com.evtatro.android_independent_video_sdk.util.Logger;

/**
 * SDK 的设置: 广告服务器地址(manifest 中的 meta-data), 以及广告服务器下发的退出确认设置
 */
public class SdkManager {
    private static final String SERVER_KEY = "independent_video_server";
    private static final String CONFIRM_EXIT_KEY = "confirm_exit";

    private static SdkManager instance;
    private Context context;

    private SdkManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SdkManager getInstance(Context context) {
        if (instance == null) {
            instance = new SdkManager(context);
        }
        return instance;
    }

    /** 广告服务器地址, 以 "/" 结尾 **/
    public String getServerUrl() {
        try {
            // GET_META_DATA is required; without it PackageManager leaves metaData unfilled.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData.getString(SERVER_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log("SdkManager getServerUrl:", e.getMessage());
            // Logs the message and returns null when the app's own package cannot be found.
            return null;
        }
    }

    public void setConfirmExit(boolean confirmExit) {
        PreferenceStore.getInstance(context).putString(CONFIRM_EXIT_KEY, confirmExit ? "1" : "0");
    }

    public boolean shouldConfirmExit() {
        // Any stored value other than "1", including a missing key, reads as false, so the default
        // is not to confirm.
        return "1".equals(PreferenceStore.getInstance(context).getString(CONFIRM_EXIT_KEY));
    }
}
