// Stand-in for the ad SDK's AdError: the type of the reason a full-screen ad could not be shown.
package com.google.android.gms.ads;

/**
 * The reason handed to FullScreenContentCallback.onAdFailedToShowFullScreenContent. The stand-in
 * never fails to show an ad, so it makes none.
 */
public class AdError {
}
