/*
 * Lazily created singleton holding the Context given to init; getContext returns null until init
 * runs, and AppActivity passes itself.
 */
package org.cocos2dx.javascript;

import android.content.Context;

public class SDKWrapper {
    private static SDKWrapper instance;
    private Context context;

    public static SDKWrapper getInstance() {
        if (instance == null) {
            instance = new SDKWrapper();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
