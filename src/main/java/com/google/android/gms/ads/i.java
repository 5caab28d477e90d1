/*
 * Immutable single-boolean holder built via nested a_2: the flag defaults to false, a(boolean)
 * chains, and a() copies it into a new i.
 */
package com.google.android.gms.ads;

import com.google.android.gms.internal.go;

@go
public final class i {
    private final boolean a;

    private i(a_2 builder) {
        this.a = builder.a;
    }

    public boolean a() {
        return this.a;
    }

    public static final class a_2 {
        private boolean a = false;

        public a_2 a(boolean startMuted) {
            this.a = startMuted;
            return this;
        }

        public i a() {
            return new i(this);
        }
    }
}
