/*
 * Wraps the support library's LocalBroadcastManager in a process-wide singleton, so broadcasts
 * stay inside the app. Receivers register with an IntentFilter through it. sendReplayAction posts
 * an intent with the action "action_replay" and no extras, going through the private sendAction
 * and sendIntent path. The first getInstance call fixes the manager, and the Context passed on
 * later calls is ignored.
 */
package com.evtatro.android_independent_video_sdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;


/**
 * 本地广播的单例封装
 */

public class LocalBroadcaster {

    /**
     * Created lazily by the first getInstance call and kept for the rest of the process.
     */
    private static LocalBroadcaster instance;

    private LocalBroadcastManager manager;

    private LocalBroadcaster(Context context) {
        // Uses the application context, so the singleton holds no reference to the Activity or
        // Service that was passed in.
        manager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    public static LocalBroadcaster getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcaster(context);
        }
        return instance;
    }

    private void sendIntent(Intent intent) {
        manager.sendBroadcast(intent);
    }

    private void sendAction(String action, Bundle bundle) {
        Intent intent = new Intent();
        intent.setAction(action);
        // A null bundle sends the intent with no extras.
        if (bundle != null) intent.putExtras(bundle);
        sendIntent(intent);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Null receivers are ignored, so callers can unregister without first checking whether
        // they registered.
        if (receiver != null) {
            manager.unregisterReceiver(receiver);
        }
    }

    public void registerReceiver(IntentFilter filter, BroadcastReceiver receiver) {
        manager.registerReceiver(receiver, filter);
    }

    public void sendReplayAction() {
        // Only receivers whose IntentFilter matches the exact action "action_replay" get this
        // broadcast.
        sendAction("action_replay", null);

    }
}
