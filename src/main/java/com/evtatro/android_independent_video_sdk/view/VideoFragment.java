/*
 * Plays a video full screen with a countdown view, close and mute buttons, and a loading view,
 * then moves to the web page when playback ends or is closed. The presenter drives loading and
 * calls back playVideo, showLoadingProgress and showError; canPlay reports whether the video page
 * is showing and the fragment is resumed. The MediaPlayer listeners, lifecycle methods and click
 * handling share the flags playing, replaying, focused and resumed, along with savedPosition.
 * These decide whether a prepared video starts, whether a pause keeps a position for onResume, and
 * which events go to the event hub. A local "action_replay" broadcast restarts the video from 0 as
 * a replay.
 */
package com.evtatro.android_independent_video_sdk.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.evtatro.android_independent_video_sdk.broadcast.LocalBroadcaster;
import com.evtatro.android_independent_video_sdk.widget.CountdownView;
import com.evtatro.android_independent_video_sdk.widget.LoadingView;
import com.evtatro.android_independent_video_sdk.widget.VideoPlayerView;
import com.evtatro.android_independent_video_sdk.util.DialogUtil;
import com.evtatro.android_independent_video_sdk.util.DisplayUtil;
import com.evtatro.android_independent_video_sdk.util.Logger;
import com.evtatro.android_independent_video_sdk.util.PlaybackTimer;
import com.evtatro.android_independent_video_sdk.manager.AdManager;
import com.evtatro.android_independent_video_sdk.playback.VideoEventHub;
import com.evtatro.android_independent_video_sdk.presenter.IndependentVideoPresenter;
import com.evtatro.android_independent_video_sdk.presenter.callback.VideoCallback;

import java.io.IOException;
import java.io.InputStream;

public class VideoFragment extends Fragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener, VideoCallback {
  private IndependentVideoPresenter presenter;

  /**
   * Toggled by the mute button and applied again in each onPrepared.
   */
  private boolean muted;

  /**
   * Position kept by onPause for onResume, in the units of getCurrentPosition. A value above 0
   * makes onResume seek and restart instead of calling tryPlay, shortens the countdown, and stops
   * onPrepared from sending the will-present event.
   */
  private int savedPosition = 0;
  /**
   * Set only in onPrepared while focused, where the muted state is applied to it. While it is null,
   * the pause and volume steps are skipped.
   */
  private MediaPlayer mediaPlayer;
  private VideoPlayerView videoView;
  private ImageView closeButton;
  private CountdownView progressView;

  private RelativeLayout root;

  private ImageView muteButton;
  private LoadingView loadingView;
  private PlaybackTimer progressTimer;
  /**
   * While playing is true, loading progress and error dialogs are only logged. replaying is set by
   * replayVideo and cleared by playVideo; while it is set, tracking points are not re-initialized
   * and complete and will-present events are not sent.
   */
  private boolean playing = false, replaying = false;

  /**
   * Overlays are added after the video view, so they draw on top of it. Countdown sits bottom-left
   * at 46dp, close top-right at 43dp, mute bottom-right at 43dp, and the loading view is centred
   * at 50dp and starts at once.
   */
  private void initViews() {
    LayoutParams fullParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    videoView = new VideoPlayerView(getActivity());
    root.addView(videoView, fullParams);
    videoView.setOnCompletionListener(this);
    videoView.setOnErrorListener(this);
    videoView.setOnPreparedListener(this);

    progressView = new CountdownView(getActivity());
    LayoutParams progressParams = new LayoutParams(DisplayUtil.dp2px(getActivity(), 46), DisplayUtil.dp2px(getActivity(), 46));
    progressParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
    progressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    progressParams.leftMargin = DisplayUtil.dp2px(getActivity(), 3);
    progressParams.bottomMargin = DisplayUtil.dp2px(getActivity(), 3);
    root.addView(progressView, progressParams);
    progressView.setShowProgress(true);

    closeButton = new ImageView(getActivity());
    LayoutParams closeButtonParams = new LayoutParams(DisplayUtil.dp2px(getActivity(), 43), DisplayUtil.dp2px(getActivity(), 43));
    closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
    closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
    root.addView(closeButton, closeButtonParams);
    closeButton.setOnClickListener(this);
    try {
      InputStream bitmapStream = getActivity().getAssets().open("independent_video_close_normal.png");
      Bitmap bitmap = BitmapFactory.decodeStream(bitmapStream);
      bitmapStream.close();
      closeButton.setImageBitmap(bitmap);
    } catch (IOException e) {
      closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
    }

    LayoutParams muteButtonParams = new LayoutParams(DisplayUtil.dp2px(getActivity(), 43), DisplayUtil.dp2px(getActivity(), 43));
    muteButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
    muteButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    muteButtonParams.rightMargin = DisplayUtil.dp2px(getActivity(), 3);
    muteButtonParams.bottomMargin = DisplayUtil.dp2px(getActivity(), 3);
    muteButton = new ImageView(getActivity());
    root.addView(muteButton, muteButtonParams);
    try {
      InputStream bitmapStream = getActivity().getAssets().open("independent_video_not_mute_normal.png");
      Bitmap bitmap = BitmapFactory.decodeStream(bitmapStream);
      bitmapStream.close();
      muteButton.setImageBitmap(bitmap);
    } catch (IOException e) {
      muteButton.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
    }
    muteButton.setOnClickListener(this);

    LayoutParams loadingParams = new LayoutParams(DisplayUtil.dp2px(getActivity(), 50), DisplayUtil.dp2px(getActivity(), 50));
    loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    loadingView = new LoadingView(getActivity());
    loadingView.setBackgroundColor(Color.TRANSPARENT);
    root.addView(loadingView, loadingParams);
    loadingView.start();
  }

  /**
   * focused is true while the video page is showing; switchToWeb clears it and switchToVideo sets
   * it. resumed follows onPause and onResume.
   */
  private boolean focused = true;
  private boolean resumed = true;

  /**
   * The presenter is created here, in onActivityCreated, so any code that uses it, including
   * onResume, depends on this having run.
   */
  private void registerReplayReceiver() {
    presenter = new IndependentVideoPresenter(getActivity(), this);
    presenter.attach();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("action_replay");
    LocalBroadcaster.getInstance(getActivity()).registerReceiver(intentFilter, replayReceiver);
  }

  private void replayVideo() {
    if (videoView == null) {
      showError("视频播放失败！");
    }

    // Set before the timer starts, so startProgressTimer shows the close button at once and skips
    // tracking-point setup, and onCompletion sends no complete event.
    replaying = true;
    Logger.log("***", "重新播放视频");

    switchToVideo();
    playing = true;
    presenter.onBackground();
    // Restarts the existing video from 0 rather than loading it again. savedPosition is reset so
    // the countdown covers the full duration.
    videoView.seekTo(0);
    videoView.start();
    savedPosition = 0;
    startProgressTimer();
  }

  /**
   * The field is nulled so that later calls from close, pause or destroy find no timer to cancel.
   */
  private void cancelProgressTimer() {
    if (progressTimer != null) {
      progressTimer.cancel();
    }
    progressTimer = null;
  }

  /**
   * The close button is hidden for a first play and shown only when the countdown finishes; a
   * replay shows it immediately. The timer length is the duration minus savedPosition. For
   * example, 30000 minus a saved 12000 gives 18000.
   */
  private void startProgressTimer() {
    closeButton.setVisibility(View.GONE);
    if (progressTimer != null) {
      progressTimer.cancel();
      progressTimer = null;
    }
    if (!replaying) {
      presenter.initTrackingPoints();
    } else {
      closeButton.setVisibility(View.VISIBLE);
    }
    progressTimer = new PlaybackTimer(videoView.getDuration() - savedPosition, 1) {
      @Override
      public void onTick(long remain) {
        // For example, with a duration of 30000 and remain of 14500, 1450000 / 30000 gives 48 for
        // the ring, and 14500 / 1000 + 1 gives the text "15".
        int val = (int) (100 * remain / videoView.getDuration());
        progressView.setProgress(val);
        progressView.setText("" + (remain / 1000 + 1));
        presenter.checkTrackingPoints(videoView.getDuration() - remain); // 根据实际的播放时长校验播放进度
      }

      @Override
      public void onFinish() {
        // Empties the ring and clears the text once the countdown ends, then shows the close
        // button.
        progressView.setProgress(0);
        progressView.setText("");
        closeButton.setVisibility(View.VISIBLE);
      }
    };
    progressTimer.start();
  }


  private BroadcastReceiver replayReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // The action is checked again even though the filter allows only this action.
      if ("action_replay".equals(intent.getAction())) {
        replayVideo();
      }
    }
  };

  private void switchToWeb() {
    ((IndependentVideoActivity) getActivity()).showWebView();
    // The web page may rotate freely. Clearing focused makes onPrepared, onPause, onResume and
    // onConfigurationChanged ignore the video.
    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    focused = false;
  }

  private void switchToVideo() {
    // Landscape is requested before the pager moves back to the video page.
    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    ((IndependentVideoActivity) getActivity()).showVideoView();
    focused = true;
  }

  private boolean hasFocus() {
    return focused;
  }

  @Override
  public void showCloseButton() {
    closeButton.setVisibility(View.VISIBLE);
  }

  @Override
  public void playVideo(String videoPath) {
    Logger.log("playddd");
    // Hides the loading view and resets the replay state. Playback itself begins in onPrepared,
    // and only when the video page has focus.
    loadingView.setVisibility(View.GONE);
    savedPosition = 0;
    videoView.setVideoPath(videoPath);
    Logger.log("playccc" + presenter);
    playing = true;
    replaying = false;
    presenter.reportStart();
    Logger.log("playbbb");
    presenter.reportPlay("start", 0.0);
    Logger.log("playeee");
    VideoEventHub.getInstance().notifyFinishLoad();
    Logger.log("playfff");
  }

  @Override
  public void showLoadingProgress(String message, int progress) {
    // Once playing, progress messages are only logged, so the loading view cannot cover the video.
    if (playing) {
      Logger.log("***", "正在播放中，所以不显示下载进度");
      return;
    }
    loadingView.setVisibility(View.VISIBLE);
    loadingView.setupText(message);
    Logger.log("" + message);
  }

  @Override
  public void showError(String errorMessage) {
    // While playing, errors are only logged. Otherwise a dialog appears whose button finishes the
    // activity.
    if (playing) {
      Log.e("----->playing:receive ", "error:" + errorMessage);
      return;
    }
    DialogUtil.showErrorDialog(getActivity(), errorMessage, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getActivity().finish();
      }
    });
  }

  @Override
  public boolean canPlay() {
    // True only while the video page is showing and the fragment is between onResume and onPause.
    return hasFocus() && resumed;
  }

  @Override
  public void onActivityCreated(Bundle bundle) {
    super.onActivityCreated(bundle);
    // The start-load event is sent before the presenter exists.
    VideoEventHub.getInstance().notifyStartLoad();
    registerReplayReceiver();
  }

  @Override
  public void onClick(View v) {
    if (v == closeButton) {

      // With nothing playing, the activity is finished; the steps below this still run.
      if (!playing) {
        getActivity().finish();
      } else {
        // A first play sends the complete event on close. A replay sends nothing.
        if (!replaying) {
          VideoEventHub.getInstance().notifyCompletePlay();
        } else {
          Logger.log("onClick重播不发送");
        }

      }
      // Pausing and presenter.onStop happen only once onPrepared has stored a player.
      if (mediaPlayer != null) {
        playing = false;
        if (videoView.canPause()) {
          videoView.pause();
        }
        presenter.onStop();
      }
      // The saved position is cleared and the timer cancelled, so a later onResume does not resume
      // this video.
      savedPosition = 0;
      switchToWeb();
      cancelProgressTimer();
    }


    if (v == muteButton) {
      // Volume changes only once a player exists; onPrepared applies a mute made before. The icon
      // always follows the muted state.
      muted = !muted;
      if (!muted) {
        if (mediaPlayer != null) {
          mediaPlayer.setVolume(1f, 1f);
        }
        try {
          InputStream bitmapStream = getActivity().getAssets().open("independent_video_not_mute_normal.png");
          Bitmap bitmap = BitmapFactory.decodeStream(bitmapStream);
          bitmapStream.close();
          muteButton.setImageBitmap(bitmap);
        } catch (IOException e) {
          muteButton.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
        }
      } else {
        if (mediaPlayer != null) {
          mediaPlayer.setVolume(0.0f, 0.0f);
        }

        try {
          InputStream bitmapStream = getActivity().getAssets().open("independent_video_mute_normal.png");
          Bitmap bitmap = BitmapFactory.decodeStream(bitmapStream);
          bitmapStream.close();
          muteButton.setImageBitmap(bitmap);
        } catch (IOException e) {
          muteButton.setImageResource(android.R.drawable.ic_lock_silent_mode);
        }
      }
    }
  }

  @Override
  public void onCompletion(MediaPlayer mediaPlayer) {
    Logger.log("***", "播放完成" + mediaPlayer.getDuration());
    // playing is left true, so loading progress and errors that arrive after the video ends are
    // only logged. The finish report uses the full duration.
    savedPosition = 0;
    playing = true;
    presenter.onHidden();
    presenter.reportPlay("finish", videoView.getDuration()); // 上报完成
    switchToWeb();
    progressView.reset();
    // As in the close path, only a first play sends the complete event.
    if (!replaying) {
      VideoEventHub.getInstance().notifyCompletePlay();
    } else {
      Logger.log("onCompletion重播不发送");
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // An undefined orientation is ignored.
    if (newConfig.orientation != Configuration.ORIENTATION_UNDEFINED) {
      if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && hasFocus()) {
        // A change to portrait on the video page is answered by requesting sensor landscape again.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.log("onCreatevideo");
    // Landscape is requested before any view is built.
    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    root = new RelativeLayout(getActivity());
    root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    initViews();
    return root;
  }

  @Override
  public void onDestroy() {
    Logger.log("onDestroy web");
    // Clears both flags and the timer, removes the presenter from the event hub and ad manager
    // listener lists, and unregisters the replay receiver.
    playing = false;
    replaying = false;
    cancelProgressTimer();
    VideoEventHub.getInstance().removeListener(presenter);
    AdManager.getInstance(getActivity()).removeListener(presenter);
    LocalBroadcaster.getInstance(getActivity()).unregisterReceiver(replayReceiver);
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public boolean onError(MediaPlayer player, int what, int extra) {
    // 根据 extra 取得错误描述
    String error = null;

    // The switch reads extra, not what. MEDIA_ERROR_UNKNOWN and any unlisted code get the same
    // message.
    switch (extra) {
      case MediaPlayer.MEDIA_ERROR_IO:
        error = "文件或网络相关的IO操作错误";
        break;
      case MediaPlayer.MEDIA_ERROR_MALFORMED:
        error = "比特流编码标准或文件不符合相关规范";
        break;
      case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
        error = "操作超时";
        break;
      case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
        error = "比特流编码标准或文件符合相关规范,但媒体框架不支持该功能";
        break;
      case MediaPlayer.MEDIA_ERROR_UNKNOWN:
        error = "视频文件不存在";
        break;
      default:
        error = "视频文件不存在";
    }
    savedPosition = 0;

    // Clearing playing lets a later showError display its dialog. Returning true marks the error
    // as handled, so MediaPlayer does not go on to call onCompletion.
    playing = false;
    presenter.onDestroy();
    VideoEventHub.getInstance().notifyLoadError(error);
    Log.e("IV onError:", error);
    return true;
  }

  @Override
  public void onPause() {
    super.onPause();
    // resumed is cleared before the focus check, so canPlay turns false even while the web page is
    // showing.
    resumed = false;
    Logger.log("***", "video fragment onpause");
    // While the web page is showing, nothing is saved. A position is kept, and the countdown
    // stopped until onResume starts it again, only if the video was playing and can pause; every
    // other path clears it to 0.
    if (!hasFocus()) {
      return;
    }
    playing = false;
    if (mediaPlayer != null) {
      if (videoView.isPlaying()) {
        if (videoView.canPause()) {
          // The position is read before pausing, and the countdown is cancelled so that onResume
          // can start a new one for the time left.
          savedPosition = videoView.getCurrentPosition();
          videoView.pause();
          cancelProgressTimer();
          Logger.log("***", "暂停播放，保存的当前进度为：" + savedPosition);
          presenter.onPause();
        } else {
          savedPosition = 0;
        }
      } else {
        savedPosition = 0;
      }
    } else {
      savedPosition = 0;
    }
  }

  @Override
  public void onPrepared(MediaPlayer mediaPlayer) {

    // An unfocused prepare leaves the player unstored and unstarted, so mute and pause have
    // nothing to act on.
    if (!hasFocus()) {
      Logger.log("***", "视频准备好了,但是视频没有获取焦点，不播放");
      return;
    }
    Logger.log("***", "视频准备好了，开始播放");
    this.mediaPlayer = mediaPlayer;
    // Applies a mute made before the player existed.
    if (muted) {
      mediaPlayer.setVolume(0.0f, 0.0f);
    }
    videoView.start();
    // startProgressTimer reads savedPosition, so it must run before savedPosition is reset below.
    startProgressTimer();
    // The will-present event is sent only for a first play that has no saved position.
    if (!replaying && savedPosition <= 0) {
      VideoEventHub.getInstance().notifyWillPresent();
    } else {
      Logger.log("***", "不进行展现回调");
    }
    savedPosition = 0;
  }

  @Override
  public void onResume() {
    super.onResume();
    // resumed is set before the focus check, matching onPause.
    resumed = true;
    Logger.log("***", "video fragment onresume");
    if (!hasFocus()) {
      return;
    }
    // A saved position restarts from that point with a countdown for the time that remains.
    // Otherwise the presenter is asked to try playing.
    if (savedPosition > 0) {
      Logger.log("***", "重新播放，获取当前进度为：" + savedPosition);
      playing = true;
      loadingView.setVisibility(View.GONE);
      videoView.seekTo(savedPosition);
      videoView.start();
      presenter.onResume();
      startProgressTimer();
    } else {
      presenter.tryPlay();
    }
  }
}
