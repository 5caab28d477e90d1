// Stand-in for the ad SDK's AdRequest: an empty request, built with new AdRequest.Builder().a()
// (older callers) or .build() (the interstitial API).
package com.google.android.gms.ads;

/**
 * One ad request. The callers set no targeting, so it carries nothing.
 */
public class AdRequest {

    private AdRequest() {}

    public static class Builder {

        /**
         * Builds the request.
         */
        public AdRequest a() {
            return new AdRequest();
        }

        /**
         * Builds the request; the same as a().
         */
        public AdRequest build() {
            return a();
        }
    }
}
