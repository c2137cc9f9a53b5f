/*
 * Robolectric tests that start AppActivity from a share link, then check the statics it fills, the
 * share ids it takes from the link, the WeChat pay request it sends and how pay results reach JS.
 * launch, scriptCount and waitForScript are shared helpers that ShareSdkUtilTest also imports. The
 * bridge's script list keeps growing across calls, so a test takes scriptCount() first and then
 * looks only at scripts after that count. Scripts reach that list asynchronously, so waitForScript
 * polls instead of checking once.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.selmetix.g06.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    /**
     * The %d takes the room id while friendId and serverId stay 34 and 5, so launching with room
     * 12 should give the share id "12&34&5".
     */
    private static final String LINK = "https://game-share.example/rabbit_android/skipTo.html?roomId=%d&friendId=34&serverId=5";

    /**
     * Runs AppActivity through Robolectric's full setup with a VIEW intent for room 12, which is
     * how each test gets Constants and the SDK wrapper filled before calling the utilities.
     */
    static AppActivity launch() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(LINK, 12)));
        return Robolectric.buildActivity(AppActivity.class, link).setup().get();
    }

    /** the scripts JS received since the given count, once the GL thread has handed it the script */
    static List<String> waitForScript(int from, String script) throws InterruptedException {
        // Starts empty so the loop body runs at least once before any check.
        List<String> scripts = Collections.emptyList();
        // At most 250 rounds of 20 ms, about five seconds, before the assertion below fails.
        for (int i = 0; i < 250 && !scripts.contains(script); i++) {
            Thread.sleep(20);
            // Running the main looper's queued tasks lets work posted back to the main thread run
            // and add its script.
            shadowOf(Looper.getMainLooper()).idle();
            // Takes only the scripts added since from, so scripts left by earlier calls or tests
            // are never matched.
            scripts = Cocos2dxJavascriptJavaBridge.scripts().subList(from, Cocos2dxJavascriptJavaBridge.scripts().size());
        }
        // On failure the message shows the awaited script and every script that did arrive.
        assertTrue(script + " in " + scripts, scripts.contains(script));
        return scripts;
    }

    static int scriptCount() {
        return Cocos2dxJavascriptJavaBridge.scripts().size();
    }

    @Test
    public void launchFillsConstantsAndTakesTheShareIds() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(LINK, 12)));
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, link).setup();
        AppActivity app = controller.get();
        // Confirms the manifest's intent filter sends this link to AppActivity, not just that the
        // activity was built with it.
        assertEquals(AppActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        assertSame(app, Constants.app);
        assertSame(app, Constants.mainActivity);
        assertSame(app, SDKWrapper.getInstance().getContext());
        assertNotNull(Constants.wxApi);
        // The first read gives the ids from the link and the second gives "0&0&0", so a read also
        // clears them.
        assertEquals("12&34&5", AndroidUtil.getShareAllId());
        assertEquals("0&0&0", AndroidUtil.getShareAllId());
        // newIntent hands a second link to the running activity, which replaces the cleared ids
        // with room 77.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(LINK, 77))));
        assertEquals("77&34&5", AndroidUtil.getShareAllId());
        // Robolectric keeps this setting in its own store, and getDeviceId is expected to return
        // it unchanged.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        assertEquals("device-1", AndroidUtil.getDeviceId());
    }

    @Test
    public void wechatLoginAndPayReachTheRealSdkUnpaid() {
        AppActivity app = launch();
        final List<Object> sent = new ArrayList<>();
        final IWXAPI real = Constants.wxApi;
        // The proxy forwards every IWXAPI call to the real object and records each sendReq as a
        // pair: the request at an even index and the returned value after it.
        Constants.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        Object result = method.invoke(real, args);
                        if (method.getName().equals("sendReq")) {
                            sent.add(args[0]);
                            sent.add(result);
                        }
                        return result;
                    }
                });
        WxUtil.wxLogin();
        // Nothing recorded, so login did not call sendReq.
        assertTrue(sent.isEmpty());
        WxPayUtil.pay("wxapp", "partner", "prepay", "nonce", "123", "sign");
        PayReq req = (PayReq) sent.get(0);
        assertEquals("prepay", req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);
        // The real sendReq returned false here, and no activity was started for the payment
        // either.
        assertEquals(false, sent.get(1));
        assertNull(shadowOf(app.getApplication()).getNextStartedActivity());
    }

    @Test
    public void payResultReachesJsAndClosesThePayPage() throws Exception {
        launch();
        int from = scriptCount();
        WXPayEntryActivity page = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // A sign-in response is not a pay result, so the pay page stays open.
        page.onResp(new SendAuth.Resp());
        assertFalse(page.isFinishing());
        PayResp paid = new PayResp();
        paid.errCode = 0;
        // errCode 0 is success: the page closes and JS later gets paySucFunc.
        page.onResp(paid);
        assertTrue(page.isFinishing());
        waitForScript(from, "window.paySucFunc()");
        WXPayEntryActivity again = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp cancelled = new PayResp();
        cancelled.errCode = -2;
        // errCode -2 still closes the page but leads to payFailFunc. The search starts from the
        // same count, so it also covers the first page's script.
        again.onResp(cancelled);
        assertTrue(again.isFinishing());
        waitForScript(from, "window.payFailFunc()");
    }
}
