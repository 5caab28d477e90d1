package com.zb.spiritface.result;

import android.content.Context;
import android.content.SharedPreferences;

import com.zb.spiritface.base.AppSettings;
import com.zb.spiritface.base.BasePresenter;

/**
 * The result screen's presenter: decides between offering the rate dialog and showing an ad.
 */
public final class PictureResultContract {

    private PictureResultContract() {
    }

    public interface ResultView {
        void showRateDialog();

        /**
         * Called when this result screen should show an interstitial.
         */
        void onAdReady();
    }

    public static Presenter<ResultView> newPresenter(Context context, ResultView view) {
        return new Presenter<ResultView>(view);
    }

    public static class Presenter<V extends ResultView> extends BasePresenter {
        /**
         * An ad is due on every AD_INTERVAL-th result screen.
         */
        private static final int AD_INTERVAL = 3;

        private final V view;

        public Presenter(V view) {
            this.view = view;
        }

        /**
         * Offers the rate dialog once when 2 and once when 5 pictures have been saved. Otherwise
         * says an ad is due on every third result screen (all result screens are counted).
         */
        @Override
        public void onFirstResume() {
            SharedPreferences prefs = AppSettings.getPreferences();
            int screens = prefs.getInt("result_screen_count", 0) + 1;
            prefs.edit().putInt("result_screen_count", screens).apply();

            int saved = AppSettings.getSavedCount();
            String rateKey = "rate_offered_" + saved;
            if ((saved == 2 || saved == 5) && !prefs.getBoolean(rateKey, false)) {
                prefs.edit().putBoolean(rateKey, true).apply();
                view.showRateDialog();
            } else if (screens % AD_INTERVAL == 0) {
                view.onAdReady();
            }
        }
    }
}
