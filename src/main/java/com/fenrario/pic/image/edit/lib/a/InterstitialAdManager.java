/*
 * Throttles and rate-limits interstitial ads through one shared instance. showAd() stores the
 * callback softly and hands it to a ThrottledRunner, which is built with this manager as its
 * Runnable. run() either invokes the stored callback at once or shows the loaded ad. When it shows
 * the ad, onAdOpened() in the parent runs the callback and loads the next ad.
 */
package com.fenrario.pic.image.edit.lib.a;

import android.content.Context;

import com.fenrario.pic.image.edit.lib.ThrottledRunner;

import java.lang.ref.SoftReference;

public class InterstitialAdManager extends BaseInterstitialAd implements AdPresenter, Runnable {

    private static AdPresenter instance;
    ThrottledRunner scheduler = new ThrottledRunner(this);
    TimeGate cooldown = new TimeGate(90 * 1000);

    /**
     * Only the first call's context is used; later contexts are ignored.
     */
    public static AdPresenter getInstance(Context context) {
        if (instance == null) {
            instance = new InterstitialAdManager(context);
        }
        return instance;
    }

    /**
     * Returns null until getInstance() has run.
     */
    public static AdPresenter peekInstance() {
        return instance;
    }

    private InterstitialAdManager(Context context) {
        super(context);
        scheduler.setLimit(3);
        scheduler.setCount(2);
    }

    @Override
    public void showAd(Runnable callback) {
        pendingCallback = new SoftReference<>(callback);
        scheduler.runWithLimit(callback);
    }

    @Override
    public void run() {
        // Inside the cooldown, or when interstitialAd.isLoaded() is false, the callback runs with no
        // ad.
        if (!cooldown.isExpired()) {
            pendingCallback.get().run();
        } else if (!interstitialAd.isLoaded()) {
            pendingCallback.get().run();
        } else {
            cooldown.reset();
            interstitialAd.show();
        }
    }
}
