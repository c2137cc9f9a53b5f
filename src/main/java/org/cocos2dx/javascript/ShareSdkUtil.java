/*
 * Bridges ShareSDK login and sharing to the Cocos JavaScript layer. showLogin maps a case number
 * to the WeChat or QQ platform and starts authorisation; on success the platform's data store is
 * kept in the static platDB and JS is told through window.authorizeCallback. JS then calls
 * shareSDKGetUserInfo, which reads the stored token and profile, passes them to
 * window.getUserInfoCallback on the GL thread and clears platDB. showShare builds a webpage share
 * whose link carries the room, friend and server IDs.
 */
package org.cocos2dx.javascript;

import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class ShareSdkUtil implements IWXAPIEventHandler {

    /**
     * Holds the authorised platform's data between the login callback and shareSDKGetUserInfo;
     * null means there is no unread login result.
     */
    private static PlatformDb platDB = null;

    //登录操作
    private static void _showLogin(String platFormName) {
        Platform platform = ShareSDK.getPlatform(platFormName);
        // Clears any previously stored account for this platform before a new authorisation
        // begins.
        platform.removeAccount(true);
        platform.SSOSetting(false);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(final Platform platform, int i, HashMap<String, Object> hashMap) {
                PlatformDb platDB = platform.getDb();//获取数平台数据DB
                platDB.exportData();
                // Only a user-info action publishes the result; platDB is stored before the JS
                // callback is queued, so shareSDKGetUserInfo can read it when JS reacts.
                if (i == Platform.ACTION_USER_INFOR) {
                    ShareSdkUtil.platDB = platform.getDb();
                    AppActivity app = (AppActivity) SDKWrapper.getInstance().getContext();
                    app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            System.out.println("这里是GL线程内");
                            // Status 0 means success; onError sends 1 and onCancel sends 2.
                            int returnInt = Cocos2dxJavascriptJavaBridge.evalString("window.authorizeCallback(0)");
                            System.out.println("返回值为" + returnInt);
                        }
                    });
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

                AppActivity app = (AppActivity) SDKWrapper.getInstance().getContext();
                app.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("这里是GL线程内");
                        int returnInt = Cocos2dxJavascriptJavaBridge.evalString("window.authorizeCallback(1)");
                        System.out.println("返回值为" + returnInt);
                    }
                });
                throwable.printStackTrace();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                AppActivity app = (AppActivity) SDKWrapper.getInstance().getContext();
                app.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("这里是GL线程内");
                        int returnInt = Cocos2dxJavascriptJavaBridge.evalString("window.authorizeCallback(2)");
                        System.out.println("返回值为" + returnInt);
                    }
                });
            }
        });

        platform.isClientValid();

        // When authorisation is still valid only a toast is shown and no authorizeCallback fires,
        // so JS gets no result for that call.
        if (platform.isAuthValid()) {
            Toast.makeText(Constants.mainActivity, "已经授权过了", Toast.LENGTH_SHORT)
                    .show();
        } else {
            // showUser(null) requests the current user's info, which reports back as
            // ACTION_USER_INFOR through the listener above; ShareSDK is given the main activity to
            // host the flow.
            ShareSDK.setActivity(Constants.mainActivity);
            platform.showUser(null);
        }
    }

    private static void _showWechatShare(int roomId, int friendId, int serverId){
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle("萌萌物语之兔子大冒险");
        sp.setText("我已经超过了所有的好友，敢来和我比一下吗？");
        // The room, friend and server IDs ride in the query string, e.g. 12, 5 and 3 give
        // ?roomId=12&friendId=5&serverId=3; the title link uses the same URL.
        sp.setUrl("https://game-share.example/rabbit_android/skipTo.html?roomId=" + roomId + "&friendId=" + friendId + "&serverId=" + serverId);
        sp.setTitleUrl("https://game-share.example/rabbit_android/skipTo.html?roomId=" + roomId + "&friendId=" + friendId + "&serverId=" + serverId);
        sp.setImageUrl("https://game-share.example/rabbit_android/share1.png");
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap hashMap) {

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        wechat.share(sp);
    }

    /**
     * Uses the same page link as the WeChat share, with a different text and image.
     */
    private static void _showQQShare(int roomId, int friendId, int serverId){
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setUrl("https://game-share.example/rabbit_android/skipTo.html?roomId=" + roomId + "&friendId=" + friendId + "&serverId=" + serverId);
        sp.setTitle("萌萌物语之兔子大冒险");
        sp.setTitleUrl("https://game-share.example/rabbit_android/skipTo.html?roomId=" + roomId + "&friendId=" + friendId + "&serverId=" + serverId);  //标题的超链接
        sp.setText("咱们几个朋友都在刷这个，你不来秀一手？");
        sp.setImageUrl("https://game-share.example/rabbit_android/share0.png");
        Platform qq = ShareSDK.getPlatform (QQ.NAME);
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap hashMap) {

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        qq.share(sp);
    }

    private static void _showQQZoneShare(int roomId, int friendId, int serverId){

    }

    // 转义后放入JS单引号字符串
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    public static void shareSDKGetUserInfo() {
        // Does nothing unless a login stored platDB; the values are read into finals here so the
        // GL-thread runnable can capture them.
        if (platDB != null) {
            final String token = platDB.getToken();
            System.out.println("平台token" + token);
            final String userGender = platDB.getUserGender();
            System.out.println("平台userGender" + userGender);
            final String userIcon = platDB.getUserIcon();
            System.out.println("平台userIcon" + userIcon);
            final String userId = platDB.getUserId();
            System.out.println("平台userId" + userId);
            final String userName = platDB.getUserName();
            System.out.println("平台userName" + userName);
            AppActivity app = (AppActivity) SDKWrapper.getInstance().getContext();
            app.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("这里是GL线程内");
                    int loginCase = 0;
                    // Builds the argument list as 0,'id','token','gender','name', where the
                    // leading 0 is loginCase; the icon is read and logged but not passed.
                    String arguments = loginCase + ",'" + escapeJsString(userId) + "','" + escapeJsString(token) + "','"
                            + escapeJsString(userGender) + "','" + escapeJsString(userName) + "'";
                    int returnInt = Cocos2dxJavascriptJavaBridge.evalString("window.getUserInfoCallback(" + arguments + ")");
                    System.out.println("返回值为" + returnInt);
                    // Clearing platDB after the callback makes a second call without a new login
                    // do nothing.
                    ShareSdkUtil.platDB = null;
                }
            });
        }
    }

    /**
     * Case 1 starts WeChat login and 3 starts QQ; any other value is ignored with no callback.
     */
    public static void showLogin(int loginCase) {
        switch (loginCase) {
            case 1:
                _showLogin(Wechat.NAME);
                break;
            case 3:
                _showLogin(QQ.NAME);
                break;
        }
    }

    /**
     * 0 selects the WeChat share and 1 the QQ share; values outside 0 to 2 do nothing.
     */
    public static void showShare(int shareCase,int roomId, int friendId, int serverId){
        if (shareCase == 0){
            //微信好友
            _showWechatShare(roomId, friendId, serverId);
        } else if (shareCase == 1){
            //QQ
            _showQQShare(roomId, friendId, serverId);
        } else if (shareCase == 2){
            //QQ空间
            _showQQZoneShare(roomId, friendId, serverId);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

    }
}
