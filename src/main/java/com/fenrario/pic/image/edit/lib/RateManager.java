package com.fenrario.pic.image.edit.lib;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.fenrario.pic.image.edit.R;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Keeps its state in the "key_filtre_rt" preferences under the keys firstin, launchcnt, use_count,
 * show_dlg_previous and rted.
 */
public class RateManager {

    private static RateManager instance;

    private SharedPreferences prefs;

    public RateManager(Context context) {
        prefs = context.getSharedPreferences("key_filtre_rt", Context.MODE_PRIVATE);
    }

    /**
     * Gets (and optionally creates) the instance
     * @param context context
     * @return instance (which may have been just created)
     */
    public static RateManager getInstance(Context context) {
        // Created lazily without synchronization. The constructor is public, so other instances
        // can exist, and all of them share the same preferences file.
        if (instance == null)
        	instance = new RateManager(context);
        return instance;
    }

    /** Returns the instance without creating it; may be null. **/
    public static RateManager peekInstance() {
        return instance;
    }

    /**
     * @return true if the rating dialog is due for the given launch count and use count
     * under the first set of rules.
     */
    public static boolean isFirstPromptDue(int launchCount, int useCount) {
        // Prompts only on launches 1, 2, 5 and 10, the same set as isLaunchMilestone. For example,
        // launch 5 with use 3 gives true.
        switch (launchCount){
            case 1:
                return (useCount == 3 || useCount == 5);
            case 2:
                return (useCount == 3 || useCount == 5);
            case 5:
                return (useCount == 1 || useCount == 3);
            case 10:
                return (useCount == 1 || useCount == 3);
        }
        return false;
    }
    
    /**
     * @return true if the rating dialog is due for the given launch count and use count
     * under the second set of rules.
     */
    public static boolean isSecondPromptDue(int launchCount, int useCount) {
        switch (launchCount){
            case 1:
                // Like the first rules, except that launches 1 and 2 prompt on uses 2 and 4.
                return (useCount == 2 || useCount == 4);
            case 2:
                return (useCount == 2 || useCount == 4);
            case 5:
                return (useCount == 1 || useCount == 3);
            case 10:
                return (useCount == 1 || useCount == 3);
        }
        return false;
    }

    /**
     * @param firstRun
     * @return true if the application first run was recorded more than 30 minutes (1800000 milliseconds) ago.
     */
    public static boolean isFirstLaunchExpired(long firstRun) {
        // 1000 * 60 * 30 = 1,800,000 ms. A firstRun of 0, meaning never recorded, always counts as
        // expired.
        return ((System.currentTimeMillis() - firstRun) > (1000 * 60 * 30));
    }

    /**
     * @return true if the raw timezone offset is between -10 and -5 hours (exclusive)
     * and the language is neither Portuguese nor Spanish
     */
    public static boolean isTimezoneInRange() {
        // Integer division truncates toward zero. For example, -19,800,000 ms (-5.5 h) becomes -5,
        // which is out of range. Only whole-hour values -6 to -9 match.
        int tz = TimeZone.getDefault().getRawOffset() / (1000 * 60 * 60);
        boolean inRange = (tz < -5 && tz > -10);
        if (inRange) {
            Locale default_locale = Locale.getDefault();
            String language = default_locale.getLanguage().toLowerCase(Locale.ENGLISH);
            // indexOf(...) == 0 is a prefix test.
            if (language.indexOf("pt") == 0 || language.indexOf("es") == 0) {
                return false;
            }
        }
        return inRange;
    }

    /**
     * @return true if neither the timezone check nor the region exclusion applies
     */
    public static boolean isRateRegionAllowed(){
        return !RateManager.isTimezoneInRange() && !RateManager.isRegionExcluded();
    }

    /**
     * @return true if the country or language is Russian, or the country is India or the language Hindi
     */
    public static boolean isRegionExcluded(){
        Locale default_locale = Locale.getDefault();

        String country = default_locale.getCountry().toLowerCase(Locale.ENGLISH);
        String language = default_locale.getLanguage().toLowerCase(Locale.ENGLISH);

        boolean isRu = (country.indexOf("ru") == 0 || language.indexOf("ru") == 0);
        boolean isIn = (country.indexOf("in") == 0 || language.indexOf("hi") == 0);
        return isRu || isIn;
    }

    public void countLaunch() {
        SharedPreferences.Editor edit = prefs.edit();
        long firstRun = prefs.getLong("firstin", 0);
        // 0 means the first run is not recorded yet, so the timestamp is written only once.
        if (0 == firstRun) {
            edit.putLong("firstin", System.currentTimeMillis()).apply();
        }
        int launch_count = prefs.getInt("launchcnt", 0);
        launch_count++;
        edit.putInt("launchcnt", launch_count).apply();

        // If the previous launch was a milestone without a dialog shown, don't count this launch;
        // otherwise reset the use count.
        if (launch_count > 1 && launch_count < 12) {
            if (isLaunchMilestone(launch_count - 1)) {
                if(!prefs.getBoolean("show_dlg_previous", false)){
                    // For example, if launch 1 showed no dialog, the next launch is stored as 1
                    // again and use_count is kept, so uses keep counting toward the launch 1
                    // rules.
                    launch_count--;
                    edit.putInt("launchcnt", launch_count).apply();
                }
                else {
                    prefs.edit().putInt("use_count", 0).apply();
                }
            } else {
                prefs.edit().putInt("use_count", 0).apply();
            }
        }
        // Cleared on every launch, so the flag only ever describes the launch just before.
        prefs.edit().putBoolean("show_dlg_previous", false).apply();
    }

    public static boolean isLaunchMilestone(int count) {
        return (1 == count || 2 == count || 5 == count || 10 == count);
    }

    /**
     * Increments the "use count" and triggers a rate dialog if necessary.
     * @param current
     */
    public void recordUseAndCheck(Activity current) {
        int use_count = prefs.getInt("use_count", 0);
        use_count++;
        // Incremented before the check, so the first use in a launch is checked with a use count
        // of 1.
        prefs.edit().putInt("use_count", use_count).apply();

        maybeShowRatePrompt(current);
    }

    public void maybeShowRatePrompt(final Activity current) {
        // If they have already rated, don't bother them.
        if (prefs.getBoolean("rted", false)) {
            return;
        }
        int launch_count = prefs.getInt("launchcnt", 0);
        // Never prompts after the tenth counted launch.
        if (launch_count > 10) {
            return;
        }
        int use_count = prefs.getInt("use_count", 0);
        long firstRun = prefs.getLong("firstin", 0);

        // "in 30m" is true while the first run is less than 30 minutes old.
        String logOutput = String.format("l:%d,u:%d,in 30m:%s", launch_count,use_count, (isFirstLaunchExpired(firstRun) ? "false" : "true"));
        Log.d("RateManager", logOutput);

        boolean timezoneInRange = isTimezoneInRange();
        // isRatingNeeded is already true whenever timezoneInRange is true. Both results of the
        // expiry check show the dialog, so the expiry check does not change the outcome.
        boolean isRatingNeeded = timezoneInRange || isRateRegionAllowed();
        if (timezoneInRange || isRatingNeeded) {
            if (isFirstPromptDue(launch_count, use_count)) {
                if (!isFirstLaunchExpired(firstRun)) {
                    showRateDialog(current);
                } else {
                    showRateDialog(current);
                }
            }
        }
        else {

            // Reached only when the timezone is out of range and the region is excluded.
            if (isSecondPromptDue(launch_count, use_count)) {
                showRateDialog(current);
            }
        }
    }

    private void markDialogShown(){
        prefs.edit().putBoolean("show_dlg_previous", true).apply();
    }

    private void showRateDialog(final Activity current) {
        // Recorded before the dialog is built, so the next countLaunch keeps this launch in the
        // count.
        markDialogShown();
        // Both the feedback and rate handlers mark the app as rated. The cancel button has no
        // listener, so cancelling leaves the prompts active.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(current, R.style.RateDialogTheme)
                .setTitle(current.getResources().getString(R.string.rt_title))
                .setMessage(current.getResources().getString(R.string.rt_message))
                .setNeutralButton(current.getResources().getString(R.string.rt_fb), new DialogInterface.OnClickListener() { @Override
                public void onClick(DialogInterface dialog, int id) { sendFeedbackEmail(current); dialog.dismiss(); } })
                .setNegativeButton(current.getResources().getString(R.string.rt_rt), new DialogInterface.OnClickListener() { @Override
                public void onClick(DialogInterface dialog, int id) { openStoreListing(current); dialog.dismiss(); } })
                .setPositiveButton(current.getResources().getString(R.string.rt_cancel), null);

        alertDialogBuilder.show();
    }

    /**
     * Direct the user to the app store edit screen for this app.
     *
     * @param context
     */
    public void openStoreListing(Context context) {
        // Marked as rated before any intent is started, so the prompts stop even if no store app
        // or browser can open the listing.
        markRated();

        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                + context.getPackageName()));
        PackageManager packageManager = context.getPackageManager();
  
        // lets check if they have vending, if so then fine!
        List<ResolveInfo> apps = packageManager.queryIntentActivities(marketIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).activityInfo.packageName.equals("com.android.vending")) {
                marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                marketIntent.setClassName(apps.get(i).activityInfo.packageName, apps.get(i).activityInfo.name);
                context.startActivity(marketIntent);
                return;
            }
        }

        // they do not have vending!
        marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
  
        // Checks for a handler first, because startActivity throws ActivityNotFoundException when
        // none exists.
        List<ResolveInfo> browsers = packageManager.queryIntentActivities(marketIntent, PackageManager.MATCH_ALL);
        if (browsers.size() > 0) {
            context.startActivity(marketIntent);
        } else {
            Toast.makeText(context, R.string.rate_no_browser, Toast.LENGTH_LONG).show();
        }
    }

    private void markRated() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("rted", true);
        edit.apply();
    }

    public void sendFeedbackEmail(Context context) {
        // Sending feedback also counts as rated and stops further prompts.
        markRated();

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a mailto uri limits the choice to email apps.
        emailIntent.setData(Uri.parse("mailto:feedback@app.example"));

        PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> emailApps = packageManager.queryIntentActivities(emailIntent, PackageManager.MATCH_ALL);
        if (emailApps.size() > 0) {
            context.startActivity(emailIntent);
        } else {
            Toast.makeText(context, R.string.rate_no_email, Toast.LENGTH_LONG).show();
        }
    }
}
