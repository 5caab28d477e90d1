/*
 * Reports whether more than limitMillis has passed since restart(); before any restart() the -1
 * sentinel makes it expired.
 */
package com.fenrario.pic.image.edit.lib.c;

public class CooldownTimer {

    private long lastShownMillis = -1;
    private long limitMillis;

    public CooldownTimer(long limitMillis) {
        if (limitMillis <= 0) {
            throw new IllegalArgumentException("limit time must > 0");
        }
        this.limitMillis = limitMillis;
    }

    public boolean isExpired() {
        // With a 90000 ms limit, a restart at time t expires from t + 90001.
        return lastShownMillis < 0 || System.currentTimeMillis() - lastShownMillis > limitMillis;
    }

    public void restart() {
        lastShownMillis = System.currentTimeMillis();
    }
}
