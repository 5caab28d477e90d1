package com.google.firebase.a;

import com.google.android.gms.measurement.internal.ag;

public final class a_2 {

    public static class c {
    }

    public static class b {
    }

    public static class a_3 {
    }

    private final ag a;

    public a_2(ag measurement) {
        // Fully qualified because the nested class c shadows it.
        com.google.android.gms.common.internal.c.a(measurement);
        // The field is final and is set only after the call on the argument returns.
        a = measurement;
    }

}
