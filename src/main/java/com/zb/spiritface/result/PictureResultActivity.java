/*
 * Shows an image decoded from the file path passed in the launching intent, and lets the user
 * share it, leave the screen, or answer a rating dialog. An interstitial ad starts loading in
 * onCreate. It is shown by onAdReady if it has already loaded; otherwise it is shown by the load
 * callback once it arrives, provided onAdReady came first. The decoded bitmap is held until
 * onDestroy, which recycles it. The presenter is built in createPresenter and kept in a typed
 * field as well as returned to the base class.
 */
package com.zb.spiritface.result;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import android.support.v7.app.AlertDialog;
import android.support.v4.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.fenrario.pic.image.edit.R;
import com.zb.spiritface.base.BaseActivity;
import com.zb.spiritface.base.BasePresenter;

import java.io.File;

public class PictureResultActivity extends BaseActivity implements PictureResultContract.ResultView {

    private String imagePath;
    private Bitmap bitmap;
    private PictureResultContract.Presenter<PictureResultContract.ResultView> presenter;
    private InterstitialAd interstitialAd;
    /**
     * Set by onAdReady so that an ad finishing its load after that call is still shown on arrival,
     * not dropped.
     */
    private boolean pendingAdShow = false;

    private void loadInterstitialAd() {
        InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                // Kept so that a later onAdReady call can show the ad immediately.
                interstitialAd = ad;
                // Show right away if the ad was already requested while loading
                if (isActivityResumed() && pendingAdShow) {
                    interstitialAd.show(PictureResultActivity.this);
                }
            }

        });
    }

    @Override
    public void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.rate_title);
        builder.setMessage(R.string.rate_msg);
        builder.setPositiveButton(R.string.rate_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The store link is built from this app's package name; if no installed app
                // handles the scheme, startActivity throws and the user gets a toast instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goMarket);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(PictureResultActivity.this, R.string.activity_main_no_google_play, Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Declining the rating opens a feedback e-mail instead
        builder.setNegativeButton(R.string.rate_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent feedback = new Intent(Intent.ACTION_SENDTO);
                    feedback.setData(Uri.parse("mailto:feedback@mail.example"));
                    feedback.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_title));
                    feedback.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(feedback);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(PictureResultActivity.this, R.string.activity_main_no_email_app_for_feedback, Toast.LENGTH_SHORT).show();
                }

            }
        });
        // A null listener makes the neutral button only dismiss; with setCancelable(false), back
        // or an outside tap can't close the dialog, so one of the three buttons must be chosen.
        builder.setNeutralButton(R.string.rate_cancel, null);
        builder.setCancelable(false);
        builder.show();
    }

    public void clickBack(View view) {
        finish();
    }

    public void clickShare(View view) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        Uri uri = Uri.fromFile(new File(imagePath));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.zb.spiritface.provider", new File(imagePath));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Log.i("PictureResultActivity", "clickShare: uri=" + uri.toString());
        share.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            // A failure to start the chooser is only printed to the log; the user sees nothing.
            startActivity(Intent.createChooser(share, getString(R.string.share_image)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Whichever of this call and the ad load happens second triggers the show; if the ad is still
     * loading, only the flag is set here.
     */
    @Override
    public void onAdReady() {
        pendingAdShow = true;
        if (interstitialAd != null) {
            interstitialAd.show(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_result);
        Intent intent = getIntent();
        // If the extra is absent or the file can't be decoded, the bitmap is null and the view
        // stays empty; clickShare still relies on imagePath.
        imagePath = intent.getStringExtra("IMAGE_PATH");
        bitmap = BitmapFactory.decodeFile(imagePath);
        ((ImageView) findViewById(R.id.image_view)).setImageBitmap(bitmap);
        loadInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling frees the pixel memory now instead of waiting for collection; the null check
        // covers a failed decode.
        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    @Override
    public BasePresenter createPresenter() {
        // Stored in a typed field so the activity can use the contract's presenter type, not just
        // BasePresenter.
        presenter = PictureResultContract.newPresenter(this, this);
        return presenter;
    }
}
