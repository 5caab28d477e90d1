package com.zb.spiritface.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and counts, kept in the "spirit_settings" preferences. init must run first;
 * BaseApplication.onCreate does it.
 */
public final class AppSettings {
    private static final String PREFS_NAME = "spirit_settings";
    private static final String KEY_SAVED_TOTAL = "saved_total";
    private static final String KEY_RESUME_COUNT = "resume_count";
    private static final String KEY_LAST_RESUME_TIME = "last_resume_time";
    private static final String KEY_FOREGROUND_TIME = "foreground_time";

    private static Context appContext;

    private AppSettings() {
    }

    /**
     * Keeps the application context, so the preferences outlive any single activity.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The preferences every setting lives in; also used by PrivacyPolicyStore and the result
     * screen's presenter.
     */
    public static SharedPreferences getPreferences() {
        if (appContext == null) {
            throw new IllegalStateException("AppSettings.init has not been called");
        }
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Counts screen resumes and keeps the time of the last one.
     */
    public static void onResume(Activity activity) {
        SharedPreferences prefs = getPreferences();
        prefs.edit()
                .putInt(KEY_RESUME_COUNT, prefs.getInt(KEY_RESUME_COUNT, 0) + 1)
                .putLong(KEY_LAST_RESUME_TIME, System.currentTimeMillis())
                .apply();
    }

    /**
     * Adds the time since the last resume to the total time spent in the foreground.
     */
    public static void onPause(Activity activity) {
        SharedPreferences prefs = getPreferences();
        long resumedAt = prefs.getLong(KEY_LAST_RESUME_TIME, 0);
        if (resumedAt == 0) return;
        long spent = Math.max(0, System.currentTimeMillis() - resumedAt);
        prefs.edit()
                .putLong(KEY_FOREGROUND_TIME, prefs.getLong(KEY_FOREGROUND_TIME, 0) + spent)
                .apply();
    }

    /**
     * Keeps the spirit of the picture the camera screen is about to take. MainActivity calls this
     * once per picture, just before taking it, so it also counts that picture in "saved_total".
     */
    public static void saveSpiritIndex(int index) {
        SharedPreferences prefs = getPreferences();
        prefs.edit()
                .putInt("spirit_index", index)
                .putInt(KEY_SAVED_TOTAL, prefs.getInt(KEY_SAVED_TOTAL, 0) + 1)
                .apply();
    }

    /**
     * Keeps the id of the spirit last chosen on the camera screen.
     */
    public static void saveSpiritId(int id) {
        getPreferences().edit().putInt("spirit_id", id).apply();
    }

    /**
     * Counts how often each spirit is chosen in the editor, under "selected_<id>".
     */
    public static void recordSpiritSelected(int id) {
        increment("selected_" + id);
    }

    /**
     * Counts an editor save under "saved_<id>" and in "saved_total".
     */
    public static void recordSpiritSaved(int id) {
        SharedPreferences prefs = getPreferences();
        String key = "saved_" + id;
        prefs.edit()
                .putInt(key, prefs.getInt(key, 0) + 1)
                .putInt(KEY_SAVED_TOTAL, prefs.getInt(KEY_SAVED_TOTAL, 0) + 1)
                .apply();
    }

    /**
     * Total pictures saved: camera pictures (saveSpiritIndex) plus editor saves
     * (recordSpiritSaved).
     */
    public static int getSavedCount() {
        return getPreferences().getInt(KEY_SAVED_TOTAL, 0);
    }

    private static void increment(String key) {
        SharedPreferences prefs = getPreferences();
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }
}
