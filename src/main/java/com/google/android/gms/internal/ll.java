/*
 * Defines a typed setting made of a key and a default value, read through a shared static reader.
 * Four static factories build anonymous subclasses for Integer, Long, String and Boolean, each
 * passing its stored key and default to the reader. Callers read with a(), which retries once with
 * the binder calling identity cleared if the first read throws SecurityException.
 */
package com.google.android.gms.internal;

import android.os.Binder;

public abstract class ll<T> {
    private static final Object c = new Object();
    private static a_2 d = null;
    private static String f = "com.google.android.providers.gsf.permission.READ_GSERVICES";
    private static int e = 0;
    protected final T b;
    protected final String a;
    private T g = null;

    protected ll(String key, T defaultValue) {
        this.a = key;
        this.b = defaultValue;
    }

    /**
     * Each factory follows the same pattern: a(name) forwards to a typed b(name), which ignores
     * name and passes the stored key and default to the reader d.
     */
    public static ll<Integer> a(String key, Integer defaultValue) {
        return new ll(key, defaultValue) {
            protected Integer b(String name) {
                return ll.d.a(this.a, (Integer)this.b);
            }

            @Override
            protected Object a(String name) {
                return this.b(name);
            }
        };
    }

    public static ll<Long> a(String key, Long defaultValue) {
        return new ll(key, defaultValue) {
            protected Long b(String name) {
                return ll.d.a(this.a, (Long)this.b);
            }

            @Override
            protected Object a(String name) {
                return this.b(name);
            }
        };
    }

    public static ll<String> a(String key, String defaultValue) {
        return new ll(key, defaultValue) {
            protected String b(String name) {
                return ll.d.a(this.a, (String)this.b);
            }

            @Override
            protected Object a(String name) {
                return this.b(name);
            }
        };
    }

    /**
     * The primitive default is boxed with Boolean.valueOf so it fits T = Boolean.
     */
    public static ll<Boolean> a(String key, boolean defaultValue) {
        return new ll(key, Boolean.valueOf(defaultValue)) {
            protected Boolean b(String name) {
                return ll.d.a(this.a, (Boolean)this.b);
            }

            @Override
            protected Object a(String name) {
                return this.b(name);
            }
        };
    }

    /**
     * Example: a first read that throws SecurityException leads to a second read of the same key
     * while the caller's identity is cleared.
     */
    public final T a() {
        try {
            return this.a(this.a);
        } catch (SecurityException ex) {
            // Retry the read with the caller's identity cleared.
            long identity = Binder.clearCallingIdentity();

            Object value;
            try {
                value = this.a(this.a);
            } finally {
                // In finally, so the identity is restored even if the second read throws; that
                // second exception is not caught here.
                Binder.restoreCallingIdentity(identity);
            }

            return (T)value;
        }
    }

    protected abstract T a(String key);

    /**
     * One overload per supported value type, each taking the key and the default.
     */
    private interface a_2 {
        Boolean a(String key, Boolean defaultValue);

        Integer a(String key, Integer defaultValue);

        Long a(String key, Long defaultValue);

        String a(String key, String defaultValue);
    }
}
