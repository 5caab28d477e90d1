/*
 * Stores the application context in a static field and initializes Fresco and AppSettings at
 * start-up; getAppContext returns null until onCreate has run.
 */
package com.zb.spiritface.base;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

public class BaseApplication extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        Fresco.initialize(this);
        AppSettings.init(this);
    }
}
