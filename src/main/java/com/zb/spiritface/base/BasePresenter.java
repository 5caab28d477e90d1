package com.zb.spiritface.base;

/**
 * Lifecycle hooks BaseActivity forwards to a screen's presenter. All run on the main thread and
 * do nothing by default.
 */
public abstract class BasePresenter {
    /**
     * Called once per activity instance, before its first onResume.
     */
    public void onFirstResume() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
