// Stand-in for the ad SDK's LoadAdError: why an ad could not be loaded (a code and a message).
package com.google.android.gms.ads;

/**
 * The reason a load failed, handed to InterstitialAdLoadCallback.onAdFailedToLoad.
 */
public class LoadAdError {

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * The error code, e.g. 3 for "No fill".
     */
    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadAdError(" + code + ", " + message + ")";
    }
}
