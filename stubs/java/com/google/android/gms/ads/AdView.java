// Stand-in for the ad SDK's banner AdView: the app only declares a field of this type.
package com.google.android.gms.ads;

/**
 * Banner ad view. Never created by the app, so it has no members.
 */
public class AdView {
}
