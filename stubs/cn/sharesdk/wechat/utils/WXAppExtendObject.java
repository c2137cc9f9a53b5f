// Stand-in for ShareSDK (sign-in and share, which no registry serves; not rebuilt): sign-in completes
// only for an account a run or test has given ShareSDK.addAccount, and reports cancel otherwise; a
// share records what it was given and completes.
package cn.sharesdk.wechat.utils;

/** An app-extend message's content. */
public class WXAppExtendObject {
    public String extInfo;
}
