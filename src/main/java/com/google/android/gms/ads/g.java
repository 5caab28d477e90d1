/*
 * Passes a Context, a string and optional settings to the shared instance returned by
 * internal.client.e.a(). The two-argument form supplies null settings, which become a null f.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class g {

    public static final class a_2 {

        private com.google.android.gms.ads.internal.client.f a;

        com.google.android.gms.ads.internal.client.f a() {
            return this.a;
        }
    }

    public static void a(Context context, String str) {
        a(context, str, null);
    }

    @Deprecated
    public static void a(Context context, String str, a_2 settings) {
        com.google.android.gms.ads.internal.client.e.a().a(context, str, settings == null ? null : settings.a());
    }
}
