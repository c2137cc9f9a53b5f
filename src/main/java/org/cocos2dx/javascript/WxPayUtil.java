/*
 * Sends a WeChat app-payment request through the shared Constants.wxApi; the order fields pass
 * through unchanged and the result arrives later at WXPayEntryActivity.onResp.
 */
package org.cocos2dx.javascript;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WxPayUtil {

    public static void pay(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String sign) {
        PayReq payRequest = new PayReq();
        payRequest.appId = appId;
        payRequest.partnerId = partnerId;
        payRequest.prepayId = prepayId;
        payRequest.nonceStr = nonceStr;
        payRequest.timeStamp = timeStamp;
        // packageValue is the fixed literal that WeChat app payment expects.
        payRequest.packageValue = "Sign=WXPay";
        payRequest.sign = sign;
        System.out.println("调用支付JAVA成功");
        boolean paySuccess = Constants.wxApi.sendReq(payRequest);
        System.out.println("支付请求" + paySuccess);
    }
}
