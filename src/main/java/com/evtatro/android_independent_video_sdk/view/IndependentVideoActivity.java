/*
 * Hosts a two-page pager in which page 0 holds the video fragment and page 1 holds the web
 * fragment. onCreate builds the view tree in code and sets it before initFragments attaches the
 * adapter, because the pager must exist first. The fragments switch pages through showVideoView
 * and showWebView. The back key is consumed on the video page; on the web page it asks the web
 * fragment to close. Every call to finish reports the close to the event hub before the activity
 * ends.
 */
package com.evtatro.android_independent_video_sdk.view;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evtatro.android_independent_video_sdk.widget.VideoViewPager;
import com.evtatro.android_independent_video_sdk.util.Logger;
import com.evtatro.android_independent_video_sdk.playback.VideoEventHub;

import java.util.ArrayList;
import java.util.List;

public class IndependentVideoActivity extends FragmentActivity {

  private VideoViewPager viewPager;

  private VideoFragment videoFragment;
  private WebFragment webFragment;

  private List<Fragment> fragments;

  /**
   * The order of the list sets the page indices: video is 0 and web is 1. showVideoView,
   * showWebView and onKeyDown all rely on this order.
   */
  private void initFragments() {
    videoFragment = new VideoFragment();
    webFragment = new WebFragment();

    fragments = new ArrayList<>();
    fragments.add(videoFragment);
    fragments.add(webFragment);

    // The adapter reads the fragments field on each getCount and getItem call, so the field must
    // be filled before the adapter is set.
    FragmentsAdapter adapter = new FragmentsAdapter(getSupportFragmentManager());
    viewPager.setAdapter(adapter);
    adapter.notifyDataSetChanged();
  }

  private View buildContentView() {
    FrameLayout layout = new FrameLayout(this);
    layout.setBackgroundColor(Color.TRANSPARENT);
    // FragmentPagerAdapter tags its fragments by the container view id, so the pager and its
    // parent need fixed ids.
    layout.setId(111011);
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    layout.setLayoutParams(params);


    viewPager = new VideoViewPager(this);
    viewPager.setId(111012);
    FrameLayout.LayoutParams vpParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    layout.addView(viewPager, vpParams);

    return layout;
  }

  public void showVideoView() {
    // The check counts page views already attached to the pager, not adapter items. Until a page's
    // view exists, the switch is only logged.
    if (viewPager.getChildCount() > 0) {
      viewPager.setCurrentItem(0);
    } else {
      Log.e("----->vp", "showVideoView:error");
    }
  }

  public void showWebView() {
    if (viewPager.getChildCount() > 1) {
      viewPager.setCurrentItem(1);
    } else {
      Log.e("----->vp", "showVideoView:error");
    }
  }

  @Override
  public void finish() {
    // The close is reported before super.finish, so it reaches listeners on every path that
    // finishes, including the dialog buttons in the fragments.
    VideoEventHub.getInstance().notifyClosed();
    super.finish();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    View contentView = buildContentView();
    setContentView(contentView);
    initFragments();
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    // Relies on initFragments having run in onCreate, because both fragment fields are read here.
    Logger.log("onKeyDown" + videoFragment.isVisible() + ":" + webFragment.isVisible());
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // On the video page, returning true consumes the back key, so back cannot leave the video.
      if (viewPager.getCurrentItem() == 0) {
        return true;
      } else {
        // closePage either shows a confirm dialog or finishes the activity. The key is then still
        // passed to the default handling.
        webFragment.closePage();
        return super.onKeyDown(keyCode, event);
      }
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * getItem returns the instances built in initFragments rather than creating new fragments, so
   * the pages are the same objects the activity calls directly.
   */
  private class FragmentsAdapter extends FragmentPagerAdapter {

    public FragmentsAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      return fragments.size();
    }

    @Override
    public Fragment getItem(int i) {
      return fragments.get(i);
    }
  }
}
