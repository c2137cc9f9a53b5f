package org.cocos2dx.javascript;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKWrapper.getInstance().init(this);
        Constants.app = this;
        Constants.mainActivity = this;
        Constants.wxApi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, true);
        Constants.wxApi.registerApp(Constants.WX_APP_ID);
        takeShareIds(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        takeShareIds(intent);
    }

    // 从打开游戏的分享链接(skipTo.html?roomId=..&friendId=..&serverId=..)中取得id
    private void takeShareIds(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        Constants.shareRoomId = shareId(uri, "roomId");
        Constants.shareFriendId = shareId(uri, "friendId");
        Constants.shareServerId = shareId(uri, "serverId");
    }

    private static int shareId(Uri uri, String name) {
        try {
            return Integer.parseInt(uri.getQueryParameter(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
