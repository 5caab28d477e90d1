/*
 * Stores one flag, whether the beautify feature was shown, under displayedBeautifyFace in the
 * private "setting" preferences. The displayed field mirrors the value last read or written;
 * writes use apply, which saves in the background.
 */
package com.fenrario.pic.image.edit.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Simple wrapper around the prefs to ensure we can reliably write pref keys.
 */
public class BeautifyPrefs {

    Context context;

    boolean displayed = false;

    SharedPreferences prefs;

    public BeautifyPrefs(Context context){
        this.context = context;
        prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    public boolean isBeautifyDisplayed(){
        displayed = prefs.getBoolean("displayedBeautifyFace", false);
        return displayed;
    }

    public void setBeautifyDisplayed(boolean displayed){
        this.displayed = displayed;
        prefs.edit()
                .putBoolean("displayedBeautifyFace", displayed)
                .apply();
    }
}
