/*
 * Static helpers the JS layer calls for a device identifier and for the pending share parameters.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

public class AndroidUtil {

    //获取设备ID
    public static String getDeviceId() {
        Context context = SDKWrapper.getInstance().getContext();
        String deviceId;
        // With READ_PHONE_STATE granted the telephony device ID is returned; otherwise it falls
        // back to Settings.Secure.ANDROID_ID, so which kind of ID comes back depends on the
        // permission.
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)==PackageManager.PERMISSION_GRANTED)
        {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        }
        else
        {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        }
        return deviceId;
    }

    public static String getShareAllId(){
        // Joins the three pending share IDs with '&', e.g. 12, 5 and 3 give "12&5&3", then resets
        // them to 0, so the next call returns "0&0&0" until new values are set.
        String result = Constants.shareRoomId + "&" + Constants.shareFriendId + "&" + Constants.shareServerId;
        Constants.shareRoomId = 0;
        Constants.shareFriendId = 0;
        Constants.shareServerId = 0;
        return result;
    }

}
