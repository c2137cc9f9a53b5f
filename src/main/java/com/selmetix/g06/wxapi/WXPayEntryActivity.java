/*
 * Receives WeChat payment results and passes them to the Cocos JavaScript layer. onCreate and
 * onNewIntent both hand the delivered intent to the shared IWXAPI in Constants.wxApi, which calls
 * back onResp on this handler. For a pay response, onResp posts window.paySucFunc or
 * window.payFailFunc to the GL thread of the running AppActivity, then closes this activity.
 */
package com.selmetix.g06.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Constants;
import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

	private IWXAPI payApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Constants.wxApi must already be set when WeChat opens this activity; onNewIntent reuses
		// this same reference.
		payApi = Constants.wxApi;
		payApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current when the activity is reused for a later result.
		setIntent(intent);
		payApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {

	}

	@Override
	public void onResp(BaseResp baseResp) {
		System.out.println("支付字符串" + baseResp.errStr);
		
		Log.i("coyc", "onPayFinish, errCode = " + baseResp.errCode);
		System.out.println("支付" + baseResp.getType());
		System.out.println("支付5");
		// Other response types than payment leave the activity open.
		if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {//支付返回
			// Every code other than ERR_OK, including a user cancel, is reported to JS as a failure.
			if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
				System.out.println("支付成功！");
				// The JS bridge is evaluated on the Cocos GL thread, so the call is posted through
				// the game activity instead of running on this UI thread.
				AppActivity app = (AppActivity) SDKWrapper.getInstance().getContext();
				app.runOnGLThread(new Runnable()
				{
					@Override
					public void run()
					{
						System.out.println("这里是GL线程内");
						Cocos2dxJavascriptJavaBridge.evalString("window.paySucFunc()");
					}
				});
			} else {
				System.out.println("支付失败");
				AppActivity app = (AppActivity) SDKWrapper.getInstance().getContext();
				app.runOnGLThread(new Runnable()
				{
					@Override
					public void run()
					{
						System.out.println("这里是GL线程内");
						Cocos2dxJavascriptJavaBridge.evalString("window.payFailFunc()");
					}
				});
			}
			this.finish();
		}
	}
}
