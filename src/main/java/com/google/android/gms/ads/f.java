/*
 * Forwards every call to one internal.client.d instance created from the Context. The only added
 * logic is in a(a_2), which also passes the listener under the internal.client.a_2 type when it is
 * one, or passes a typed null when it is null.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.b.b;

public final class f {

    private final com.google.android.gms.ads.internal.client.d a;

    public f(Context context) {
        this.a = new com.google.android.gms.ads.internal.client.d(context);
    }

    public void a(a_2 adListener) {
        this.a.a(adListener);
        if (adListener instanceof com.google.android.gms.ads.internal.client.a_2) {
            this.a.a((com.google.android.gms.ads.internal.client.a_2) adListener);
        } else if (adListener == null) {
            this.a.a((com.google.android.gms.ads.internal.client.a_2) null);
        }
    }

    public void a(b appEventListener) {
        this.a.a(appEventListener);
    }

    public void a(c adRequest) {
        // Only the value returned by the request's a() is forwarded, not the request itself.
        this.a.a(adRequest.a());
    }

    public void a(String str) {
        this.a.a(str);
    }

    public void a(boolean immersiveMode) {
        this.a.a(immersiveMode);
    }

    public boolean a() {
        return this.a.a();
    }

    public boolean b() {
        return this.a.b();
    }

    public void c() {
        this.a.c();
    }
}
