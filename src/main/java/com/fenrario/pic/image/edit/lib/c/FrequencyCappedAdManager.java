/*
 * Lets at most one in three showAd() calls try an ad, and only once 90 s have passed since the
 * last shown ad. setInterstitialAd() must run before showAd().
 */
package com.fenrario.pic.image.edit.lib.c;

public class FrequencyCappedAdManager extends BaseInterstitialController {

    private static AdController instance;
    int showCount = 0;
    CooldownTimer cooldown = new CooldownTimer(90 * 1000);

    public static AdController getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new FrequencyCappedAdManager();
        return instance;
    }

    private FrequencyCappedAdManager() {

    }

    @Override
    public void showAd(AdListener adListener) {
        // canShow() sees the count before the increment, so calls see 0, 1, 2, 0, ... and only the
        // calls that see 0 may show.
        super.showAd(adListener);
        showCount += 1;
        if (showCount > 2) {
            showCount = 0;
        }
    }

    @Override
    protected boolean canShow() {
        return showCount == 0 ? cooldown.isExpired() : false;
    }

    @Override
    public void onShown() {
        cooldown.restart();
    }
}
