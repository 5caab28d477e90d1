package com.fenrario.pic.image.edit.lib.c;

/**
 * The caller learns through AdListener whether an ad was shown, then when it was dismissed.
 */
public interface AdController {
    void showAd(AdListener adListener);

    interface AdListener {
        /**
         * @param shown true once the ad is shown; false if it was not shown, because showing
         *               is not allowed now or no ad is loaded.
         */
        void onAdResult(boolean shown);

        /**
         * Ad dismissed by user.
         */
        void onAdDismissed();
    }
}
