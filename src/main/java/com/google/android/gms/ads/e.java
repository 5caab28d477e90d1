/*
 * Holds one zzn reference in a field and returns it from a().
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.internal.client.zzn;
import com.google.android.gms.internal.go;

@go
public final class e {
    private zzn a;

    public zzn a() {
        return this.a;
    }
}
