// Stand-in for the image editor SDK's start-up entry point: checks the app's credentials.
package com.adobe.creativesdk.foundation;

import android.content.Context;

import com.adobe.creativesdk.foundation.auth.c;

/**
 * SDK start-up. The application context must implement auth.c; its client id is kept.
 */
public class a_2 {

    private static String clientId;

    private a_2() {}

    public static void a(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (!(app instanceof c)) {
            throw new IllegalStateException("The application must implement " + c.class.getName());
        }
        clientId = ((c) app).a();
    }
}
