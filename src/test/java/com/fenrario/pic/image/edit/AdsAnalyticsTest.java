/*
 * Robolectric tests for the interstitial ad rules, the Flurry event helpers, the application's
 * uncaught-exception handler and the whole edit job from the entry screen. The tests reach into
 * timers and managers through ReflectionHelpers to read or overwrite private fields, so they
 * depend on the field names cooldown, lastShownMillis, lastActionMillis, interstitialAd and
 * showCount. Managers and the provider are singletons that keep state between calls, which is why
 * tearDown resets the app after every test. The InterstitialAd here exposes setLoadedForTest and
 * getShowCountForTest, which lets the loops pin down exactly which requests showed an ad.
 */
package com.fenrario.pic.image.edit;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.adobe.creativesdk.aviary.AdobeImageEditorActivity;
import com.fenrario.pic.image.edit.lib.ThrottledRunner;
import com.fenrario.pic.image.edit.lib.a.AdPresenter;
import com.fenrario.pic.image.edit.lib.a.InterstitialAdManager;
import com.fenrario.pic.image.edit.lib.a.TimeGate;
import com.fenrario.pic.image.edit.lib.b.AnalyticsEvents;
import com.fenrario.pic.image.edit.lib.b.FlurryLogger;
import com.fenrario.pic.image.edit.lib.c.AdController;
import com.fenrario.pic.image.edit.lib.c.CooldownTimer;
import com.fenrario.pic.image.edit.lib.c.FrequencyCappedAdManager;
import com.fenrario.pic.image.edit.lib.c.InterstitialAdProvider;
import com.fenrario.pic.image.edit.page.share.ShareActivity;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import host.AppStart;
import host.Host;

/**
 * Interstitial rules, analytics events and the crash handler. The timers read the real
 * System.currentTimeMillis(), so tests move a timer's last mark back instead of waiting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsAnalyticsTest {

    /**
     * Ninety seconds in milliseconds: the cooldown the managers' timers are expected to use, and
     * the length given to the timers built in the timer test.
     */
    private static final long COOLDOWN = 90 * 1000;

    @After
    public void tearDown() {
        // Runs after every test so that ad counts, timers and logged events kept by the app do not
        // carry over into the next test.
        TestApp.reset();
    }

    // ---- Ad rules ----

    @Test
    public void cappedManagerShowsOnRequestOneAndEveryThirdOnlyNinetySecondsAfterTheLastAd() {
        // The cast gives access to the capped implementation's own private fields.
        FrequencyCappedAdManager manager = (FrequencyCappedAdManager) FrequencyCappedAdManager.getInstance();
        InterstitialAd ad = sharedAd();
        Object cooldown = ReflectionHelpers.getField(manager, "cooldown");
        List<String> heard = new ArrayList<>();
        // Each pass is one ad request, numbered from 1 so the numbers match the log entries.
        for (int request = 1; request <= 7; request++) {
            ad.setLoadedForTest(true); // an ad is ready at every request; only the rules decide
            if (request == 5) { // 4: cap allows, ad 1 just shown; then cooldown over, cap refuses 5 and 6
                moveBack(cooldown, "lastShownMillis", COOLDOWN + 1);
            }
            manager.showAd(listener(heard, request));
        }
        // Trace: request 1 passes the cap and the never-started cooldown, shows and is dismissed;
        // 2 and 3 fail the cap; 4 passes the cap but the cooldown started by request 1 is still
        // running; 5 and 6 fail the cap even though the cooldown was moved back; 7 passes both and
        // shows a second ad.
        assertEquals(asList("1:true", "1:dismissed", "2:false", "3:false", "4:false", "5:false", "6:false",
                "7:true", "7:dismissed"), heard);
        // Only requests 1 and 7 reached the ad itself.
        assertEquals(2, ad.getShowCountForTest());
    }

    @Test
    public void filterShareManagerSendsShareOneAndEveryThirdThroughTheCooldownOthersGoOnAtOnce() {
        // The manager's private ad and gate are pulled out by reflection so the test can mark the
        // ad loaded and rewind the gate.
        AdPresenter manager = InterstitialAdManager.peekInstance();
        InterstitialAd ad = ReflectionHelpers.getField(manager, "interstitialAd");
        Object gate = ReflectionHelpers.getField(manager, "cooldown");
        List<Integer> adsSeenByCallback = new ArrayList<>();
        // Expected: share 1 shows ad 1 and continues; shares 2, 3, 5 and 6 are off the every-third
        // schedule and 4 is inside the cooldown, so all continue with the count still 1; share 7
        // is scheduled and past the cooldown, so ad 2 is shown before its callback runs.
        for (int share = 1; share <= 7; share++) {
            ad.setLoadedForTest(true);
            if (share == 5) { // 4: scheduled, but ad 1 was just shown; then cooldown over, 5 and 6 not scheduled
                moveBack(gate, "lastActionMillis", COOLDOWN + 1);
            }
            // The callback records the show count at the moment the flow continues, so a higher
            // value proves the ad was shown before the callback.
            manager.showAd(() -> adsSeenByCallback.add(ad.getShowCountForTest()));
            // Every share must continue exactly once whether or not an ad was shown, so the list
            // grows by one entry per pass.
            assertEquals("share " + share + " goes on exactly once", share, adsSeenByCallback.size());
        }
        // Each callback records how many ads had been shown when the flow went on.
        assertEquals(asList(1, 1, 1, 1, 1, 1, 2), adsSeenByCallback);
    }

    @Test
    public void throttledRunnerRunsOnLimitOnlyWhenTheCountMatchesExactly() {
        List<String> log = new ArrayList<>();
        // The runnable given to the constructor runs in place of the passed one on the call where
        // the count meets the limit.
        ThrottledRunner runner = new ThrottledRunner(record(log, "limit"));
        Runnable run = record(log, "run");
        runner.setLimit(3);
        for (int i = 0; i < 6; i++) {
            runner.runWithLimit(run);
        }
        // With limit 3, calls 1 and 2 run, call 3 meets the limit and runs the limit action, and
        // calls 4 to 6 repeat that pattern.
        assertEquals(asList("run", "run", "limit", "run", "run", "limit"), log);

        log.clear();
        // From count 1, the next call brings it to 2 and runs; the call after reaches 3 and runs
        // the limit action.
        runner.setCount(1);
        runner.runWithLimit(run);
        runner.runWithLimit(run);
        assertEquals(asList("run", "limit"), log);

        log.clear();
        runner.setCount(3); // already at the limit: counts 4, 5, 6 never match again
        runner.runWithLimit(run);
        runner.runWithLimit(run);
        runner.runWithLimit(run);
        assertEquals(asList("run", "run", "run"), log);
    }

    @Test
    public void timersStartExpiredAndExpireOnlyStrictlyAfterTheLimit() {
        // Both timer kinds keep one contract, checked by assertTimerRule with each timer's own
        // field name and restart method.
        TimeGate gate = new TimeGate(COOLDOWN);
        assertTimerRule(gate, "lastActionMillis", gate::isExpired, gate::reset);
        CooldownTimer timer = new CooldownTimer(COOLDOWN);
        assertTimerRule(timer, "lastShownMillis", timer::isExpired, timer::restart);
        // Both constructors reject a zero or negative length.
        for (long bad : new long[]{0, -1}) {
            assertThrows(IllegalArgumentException.class, () -> new TimeGate(bad));
            assertThrows(IllegalArgumentException.class, () -> new CooldownTimer(bad));
        }
    }

    // ---- Analytics ----

    @Test
    public void flurryLoggerPairsParamsAndLogsPlainEventsWithoutAMap() {
        Map<String, String> twoPairs = new HashMap<>();
        twoPairs.put("a", "1");
        twoPairs.put("b", "2");
        // Arguments are taken as key and value pairs; a trailing key with no value is dropped.
        assertEquals(twoPairs, FlurryLogger.toParamMap("a", "1", "b", "2", "dropped"));
        // A repeated key keeps its last value.
        assertEquals(Collections.singletonMap("k", "last"), FlurryLogger.toParamMap("k", "first", "k", "last"));
        // A null array and an empty argument list both give an empty map.
        assertTrue(FlurryLogger.toParamMap((String[]) null).isEmpty());
        assertTrue(FlurryLogger.toParamMap().isEmpty());

        // Only events logged after this mark are inspected, since events from app start stay in
        // the list.
        int mark = FlurryAgent.getLoggedEvents().size();
        FlurryLogger.logEvent("plain");
        AnalyticsEvents.logFilterUsage("Color", "Sepia", "sepia.png");
        List<FlurryAgent.Event> events = FlurryAgent.getLoggedEvents().subList(mark, mark + 2);
        // logFilterUsage logs under Filter usage, with its three arguments stored as group,
        // className and assetName in that order.
        assertEquals(asList("plain", "Filter usage"), asList(events.get(0).getName(), events.get(1).getName()));
        // The stand-in keeps Collections.emptyMap() only for the plain overload (a null map).
        assertSame(Collections.emptyMap(), events.get(0).getParams());
        Map<String, String> usage = new HashMap<>();
        usage.put("group", "Color");
        usage.put("className", "Sepia");
        usage.put("assetName", "sepia.png");
        assertEquals(usage, events.get(1).getParams());
    }

    @Test
    public void sessionStartsAtLaunchAndEndsOnTerminate() {
        // The session was opened when the test application started, before this method ran.
        assertTrue(FlurryAgent.isSessionActive());
        RuntimeEnvironment.getApplication().onTerminate();
        assertFalse(FlurryAgent.isSessionActive());
    }

    // ---- Crash restart ----

    @Test
    public void startRegistersTheApplicationAsDefaultUncaughtExceptionHandler() {
        // Not called: it ends the process.
        assertSame(RuntimeEnvironment.getApplication(), Thread.getDefaultUncaughtExceptionHandler());
    }

    // ---- End to end: the entry screen's edit job with a ready ad ----

    @Test
    public void editJobShowsTheReadyAdOnlyOnItsFirstRequestAndLogsInOrder() throws Exception {
        // The ad is marked loaded before launch so that it is ready at the edit job's first
        // request.
        Host.install(true);
        InterstitialAd ad = sharedAd();
        ad.setLoadedForTest(true);
        Activity activity = AppStart.launch();
        int mark = FlurryAgent.getLoggedEvents().size();
        Uri picture = Host.makePicture("edit.jpg", 120, 160);

        activity.findViewById(R.id.editIv).performClick();
        // Request code 1 is the picture pick started by the edit button.
        assertEquals(1, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        // Answering the pick makes the first ad request; the ad is shown at once, and the editor
        // is then started with request code 3 and the picked picture as its data.
        Host.answer(activity, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(1, ad.getShowCountForTest());
        ShadowActivity.IntentForResult editor = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(3, editor.requestCode);
        assertEquals(AdobeImageEditorActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(picture, editor.intent.getData());
        // The output path the entry screen gave the editor is kept, to check that share later
        // receives the same file.
        Uri output = Uri.fromFile(new File(editor.intent.getStringExtra("extra-output-path")));

        ad.setLoadedForTest(true); // ready again, but request 2 may not show it
        // Finishing the editor makes the second request; the cap refuses it, so the ad's show
        // count stays 1 while the manager's own showCount field, which counts requests, reaches 2.
        Host.runForResult(activity);
        assertEquals(1, ad.getShowCountForTest());
        assertEquals(2, (int) ReflectionHelpers.getField(FrequencyCappedAdManager.getInstance(), "showCount"));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(output, share.getData());

        List<String> names = new ArrayList<>();
        List<FlurryAgent.Event> events = FlurryAgent.getLoggedEvents();
        events.subList(mark, events.size()).forEach(event -> names.add(event.getName()));
        // Only three events follow the mark: the editor event, then the ad show and ad open
        // events; the refused second request adds none.
        assertEquals(asList("Adobe editor", "showAdmobInsertAd", "openAdmobInsertAd"), names);
    }

    // ---- Helpers ----

    private static InterstitialAd sharedAd() {
        // Reads the InterstitialAd held by the provider singleton, the same object the managers
        // show, as the show counts in these tests rely on.
        return InterstitialAdProvider.getInstance(RuntimeEnvironment.getApplication(), "unused").getInterstitialAd();
    }

    private static void moveBack(Object timer, String field, long ago) {
        // Sets the mark to ago milliseconds before now, as if that much time had passed since the
        // timer was last started.
        ReflectionHelpers.setField(timer, field, System.currentTimeMillis() - ago);
    }

    private static Runnable record(List<String> log, String what) {
        return () -> log.add(what);
    }

    /**
     * Each entry is tagged with its request number, so the log shows which request got which
     * result and whether a dismissal followed.
     */
    private static AdController.AdListener listener(final List<String> heard, final int request) {
        return new AdController.AdListener() {
            @Override
            public void onAdResult(boolean shown) {
                heard.add(request + ":" + shown);
            }

            @Override
            public void onAdDismissed() {
                heard.add(request + ":dismissed");
            }
        };
    }

    /**
     * Checks the shared contract: expired before the first start, not expired right after a
     * restart or 89 seconds later, expired one millisecond past the limit, and not expired at
     * exactly the limit.
     */
    private static void assertTimerRule(Object timer, String field, BooleanSupplier expired, Runnable restart) {
        assertTrue("never started", expired.getAsBoolean());
        restart.run();
        assertFalse("just started", expired.getAsBoolean());
        moveBack(timer, field, COOLDOWN - 1000);
        assertFalse("within the limit", expired.getAsBoolean());
        moveBack(timer, field, COOLDOWN + 1);
        assertTrue("past the limit", expired.getAsBoolean());
        // Exactly the limit is not expired; sampled only while the real clock stays on one ms.
        boolean sampled = false;
        // If the clock ticked between setting the mark and the check, the elapsed time was already
        // past the limit and the result proves nothing, so that try is discarded and another is
        // made, up to 1000 in all.
        for (int i = 0; i < 1000 && !sampled; i++) {
            long now = System.currentTimeMillis();
            ReflectionHelpers.setField(timer, field, now - COOLDOWN);
            boolean atLimit = expired.getAsBoolean();
            if (System.currentTimeMillis() == now) {
                assertFalse("exactly at the limit", atLimit);
                sampled = true;
            }
        }
        // Fails when no try stayed within one millisecond, instead of quietly skipping the
        // boundary case.
        assertTrue(sampled);
    }
}
