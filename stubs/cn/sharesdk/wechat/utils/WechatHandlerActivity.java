// Stand-in for ShareSDK (sign-in and share, which no registry serves; not rebuilt): sign-in completes
// only for an account a run or test has given ShareSDK.addAccount, and reports cancel otherwise; a
// share records what it was given and completes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;

/**
 * The activity WeChat starts with a message: the intent's command type picks get-message or
 * show-message, and an extInfo extra makes it an app-extend message.
 */
public class WechatHandlerActivity extends Activity {
    public static final String EXTRA_COMMAND = "_wxapi_command_type";
    public static final String EXTRA_EXT_INFO = "_wxappextendobject_extInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXMediaMessage message = new WXMediaMessage();
        if (getIntent().hasExtra(EXTRA_EXT_INFO)) {
            WXAppExtendObject object = new WXAppExtendObject();
            object.extInfo = getIntent().getStringExtra(EXTRA_EXT_INFO);
            message.mediaObject = object;
        }
        int command = getIntent().getIntExtra(EXTRA_COMMAND, 0);
        if (command == ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX) {
            onGetMessageFromWXReq(message);
        } else if (command == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            onShowMessageFromWXReq(message);
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage message) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage message) {
    }
}
