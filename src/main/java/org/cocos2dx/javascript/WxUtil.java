/*
 * Starts WeChat login through Constants.wxApi, asking for the snsapi_userinfo scope.
 */
package org.cocos2dx.javascript;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WxUtil {

    public static void createWxEntry(){
        System.out.println("模拟注册微信Entry");
    }

    public static void wxLogin(){
        System.out.println("模拟拉取微信授权");
        // Without the WeChat app installed, login returns quietly and no request or callback
        // follows.
        if (!Constants.wxApi.isWXAppInstalled()){
            System.out.println("当前没有安装微信");
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "app_wechat";
        Constants.wxApi.sendReq(req);
    }
}
