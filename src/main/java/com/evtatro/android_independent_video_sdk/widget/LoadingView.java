/*
 * A FrameLayout stacking an indeterminate spinner and a white, centered TextView, both filling the
 * layout; the text is added second so it draws over the spinner. start makes both the layout and
 * the spinner visible. setupText only changes the text and leaves visibility alone.
 */
package com.evtatro.android_independent_video_sdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中: 转圈加上进度文字
 */
public class LoadingView extends FrameLayout {
    private final ProgressBar spinner;
    private final TextView textView;

    public LoadingView(Context context) {
        super(context);
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        addView(spinner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void start() {
        setVisibility(VISIBLE);
        spinner.setVisibility(VISIBLE);
    }

    public void setupText(String text) {
        textView.setText(text);
    }
}
