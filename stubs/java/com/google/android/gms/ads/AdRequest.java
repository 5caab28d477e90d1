// Stand-in for the ad SDK's AdRequest: an empty request, built with
// new AdRequest.Builder().build().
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
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
