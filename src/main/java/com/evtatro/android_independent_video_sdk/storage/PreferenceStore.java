/*
 * Keeps one private SharedPreferences file as a single shared instance for reading and writing
 * string values. getInstance builds that instance on its first call using double-checked locking
 * and keeps the context from that call; later calls return the same instance and ignore their
 * context. Reads go straight to the preferences. Writes go through one editor, created in the
 * constructor, and are saved with apply.
 */
package com.evtatro.android_independent_video_sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
  /**
   * Volatile so that a thread that skips the lock still sees a fully built instance.
   */
  private static volatile PreferenceStore instance;

  private Context context;
  private SharedPreferences prefs;
  private SharedPreferences.Editor editor;

  private String prefsName = "dvx_android_sdk_sp";

  public static PreferenceStore getInstance(Context context) {
    if (instance == null) {
      synchronized (PreferenceStore.class) {
        if (instance == null) {
          instance = new PreferenceStore(context);
        }
      }
    }
    return instance;
  }

  private PreferenceStore(Context context) {
    this.context = context;
    prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    editor = prefs.edit();
    editor.apply();
  }

  public String getString(String key) {
    // Returns null when the key has no stored value.
    return getStringOrDefault(key, null);
  }

  public void putString(String key, String value) {
    editor.putString(key, value).apply();
  }

  public String getStringOrDefault(String key, String defaultValue) {
    return prefs.getString(key, defaultValue);
  }
}
