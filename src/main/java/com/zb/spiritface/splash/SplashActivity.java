/*
 * Splash screen that gates entry to MainActivity on camera and storage permissions. With both
 * already granted, it starts a five-second timer and loads an interstitial at the same time.
 * Whichever happens first decides the route: a shown ad opens MainActivity when it closes or fails
 * to show, and the timer opens it otherwise. The two flags are shared by the timer and the load
 * callback so the other path stands down. With a permission missing, the system request is made
 * instead, and its result either opens MainActivity directly or closes the splash.
 */
package com.zb.spiritface.splash;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import android.support.v4.app.ActivityCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.fenrario.pic.image.edit.R;
import com.zb.spiritface.base.BaseActivity;
import com.zb.spiritface.base.BasePresenter;
import com.zb.spiritface.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {
    /**
     * Set when the timer has opened MainActivity; an ad loading after that is not shown.
     */
    private boolean mainLaunched = false;
    private InterstitialAd interstitialAd;
    /**
     * Set just before the ad is shown, telling the timer to leave navigation to the ad's
     * callbacks.
     */
    private boolean adShowing = false;

    private void requestPermissions() {
        List<String> permissions = new ArrayList<String>();
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissions.size() == 0) {
            // Both flags are cleared here, at the start of each timer-and-ad round.
            mainLaunched = false;
            adShowing = false;
            // Go on to the main screen if no ad has been shown within five seconds
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // An ad on screen owns navigation; its dismiss or show-failure callback opens
                    // MainActivity.
                    if (adShowing) return;
                    mainLaunched = true;
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                }
            }, 5000);
            loadAd();
        } else {
            String[] array = new String[permissions.size()];
            permissions.toArray(array);

            // The request code 0 is not checked in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, array, 0);
        }
    }

    private void loadAd() {
        InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                // The callback is attached before show() so dismissal and failure are both caught.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();
                    }

                    // An ad that fails to show opens MainActivity as a closed one does; the timer
                    // skips while adShowing is set.
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        onAdDismissedFullScreenContent();
                    }
                });
                // If the activity isn't resumed when the ad arrives, adShowing stays false and the
                // timer still opens MainActivity.
                if (!mainLaunched && isActivityResumed()) {
                    adShowing = true;
                    interstitialAd.show(SplashActivity.this);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.enableTranslucentBars();
        this.setContentView(R.layout.activity_splash);
        requestPermissions();

    }

    @Override
    public BasePresenter createPresenter() {
        // This screen uses no presenter.
        return null;
    }

    /**
     * Back is ignored, so the user can't leave the splash before a route to MainActivity is taken.
     */
    @Override
    public void onBackPressed() {

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A cancelled request (empty results) or any denied permission closes the splash without
        // opening MainActivity.
        if (grantResults.length == 0) {
            finish();
            return;
        }
        for (int permissionResult : grantResults) {
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                finish();
                return;
            }
        }
        // After the user grants the permissions, MainActivity opens at once, with no timer and no
        // ad.
        startActivity(new Intent(this, MainActivity.class));
        finish();

    }


}
