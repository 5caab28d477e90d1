// Stand-in for the image editor SDK's start-up entry point: checks the app's credentials.
package com.adobe.creativesdk.foundation;

import android.content.Context;

import com.adobe.creativesdk.foundation.auth.IAdobeAuthClientCredentials;

/**
 * SDK start-up. The application context must implement IAdobeAuthClientCredentials; its client
 * id is kept.
 */
public class AdobeCSDKFoundation {

    private static String clientId;

    private AdobeCSDKFoundation() {}

    public static void initializeCSDKFoundation(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (!(app instanceof IAdobeAuthClientCredentials)) {
            throw new IllegalStateException("The application must implement "
                    + IAdobeAuthClientCredentials.class.getName());
        }
        clientId = ((IAdobeAuthClientCredentials) app).getClientID();
    }
}
