// Stand-in for the Cocos2d-x engine's activity (a host engine, not rebuilt): it shows a plain game
// surface and runs what the game hands to runOnGLThread on one thread of its own, as the engine's
// GL thread does.
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Cocos2dxActivity extends Activity {
    private static Handler glHandler;

    /** the game surface */
    protected FrameLayout mFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setBackgroundColor(Color.rgb(40, 90, 60));
        TextView surface = new TextView(this);
        surface.setText("game surface");
        surface.setTextColor(Color.WHITE);
        surface.setGravity(Gravity.CENTER);
        mFrameLayout.addView(surface);
        setContentView(mFrameLayout);
    }

    /**
     * Tasks go to one static HandlerThread that is started lazily and shared by every activity,
     * while the engine queues them on its GLSurfaceView's render thread.
     */
    public void runOnGLThread(Runnable runnable) {
        synchronized (Cocos2dxActivity.class) {
            if (glHandler == null) {
                HandlerThread thread = new HandlerThread("GLThread");
                thread.start();
                glHandler = new Handler(thread.getLooper());
            }
        }
        glHandler.post(runnable);
    }
}
