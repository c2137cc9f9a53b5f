/*
 * Shows the web page that follows the video in a WebView built in code, and carries out the
 * WebCallback actions: loading a URL or HTML, opening a link externally, changing orientation,
 * replaying, and closing. The presenter is made in onCreate, before onCreateView passes its
 * WebViewClient to the WebView, and it is unregistered in onDestroy. Replay goes out as a local
 * broadcast. Closing either asks for confirmation or finishes the activity directly.
 */
package com.evtatro.android_independent_video_sdk.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.evtatro.android_independent_video_sdk.broadcast.LocalBroadcaster;
import com.evtatro.android_independent_video_sdk.util.DialogUtil;
import com.evtatro.android_independent_video_sdk.util.Logger;
import com.evtatro.android_independent_video_sdk.manager.SdkManager;
import com.evtatro.android_independent_video_sdk.presenter.WebViewPresenter;
import com.evtatro.android_independent_video_sdk.presenter.callback.WebCallback;

public class WebFragment extends Fragment implements WebCallback {

  private LinearLayout container;
  private WebView webView;

  private WebViewPresenter presenter;

  /**
   * Runs in onCreate, so the presenter already exists when configureWebView asks it for a client.
   */
  private void initPresenter() {
    presenter = new WebViewPresenter(getActivity(), this);
  }

  /**
   * Pages load through the presenter's client with JavaScript enabled and zoom controls hidden.
   */
  private void configureWebView() {
    webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    webView.setWebViewClient(presenter.createClient());
    webView.getSettings().setDisplayZoomControls(false);
    webView.getSettings().setJavaScriptEnabled(true);
  }

  private void showExitDialog() {
    // The confirm button finishes the activity, which also sends the activity's close event to the
    // hub.
    DialogUtil.showExitDialog(getActivity(), new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getActivity().finish();
      }
    });
  }


  @Override
  public void replay() {
    // 发送重播广播
    LocalBroadcaster.getInstance(getActivity()).sendReplayAction();
  }

  @Override
  public void requestOrientation(int orientation) {
    Logger.log("requestLayout" + orientation);
    // The value 1 requests sensor landscape, 3 requests sensor portrait, and any other value lets
    // the sensor choose freely.
    switch (orientation) {
      case 1:
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        break;
      case 3:
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        break;
      default:
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        break;
    }
  }

  @Override
  public void loadHtml(String html) {
    // With a null base URL the HTML loads as about:blank, so relative links in it have nothing to
    // resolve against.
    webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

  }

  @Override
  public void closePage() {
    // Reached from the activity's back key on the web page.
    if (SdkManager.getInstance(getActivity()).shouldConfirmExit()) {
      showExitDialog(); // 展示确认退出窗口
    } else {
      getActivity().finish(); // 直接关闭
    }
  }

  @Override
  public void loadUrl(String url) {
    webView.loadUrl(url);
  }

  @Override
  public void openInBrowser(String url) {
    // Hands the URL to whichever app handles ACTION_VIEW for it.
    Uri uri = Uri.parse(url);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    getActivity().startActivity(intent);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.log("onCreateweb");
    initPresenter();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Logger.log("onCreateViewweb");
    webView = new WebView(getActivity());
    this.container = new LinearLayout(getActivity());
    this.container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    this.container.setOrientation(LinearLayout.VERTICAL);
    this.container.addView(webView);
    configureWebView();
    return this.container;
  }

  @Override
  public void onDestroyView() {
    // The WebView is detached from its container before it is destroyed, and both happen before
    // the view is torn down.
    container.removeView(webView);
    webView.destroy();
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    presenter.unregister(); // 取消注册
    super.onDestroy();
  }


}
