/*
 * Draws a translucent dark disc, an optional white progress arc and centered text, all sized from
 * the view's current width and height. Each setter stores its value and calls invalidate so the
 * next onDraw uses it. reset clears progress and text but leaves showProgress unchanged.
 */
package com.evtatro.android_independent_video_sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 倒计时圆环: 环表示剩余进度(0..100), 中间显示剩余秒数
 */
public class CountdownView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean showProgress;
    private int progress;
    private String text = "";

    public CountdownView(Context context) {
        super(context);
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void reset() {
        progress = 0;
        text = "";
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is inset by its own width: at 120 px wide the stroke is 10 and the oval spans
        // 10 to 110, keeping the centered stroke inside the view.
        float stroke = getWidth() / 12f;
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#80000000"));
        canvas.drawOval(oval, paint);
        if (showProgress) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(Color.WHITE);
            // -90 degrees starts the arc at the top, sweeping clockwise; progress 25 sweeps 90
            // degrees, 100 a full circle.
            canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
        }
        // Back to FILL so the text is drawn solid rather than outlined in the ring's stroke style.
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(getHeight() / 2.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so (height - ascent - descent) / 2 puts the baseline where the
        // glyphs sit vertically centered; text size is height / 2.5, 48 px for a 120 px view.
        canvas.drawText(text, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
