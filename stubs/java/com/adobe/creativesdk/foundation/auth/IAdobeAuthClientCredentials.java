// Stand-in for the image editor SDK's client-credentials interface, implemented by the Application.
package com.adobe.creativesdk.foundation.auth;

/**
 * Supplies the app's editor SDK credentials.
 */
public interface IAdobeAuthClientCredentials {

    /**
     * Client id.
     */
    String getClientID();

    /**
     * Client secret.
     */
    String getClientSecret();
}
