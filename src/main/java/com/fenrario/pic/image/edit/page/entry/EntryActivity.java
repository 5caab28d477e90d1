/*
 * Decides on each resume whether the entry screen may show, based on the external storage write
 * permission. If the permission is granted, the entry fragment is shown. If it is denied, the
 * activity asks again directly, explains the request in a dialog first, or shows a denial screen.
 * Picks started from the entry screen come back through onActivityResult by request code. Each
 * successful pick passes through a frequency-capped interstitial ad step and then opens the Adobe
 * editor, the filter screen or the face beauty screen. The Adobe editor's output (code 3) goes
 * through the same ad step to the share screen.
 */
package com.fenrario.pic.image.edit.page.entry;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.example.zb.myapplication.MainActivity2;
import com.fenrario.pic.image.edit.R;
import com.fenrario.pic.image.edit.lib.NoPermissionFragment;
import com.fenrario.pic.image.edit.lib.c.AdController;
import com.fenrario.pic.image.edit.lib.c.FrequencyCappedAdManager;
import com.fenrario.pic.image.edit.lib.b.AnalyticsEvents;
import com.fenrario.pic.image.edit.page.filter.FilterActivity;
import com.fenrario.pic.image.edit.page.share.ShareActivity;

import java.io.File;

public class EntryActivity extends AppCompatActivity {

    /**
     * One instance is kept for the activity's whole life and reused by every showEntryFragment
     * call, so resuming never creates a second entry fragment.
     */
    private EntryFragment entryFragment = new EntryFragment();

    /**
     * Reached from every onResume and again after a granted request, so it can run many times for
     * one activity; the "entry" lookup decides whether entryFragment is added, in place of a
     * denial screen left from an earlier refusal.
     */
    private void showEntryFragment() {
        if (getSupportFragmentManager().findFragmentByTag("entry") == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, entryFragment, "entry")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Runs on every resume. If the permission is granted, it shows the entry screen. If it is not
     * granted and no rationale is due, it asks the system directly; that branch covers both a
     * first request and a permanent denial. If a rationale is due, it first explains with a dialog
     * whose two buttons both lead to handlePermissionDialogClick.
     */
    private void checkStoragePermission() {
        int status = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (status == PackageManager.PERMISSION_GRANTED) {
            showEntryFragment();
        } else {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Request code 1 must match case 1 in onRequestPermissionsResult. A permanent
                // denial is answered at once and resumes the activity, so once the denial screen
                // shows, it is not asked again.
                if (getSupportFragmentManager().findFragmentByTag("need") == null) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            } else {
                DialogInterface.OnClickListener listener = PermissionDialogListener.create(this);
                new AlertDialog.Builder(this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.need_storage_permission)
                        .setPositiveButton(R.string.ok, listener)
                        .setNegativeButton(R.string.not_allow, listener)
                        .create().show();
            }
        }
    }

    /**
     * Only the positive button asks again, using the same request code 1 as the direct request.
     * Both buttons dismiss the dialog. After a refusal the screen stays as it is until the next
     * resume checks again.
     */
    void handlePermissionDialogClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        dialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkStoragePermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                boolean granted = false;
                // An interrupted request can return an empty array, so anything other than exactly
                // one result counts as a denial.
                if (grantResults.length == 1) {
                    granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    showEntryFragment();
                } else {
                    Toast.makeText(getApplication(), R.string.grant_storage_permission, Toast.LENGTH_LONG).show();
                    // The denial screen replaces what the content holds, such as an earlier denial
                    // screen, under its own "need" tag; the entry fragment is not added.
                    getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new NoPermissionFragment(), "need")
                            .commitAllowingStateLoss();
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    /**
     * The editor writes its JPEG output to Pictures/<current millis>.jpg on external storage, and
     * the folder is created first if absent. Request code 3 routes the editor's result to
     * handleShareResult.
     */
    private void launchAdobeEditor(Uri data) {
        File pic = new File(Environment.getExternalStorageDirectory(), "Pictures");
        if (!pic.exists()) {
            pic.mkdir();
        }

        Intent intent = new AdobeImageIntent.Builder(getApplicationContext())
                .setData(data)
                .withOutputFormat(Bitmap.CompressFormat.JPEG)
                .withOutput(new File(pic, System.currentTimeMillis() + ".jpg"))
                .build();
        startActivityForResult(intent, 3);
    }


    /**
     * Handles request 1. The picked uri reaches the Adobe editor only from onAdResult, so the
     * editor opens once the ad manager answers, whether or not an ad was shown. onAdDismissed only
     * logs.
     */
    private void handleEditorResult(int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            AnalyticsEvents.logAdobeEditor();
            FrequencyCappedAdManager.getInstance().showAd(new AdController.AdListener() {
                @Override
                public void onAdDismissed() {
                    AnalyticsEvents.logOpenAdmobInsertAd();

                }

                @Override
                public void onAdResult(boolean shown) {
                    if (shown) {
                        AnalyticsEvents.logShowAdmobInsertAd();
                    }

                    launchAdobeEditor(data.getData());
                }
            });

        } else {
            Toast.makeText(getApplicationContext(), R.string.entry_not_get_picture, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles request 3, which comes from the editor. The edited image's uri is read from the
     * extra-output-uri extra of the result, not from getData, and the share screen opens after the
     * ad step.
     */
    private void handleShareResult(int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            FrequencyCappedAdManager.getInstance().showAd(new AdController.AdListener() {
                @Override
                public void onAdDismissed() {
                    AnalyticsEvents.logOpenAdmobInsertAd();
                }

                @Override
                public void onAdResult(boolean shown) {
                    if (shown) {
                        AnalyticsEvents.logShowAdmobInsertAd();
                    }
                    ShareActivity.start((Uri) data.getParcelableExtra("extra-output-uri"), EntryActivity.this);
                }
            });

        } else {
            Toast.makeText(getApplicationContext(), R.string.entry_not_get_picture, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles request 2. The picked uri opens FilterActivity only after the ad step answers.
     */
    private void handleFilterResult(int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            FrequencyCappedAdManager.getInstance().showAd(new AdController.AdListener() {
                @Override
                public void onAdDismissed() {
                    AnalyticsEvents.logOpenAdmobInsertAd();
                }

                @Override
                public void onAdResult(boolean shown) {
                    if (shown) {
                        AnalyticsEvents.logShowAdmobInsertAd();
                    }
                    FilterActivity.start(EntryActivity.this, data.getData());
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), R.string.entry_not_get_picture, Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Handles request 4. The face beauty screen is opened with the picked uri after the ad step,
     * and its analytics event is logged only then, not when the pick returns.
     */
    private void handleBeautyResult(int resultCode, final Intent data){
        if (resultCode == Activity.RESULT_OK) {
            FrequencyCappedAdManager.getInstance().showAd(new AdController.AdListener() {
                @Override
                public void onAdDismissed() {
                    AnalyticsEvents.logOpenAdmobInsertAd();
                }

                @Override
                public void onAdResult(boolean shown) {
                    if (shown) {
                        AnalyticsEvents.logShowAdmobInsertAd();
                    }
                    Intent beautyIntent = new Intent(getApplicationContext(), MainActivity2.class);
                    beautyIntent.setData(data.getData());
                    startActivity(beautyIntent);
                    AnalyticsEvents.logEnterFaceBeauty();
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), R.string.entry_not_get_picture, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The pick request 1 and the permission request 1 arrive through different callbacks, so they
     * do not collide. Codes 1, 2 and 4 match those EntryFragment passes to EditorNavigator.open,
     * and code 3 matches the editor started in launchAdobeEditor.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1: {
                handleEditorResult(resultCode, data);
                break;
            }
            case 2: {
                handleFilterResult(resultCode, data);
                break;
            }
            case 3: {
                handleShareResult(resultCode, data);
                break;
            }
            case 4: {
                handleBeautyResult(resultCode, data);
                break;
            }

            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

}
