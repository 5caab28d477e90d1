/*
 * Tracks whether a fixed interval has passed since the last reset(); a zero timestamp means never
 * reset, which counts as expired.
 */
package com.fenrario.pic.image.edit.lib.a;

public class TimeGate {

    long lastActionMillis = 0;
    private long limitMillis;

    public TimeGate(long limitMillis) {
        if (limitMillis <= 0) {
            throw new IllegalArgumentException("limit time must >= 0");
        }
        this.limitMillis = limitMillis;
    }

    public void reset() {
        lastActionMillis = System.currentTimeMillis();
    }

    public boolean isExpired() {
        // Strictly greater: with a 90000 ms limit, exactly 90000 ms after reset() is still not
        // expired.
        return lastActionMillis == 0 || System.currentTimeMillis() - lastActionMillis > limitMillis;
    }
}
