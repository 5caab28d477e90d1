/*
 * Holds a zzab delegate and a callbacks object, both guarded by lock a, so they can be supplied in
 * either order. Whichever arrives second calls the delegate's a(...) with the callbacks wrapped in
 * zzap. A RemoteException from that call is passed to b.b rather than thrown.
 */
package com.google.android.gms.ads;

import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzab;
import com.google.android.gms.ads.internal.client.zzap;
import com.google.android.gms.ads.internal.util.client.b;
import com.google.android.gms.internal.go;

@go
public final class h {
    private zzab b_3;
    private a_2 c_3;
    private final Object a = new Object();

    public zzab a() {
        zzab result;
        synchronized (this.a) {
            result = this.b_3;
        }
        return result;
    }

    public void a(a_2 lifecycleCallbacks) {
        com.google.android.gms.common.internal.c.a(lifecycleCallbacks, "VideoLifecycleCallbacks may not be null.");
        synchronized (this.a) {
            this.c_3 = lifecycleCallbacks;
            if (this.b_3 == null) {
                return;
            }
            try {
                this.b_3.a(new zzap(lifecycleCallbacks));
            } catch (RemoteException e) {
                b.b("Unable to call setVideoLifecycleCallbacks on video controller.", e);
            }
        }
    }

    public void a(zzab delegate) {
        synchronized (this.a) {
            this.b_3 = delegate;
            if (this.c_3 != null) {
                // Entering the callbacks overload here works because Java monitors are reentrant;
                // with a null delegate it returns before calling anything.
                a(this.c_3);
            }
        }
    }

    public static abstract class a_2 {
        public void a() {
        }
    }
}
