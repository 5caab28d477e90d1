package com.fenrario.pic.image.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fenrario.pic.image.edit.lib.RateManager;
import com.fenrario.pic.image.edit.page.filter.FilterActivity;
import com.fenrario.pic.image.edit.page.filter.single.SingleFilterRepository;
import com.fenrario.pic.image.edit.page.setting.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.TimeZone;

import host.AppStart;
import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsRateTest {
    private static final String LISTING = "details?id=com.fenrario.pic.image.edit";
    private static final String MAIL = Intent.ACTION_SENDTO + " mailto:feedback@app.example";
    private static final String STORE = Intent.ACTION_VIEW + " market://" + LISTING + " in com.android.vending";
    private final Locale locale = Locale.getDefault();
    private final TimeZone timeZone = TimeZone.getDefault();
    private int applied;

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        TimeZone.setDefault(timeZone);
        TestApp.reset();
    }

    // The two jobs, from the app's start.

    @Test
    public void settingsShowsVersionSendsFeedbackOpensListingAndGoesBack() throws Exception {
        Host.install(true);
        Activity entry = AppStart.launch();
        click(entry, R.id.settingIv);
        Activity settings = Host.follow(entry);
        assertTrue(settings instanceof SettingActivity);
        TextView version = settings.findViewById(R.id.versionTv);
        assertTrue(version.isShown());
        assertEquals(settings.getString(R.string.setting_version_pre) + "1.0.3", version.getText().toString());

        click(settings, R.id.feedbackV);
        assertEquals(settings.getString(R.string.rate_no_email), ShadowToast.getTextOfLatestToast());
        assertTrue(takeRated());
        addApp("org.example.mail", Intent.ACTION_SENDTO, "mailto");
        click(settings, R.id.feedbackV);
        assertEquals(MAIL, started(settings));

        click(settings, R.id.supportV);
        assertEquals(settings.getString(R.string.rate_no_browser), ShadowToast.getTextOfLatestToast());
        assertTrue(takeRated());
        addApp("org.example.browser", Intent.ACTION_VIEW, "https");
        click(settings, R.id.supportV);
        assertEquals(Intent.ACTION_VIEW + " https://play.google.com/store/apps/" + LISTING, started(settings));
        addApp("com.android.vending", Intent.ACTION_VIEW, "market");
        click(settings, R.id.supportV);
        assertEquals(STORE, started(settings));

        click(settings, R.id.backIv);
        assertTrue(settings.isFinishing());

        // Turned, the screen gets its settings back once.
        SettingActivity turned = Robolectric.buildActivity(SettingActivity.class).setup().recreate().get();
        assertEquals(1, turned.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void rateDialogComesOnThirdFilterOfALaunchAndNeverAfterRating() throws Exception {
        Host.install(true);
        addApp("com.android.vending", Intent.ACTION_VIEW, "market");
        // Robolectric's start of the app was launch 1.
        Activity filters = openFilterScreen(AppStart.launch());
        applyFilters(filters, 2);
        assertNull(shownDialog());
        applyFilters(filters, 1);
        TextView message = shownDialog().findViewById(android.R.id.message);
        assertEquals(filters.getString(R.string.rt_message), message.getText().toString());
        press(DialogInterface.BUTTON_POSITIVE); // "Later"
        assertNull(shownDialog());
        assertNull(started(filters));

        // Launch 2 (counted, as launch 1 showed the dialog) starts its uses from zero again.
        filters = openFilterScreen(relaunch());
        applyFilters(filters, 2);
        assertNull(shownDialog());
        applyFilters(filters, 1);
        press(DialogInterface.BUTTON_NEGATIVE); // "Rate now"
        assertEquals(STORE, started(filters));
        applyFilters(filters, 2); // use 5 of launch 2 would be due, but the app is rated
        assertNull(shownDialog());
    }

    // The prompt rules (RateManager).

    @Test
    public void promptsOnlyOnLaunchMilestonesAtTheirDueUses() {
        for (int launch = 0; launch <= 12; launch++) {
            boolean early = launch == 1 || launch == 2, late = launch == 5 || launch == 10;
            assertEquals(early || late, RateManager.isLaunchMilestone(launch));
            for (int use = 0; use <= 6; use++) {
                String at = "launch " + launch + " use " + use;
                assertEquals(at, early && (use == 3 || use == 5) || late && (use == 1 || use == 3),
                        RateManager.isFirstPromptDue(launch, use));
                assertEquals(at, early && (use == 2 || use == 4) || late && (use == 1 || use == 3),
                        RateManager.isSecondPromptDue(launch, use));
            }
        }
    }

    @Test
    public void milestoneLaunchWithoutDialogIsNotCounted() {
        RateManager rates = RateManager.peekInstance(); // launch 1 counted by the app's start
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int use = 0; use < 2; use++) rates.recordUseAndCheck(activity);
        assertEquals(1, launch(rates));
        rates.recordUseAndCheck(activity); // use 3 still counts toward launch 1
        assertTrue(dismissShown());
        assertEquals(2, launch(rates));
        assertEquals(2, launch(rates));
        assertEquals(0, prefs().getInt("use_count", -1));
        for (int use = 0; use < 3; use++) rates.recordUseAndCheck(activity);
        assertTrue(dismissShown());
        assertEquals(3, launch(rates));
        assertEquals(4, launch(rates)); // launch 3 is no milestone: counted without a dialog
    }

    @Test
    public void regionAndTimeZonePickTheRules() {
        // language-country, time zone, zone in range, region excluded, rules used (1 or 2)
        Object[][] cases = {
                {"en-GB", "UTC", false, false, 1}, {"en-US", "GMT-05:00", false, false, 1},
                {"en-US", "GMT-06:00", true, false, 1}, {"en-US", "GMT-09:00", true, false, 1},
                {"en-US", "GMT-10:00", false, false, 1}, {"en-US", "GMT-05:30", false, false, 1},
                {"pt-BR", "GMT-06:00", false, false, 1}, {"es-MX", "GMT-06:00", false, false, 1},
                {"ru-RU", "GMT+03:00", false, true, 2}, {"en-IN", "GMT+05:30", false, true, 2},
                {"hi-IN", "UTC", false, true, 2}, {"ru-RU", "GMT-06:00", true, true, 1}};
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (Object[] c : cases) {
            Locale.setDefault(Locale.forLanguageTag((String) c[0]));
            TimeZone.setDefault(TimeZone.getTimeZone((String) c[1]));
            String at = c[0] + " " + c[1];
            assertEquals(at, c[2], RateManager.isTimezoneInRange());
            assertEquals(at, c[3], RateManager.isRegionExcluded());
            boolean second = (Integer) c[4] == 2;
            assertEquals(at, !second, prompts(activity, 1, 3));
            assertEquals(at, second, prompts(activity, 1, 2));
        }
    }

    @Test
    public void noPromptAfterFeedbackFromTheDialogOrPastLaunchTen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int use = 0; use <= 6; use++) assertFalse(prompts(activity, 11, use));
        assertTrue(prompts(activity, 10, 3));
        addApp("org.example.mail", Intent.ACTION_SENDTO, "mailto");
        prefs().edit().putInt("launchcnt", 1).putInt("use_count", 3).commit();
        RateManager.peekInstance().maybeShowRatePrompt(activity);
        press(DialogInterface.BUTTON_NEUTRAL); // "Feedback"
        assertEquals(MAIL, started(activity));
        assertFalse(prompts(activity, 1, 5));
        assertFalse(prompts(activity, 5, 1));
    }

    /**
     * A new start of the app's process, as near as one test's single Application allows: the
     * static singletons go (a new process has none), the app's own onCreate runs again and counts
     * the launch as on a device, the launcher screen opens; the stored preferences stay.
     */
    private static Activity relaunch() throws Exception {
        TestApp.reset();
        ((CustomApplication) RuntimeEnvironment.getApplication()).onCreate();
        return AppStart.launch();
    }

    /** From the entry screen: filter button, a picture picked, the filter screen. */
    private static Activity openFilterScreen(Activity entry) throws Exception {
        click(entry, R.id.filterIv);
        Host.answer(entry, Activity.RESULT_OK, new Intent().setData(Host.makePicture("face.jpg", 240, 320)));
        Activity filters = Host.follow(entry);
        assertTrue(filters instanceof FilterActivity);
        filters.onWindowFocusChanged(true); // the system gives the shown screen focus; setup() does not
        Host.idle();
        shadowOf(filters).clearNextStartedActivities(); // the picker, already answered
        return filters;
    }

    /** Taps filters of the first category in turn (its first two), as a user applies filters. */
    private void applyFilters(Activity filters, int count) throws Exception {
        final RecyclerView list = filters.findViewById(R.id.singleFilterRv);
        final int categories = SingleFilterRepository.FILTER_SPECS.length;
        Host.waitFor(() -> list.getAdapter().getItemCount() >= categories);
        if (list.getAdapter().getItemCount() == categories) {
            tap(list, 0);
            Host.waitFor(() -> list.getAdapter().getItemCount() > categories);
        }
        for (int i = 0; i < count; i++) tap(list, 1 + applied++ % 2);
    }

    private static void tap(RecyclerView list, int position) {
        list.layout(0, 0, 1080, 300); // lays out the rows the adapter has just changed
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.idle();
    }

    /** What the activity last started: action, data and, if named, the app it goes to. */
    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getAction() + " " + intent.getData()
                + (intent.getComponent() == null ? "" : " in " + intent.getComponent().getPackageName());
    }

    private static void click(Activity activity, int id) { // ButterKnife's click listeners wait for an idle
        activity.findViewById(id).performClick();
        Host.idle();
    }

    private static void press(int button) {
        shownDialog().getButton(button).performClick();
        Host.idle();
    }

    private static AlertDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Whether the rate dialog is showing; closes it. */
    private static boolean dismissShown() {
        if (shownDialog() == null) return false;
        shownDialog().dismiss();
        return true;
    }

    /** Whether the prompt shows at this launch and use count (the dialog is closed again). */
    private static boolean prompts(Activity activity, int launch, int uses) {
        prefs().edit().putInt("launchcnt", launch).putInt("use_count", uses).commit();
        RateManager.peekInstance().maybeShowRatePrompt(activity);
        return dismissShown();
    }

    /** Counts a launch; returns the launch count kept. */
    private static int launch(RateManager rates) {
        rates.countLaunch();
        return prefs().getInt("launchcnt", 0);
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("key_filtre_rt", 0);
    }

    private static boolean takeRated() {
        boolean rated = prefs().getBoolean("rted", false);
        return prefs().edit().remove("rted").commit() && rated;
    }

    /** An app of the device that opens this action for this scheme. */
    private static void addApp(String pkg, String action, String scheme) {
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(app);
        pm.addIntentFilterForActivity(app, filter);
    }
}
