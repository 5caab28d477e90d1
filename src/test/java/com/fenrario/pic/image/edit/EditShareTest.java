/*
 * Robolectric tests for the edit job started from the entry screen, for the share screen and its
 * list of target apps, and for the rounded filter thumbnail view. Each test begins with
 * Host.install(true) and ends with TestApp.reset. The edit tests drive the entry activity through
 * its pick and editor results. The share tests build ShareActivity directly, with an intent whose
 * data is a picture saved the way the filter screen saves it, then tap the first share target and
 * check the sent intent, the logged event and the toast.
 */
package com.fenrario.pic.image.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fenrario.pic.image.edit.lib.widget.CornerImageView;
import com.fenrario.pic.image.edit.page.filter.FilterActivity;
import com.fenrario.pic.image.edit.page.share.ShareActivity;
import com.fenrario.pic.image.edit.page.share.ShareTargetFinder;
import com.flurry.android.FlurryAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import host.AppStart;
import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditShareTest {

    @Before
    public void setUp() {
        Host.install(true);
    }

    @After
    public void tearDown() {
        TestApp.reset();
    }

    @Test
    public void editJobRunsTheEditorThenOpensShare() throws Exception {
        Activity entry = AppStart.launch();
        entry.findViewById(R.id.editIv).performClick();
        // Answering the pick with a 120 by 80 picture makes the entry screen start the editor.
        Host.answer(entry, Activity.RESULT_OK, new Intent().setData(Host.makePicture("edit.jpg", 120, 80)));
        // Completing the editor step makes the entry screen open share with the edited file.
        Host.runForResult(entry);
        Intent share = shadowOf(entry).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File edited = new File(share.getData().getPath());
        // The edited file must sit in Pictures on external storage, end in .jpg and decode to the
        // picked picture's 120 px width.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures"), edited.getParentFile());
        assertTrue(edited.getName().endsWith(".jpg"));
        assertEquals(120, BitmapFactory.decodeFile(edited.getPath()).getWidth());
    }

    @Test
    public void cancelledPickOrEditSaysThereIsNoPicture() throws Exception {
        Activity entry = AppStart.launch();
        entry.findViewById(R.id.editIv).performClick();
        // Cancelling the picture pick shows the no-picture toast.
        Host.answer(entry, Activity.RESULT_CANCELED, null);
        assertEquals(entry.getString(R.string.entry_not_get_picture), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        entry.findViewById(R.id.editIv).performClick();
        Host.answer(entry, Activity.RESULT_OK, new Intent().setData(Host.makePicture("edit.jpg", 40, 40)));
        // A successful pick followed by a cancelled editor must show the same toast.
        Host.answer(entry, Activity.RESULT_CANCELED, null);
        assertEquals(entry.getString(R.string.entry_not_get_picture), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(entry).getNextStartedActivity());
    }

    /** A picture saved as the filter screen saves it: a file under Pictures with its index row. */
    static Uri savedPicture() {
        // getPicturesDir and insertIntoMediaStore are the filter screen's own helpers, so the
        // saved file and its index row match what the app itself writes.
        File file = new File(FilterActivity.getPicturesDir(), "shared.jpg");
        return FilterActivity.insertIntoMediaStore(BitmapFactory.decodeResource(
                RuntimeEnvironment.getApplication().getResources(), R.drawable.btn_whiten), file, "shared",
                RuntimeEnvironment.getApplication());
    }

    @Test
    public void shareJobSendsThePictureToTheChosenApp() throws Exception {
        Uri picture = savedPicture();
        // filter_info carries group, class name and asset name; the share event later reports the
        // group from it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).setData(picture)
                .putExtra("filter_info", new String[]{"Film", "IntensityFilterConfig", "film_1.png"});
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // The screen shows the saved file's path.
        assertTrue(((TextView) activity.findViewById(R.id.savePathTv)).getText().toString().endsWith("Pictures/shared.jpg"));
        RecyclerView targets = (RecyclerView) activity.findViewById(R.id.shareRv);
        // The list offers one row for each share app the host registered.
        assertEquals(Host.SHARE_APPS.length, targets.getAdapter().getItemCount());
        targets.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // Row 0 must be the first known share app; the sent intent carries the picture as
        // EXTRA_STREAM and the app's share text.
        assertEquals("com.whatsapp", sent.getComponent().getPackageName());
        assertEquals(picture, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(activity.getString(R.string.share_content), sent.getStringExtra(Intent.EXTRA_TEXT));
        List<FlurryAgent.Event> events = FlurryAgent.getLoggedEvents();
        // Because filter_info was given, the event logged on share is Filter share, with the group
        // from the extra.
        assertEquals("Filter share", events.get(events.size() - 1).getName());
        assertEquals("Film", events.get(events.size() - 1).getParams().get("group"));
        // A RESULT_OK coming back from the target app shows the success toast.
        shadowOf(activity).receiveResult(sent, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareScreenErrorPaths() throws Exception {
        // An intent with no data makes the screen finish at once with the no-picture toast.
        ShareActivity empty = Robolectric.buildActivity(ShareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals(empty.getString(R.string.entry_not_get_picture), ShadowToast.getTextOfLatestToast());

        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).setData(savedPicture())).setup().get();
        // The app went away after the list was made: starting it fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).removeActivity(new ComponentName("com.whatsapp", "com.whatsapp.ShareActivity"));
        ((RecyclerView) activity.findViewById(R.id.shareRv)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The failed start shows the share-failed toast.
        assertEquals(activity.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
        List<FlurryAgent.Event> events = FlurryAgent.getLoggedEvents();
        // Without filter_info, the share event is logged under Adobe editor share.
        assertEquals("Adobe editor share", events.get(events.size() - 1).getName());
    }

    @Test
    public void filterThumbnailIsCroppedAgainAfterAResize() {
        // The view is used on its own, laid out and drawn by hand, with no activity.
        CornerImageView thumb = new CornerImageView(RuntimeEnvironment.getApplication());
        // A 2 by 1 picture, red on the left and blue on the right, lets a single pixel show where
        // the crop lies.
        thumb.setImageBitmap(Bitmap.createBitmap(new int[]{Color.RED, Color.BLUE}, 2, 1, Bitmap.Config.ARGB_8888));
        Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        thumb.layout(0, 0, 100, 100);
        thumb.draw(new Canvas(screen));
        // The second layout halves the size, so the view must work out its crop again for the new
        // bounds instead of reusing the one from 100 px.
        thumb.layout(0, 0, 50, 50);
        thumb.draw(new Canvas(screen));
        // The right half of the new 50 px square shows the blue half of the picture.
        assertEquals(Color.BLUE, screen.getPixel(40, 25));
    }

    @Test
    public void knownShareAppsComeFirstInTheirOrder() throws Exception {
        // Two more share apps are registered, each with an ACTION_SEND image filter.
        for (String pkg : new String[]{"com.facebook.katana", "com.instagram.android"}) {
            ComponentName share = new ComponentName(pkg, pkg + ".Share");
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("image/*");
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(share);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(share, filter);
        }
        // The expected order is built from the package manager's own results, so it does not
        // depend on how the test registers apps.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(send, 0);
        List<String> known = new ArrayList<>();
        List<String> others = new ArrayList<>();
        for (ResolveInfo info : found) {
            String pkg = info.activityInfo.packageName;
            (pkg.equals("com.whatsapp") || pkg.equals("com.instagram.android") ? known : others).add(pkg);
        }
        // Expected order: the two known packages first, then the rest, each group in query order.
        known.addAll(others);
        List<String> listed = new ArrayList<>();
        // ShareTargetFinder runs its own query over the same package manager, so the two lists can
        // be compared entry by entry.
        for (ResolveInfo info : new ShareTargetFinder(RuntimeEnvironment.getApplication()).queryTargets()) {
            listed.add(info.activityInfo.packageName);
        }
        // "facebook" matches a whole name only, so com.facebook.katana stays with the others.
        assertEquals(5, listed.size());
        assertEquals(known, listed);
    }
}
