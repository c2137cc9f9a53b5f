/*
 * Tests ShareSdkUtil against the ShareSDK stubs, reusing GameStartTest's launch and script
 * helpers. A test gives the stubs an account before signing in, then waits for the callback
 * scripts JS receives. It also checks the ids placed in share links and what WXEntryActivity does
 * with the two kinds of WeChat message.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.GameStartTest.launch;
import static org.cocos2dx.javascript.GameStartTest.scriptCount;
import static org.cocos2dx.javascript.GameStartTest.waitForScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selmetix.g06.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareSdkUtilTest {

    @Test
    public void loginThenUserInfoOnce() throws Exception {
        launch();
        int from = scriptCount();
        // Without this account the stub's sign-in would cancel instead of completing.
        ShareSDK.addAccount(Wechat.NAME, new PlatformDb("id", "token", "m", "icon", "O'Neil"));
        ShareSdkUtil.showLogin(1);
        waitForScript(from, "window.authorizeCallback(0)");
        ShareSdkUtil.shareSDKGetUserInfo();
        // The apostrophe in the name arrives escaped with a backslash, since it sits inside a
        // single-quoted JS string.
        waitForScript(from, "window.getUserInfoCallback(0,'id','token','m','O\\'Neil')");
        Thread.sleep(100);
        ShareSdkUtil.shareSDKGetUserInfo();
        ShareSdkUtil.showLogin(2);
        ShareSdkUtil.showLogin(3);
        List<String> scripts = waitForScript(from, "window.authorizeCallback(2)");
        // Three scripts in all: the two awaited earlier and this one. So by then neither the
        // second user-info request nor the other sign-in had added a script.
        assertEquals(3, scripts.size());
    }

    @Test
    public void shareCarriesTheIdsInTheLink() {
        launch();
        ShareSdkUtil.showShare(0, 12, 34, 5);
        ShareSdkUtil.showShare(1, 12, 34, 6);
        // Share type 7 leaves the Wechat and QQ records as the first two calls set them, as the
        // URL checks below show.
        ShareSdkUtil.showShare(7, 1, 1, 1);
        assertTrue(ShareSDK.getPlatform(Wechat.NAME).getShared().getUrl().endsWith("skipTo.html?roomId=12&friendId=34&serverId=5"));
        assertTrue(ShareSDK.getPlatform(QQ.NAME).getShared().getUrl().endsWith("skipTo.html?roomId=12&friendId=34&serverId=6"));
    }

    @Test
    public void messagesFromWechat() {
        AppActivity app = launch();
        Intent get = new Intent().putExtra(WechatHandlerActivity.EXTRA_COMMAND, ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX);
        Robolectric.buildActivity(WXEntryActivity.class, get).setup();
        // A get-message command from WeChat makes the entry activity start AppActivity.
        Intent relaunch = shadowOf(app.getApplication()).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), relaunch.getComponent().getClassName());

        Intent show = new Intent().putExtra(WechatHandlerActivity.EXTRA_COMMAND, ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX)
                .putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "roomId=12");
        Robolectric.buildActivity(WXEntryActivity.class, show).setup();
        assertEquals("roomId=12", ShadowToast.getTextOfLatestToast());
        // The earlier start was already taken from the queue, so null means the show-message
        // command started nothing and only showed its extInfo as a toast.
        assertNull(shadowOf(app.getApplication()).getNextStartedActivity());
    }
}
