/*
 * Sets up the app process at startup: multidex, the Adobe Creative SDK, ad managers, launch
 * counting and Flurry analytics. It also supplies the Adobe auth credentials and makes itself the
 * handler for uncaught exceptions, which restarts at the entry screen.
 */
package com.fenrario.pic.image.edit;

import android.content.Intent;
import android.support.multidex.MultiDex;
import android.util.Log;

import butterknife.ButterKnife;

import com.adobe.creativesdk.foundation.AdobeCSDKFoundation;
import com.adobe.creativesdk.foundation.auth.IAdobeAuthClientCredentials;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.google.android.gms.ads.MobileAds;
import com.fenrario.pic.image.edit.lib.RateManager;
import com.fenrario.pic.image.edit.lib.a.InterstitialAdManager;
import com.fenrario.pic.image.edit.lib.c.FrequencyCappedAdManager;
import com.fenrario.pic.image.edit.lib.c.InterstitialAdProvider;
import com.fenrario.pic.image.edit.page.entry.EntryActivity;
import com.zb.spiritface.base.BaseApplication;

public class CustomApplication extends BaseApplication implements IAdobeAuthClientCredentials, FlurryAgentListener, Thread.UncaughtExceptionHandler {
    @Override
    public void onCreate() {
        // Runs before super.onCreate() and every other step, so the rest of startup can load
        // classes from secondary dex files.
        MultiDex.install(this);
        super.onCreate();
        // Set right after base initialisation, so uncaught exceptions from here on go to
        // uncaughtException below.
        Thread.setDefaultUncaughtExceptionHandler(this);
        //adobe creative sdk
        AdobeCSDKFoundation.initializeCSDKFoundation(getApplicationContext());
        ButterKnife.setDebug(false);
        InterstitialAdManager.getInstance(getApplicationContext());
        RateManager.getInstance(getApplicationContext());
        RateManager.peekInstance().countLaunch();
        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");

        InterstitialAdProvider interstitialAdProvider = InterstitialAdProvider.getInstance(this, "YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        // The cast is needed because getInstance is not declared with this type; the provider's
        // interstitial ad is then handed to this manager.
        FrequencyCappedAdManager frequencyCappedAdManager = (FrequencyCappedAdManager) FrequencyCappedAdManager.getInstance();
        frequencyCappedAdManager.setInterstitialAd(interstitialAdProvider.getInterstitialAd());

        //flurry
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withListener(this)
                .build(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onTerminate() {
        FlurryAgent.onEndSession(getApplicationContext());
        super.onTerminate();
    }

    @Override
    public String getClientID() {
        return "YOUR_ADOBE_CLIENT_ID";
    }

    @Override
    public String getClientSecret() {
        return "YOUR_ADOBE_CLIENT_SECRET";
    }

    @Override
    public void onSessionStarted() {

    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.d("CustomApplication", thread.getName());
        ex.printStackTrace();
        Intent intent = new Intent(getApplicationContext(), EntryActivity.class);
        // Required because the start comes from the application context, which has no task of its
        // own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Ends the process with status 0 right after requesting the restart.
        System.exit(0);
    }
}
