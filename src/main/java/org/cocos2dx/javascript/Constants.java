/*
 * Static state shared across the app: the activity and WX API set in AppActivity.onCreate, and the
 * share-link ids set by AppActivity.takeShareIds, where 0 means absent or not a number.
 */
package org.cocos2dx.javascript;

import android.app.Activity;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public class Constants {
    // 微信开放平台的应用 AppID
    public static final String WX_APP_ID = "wx0000000000000000";

    public static AppActivity app;
    public static Activity mainActivity;
    public static IWXAPI wxApi;

    // 打开游戏的分享链接中的房间、好友、服务器id
    public static int shareRoomId = 0;
    public static int shareFriendId = 0;
    public static int shareServerId = 0;
}
