/*
 * Drives the filter screen end to end under Robolectric with native graphics. Each UI test first
 * calls openFilterScreen, which sets the shared activity and list fields. It then taps rows
 * through tap, which needs those fields set first, and checks list sizes, the intensity panel,
 * dialogs, toasts and the share intent. Private members of FilterActivity and Previewer are
 * reached through ReflectionHelpers, and ImageSaver is exercised directly. Each test starts with
 * Host.install(true) and ends with TestApp.reset.
 */
package com.fenrario.pic.image.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrario.pic.image.edit.page.filter.FilterActivity;
import com.fenrario.pic.image.edit.page.filter.Previewer;
import com.fenrario.pic.image.edit.page.share.ShareActivity;
import com.fenrario.pic.image.edit.storage.ImageSaver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;

import host.AppStart;
import host.Host;
import host.HostMediaStore;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterJobTest {

    /**
     * Null until openFilterScreen runs; tap and decodeSize both depend on it.
     */
    FilterActivity activity;
    RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Host.install(true);
    }

    @After
    public void tearDown() {
        TestApp.reset();
    }

    /** Entry screen's filter button, the picker's answer, the ad step, then the filter screen with its categories. */
    void openFilterScreen() throws Exception {
        Activity entry = AppStart.launch();
        entry.findViewById(R.id.filterIv).performClick();
        Uri picture = Host.makePicture("filter.jpg", 301, 401);
        Intent picker = Host.answer(entry, Activity.RESULT_OK, new Intent().setData(picture));
        // The intent answered by Host.answer must be a GET_CONTENT request, so the filter button
        // is shown to open a content picker.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        activity = (FilterActivity) Host.follow(entry);
        // The test runner does not give the shown screen window focus, so it is given by hand.
        activity.onWindowFocusChanged(true);
        list = (RecyclerView) activity.findViewById(R.id.singleFilterRv);
        // The list fills asynchronously, so waitFor polls until all 18 collapsed category rows are
        // there.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 18);
    }

    void tap(int position) throws Exception {
        // A row that is not laid out has no view holder, so findViewHolderForAdapterPosition would
        // return null. Scrolling and idling first make sure position has a view.
        list.scrollToPosition(position);
        Host.idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.idle();
    }

    @Test
    public void filterJobSavesTheFilteredPictureAndOpensShare() throws Exception {
        openFilterScreen();
        int categories = list.getAdapter().getItemCount();
        tap(0);
        Host.waitFor(() -> list.getAdapter().getItemCount() > categories);
        // Expanding category 0 adds its three filters below it, so 18 rows become 21.
        assertEquals(categories + 3, list.getAdapter().getItemCount());
        // Position 1 is the first filter inside the expanded category 0.
        tap(1);
        activity.findViewById(R.id.shareIv).performClick();
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Japanese", share.getStringArrayExtra("filter_info")[0]);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the saved picture's size is read and no pixels are
        // allocated.
        BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(share.getData()), null, size);
        // The source picture was 301 x 401, yet the saved one must be 300 x 400.
        assertEquals(300, size.outWidth);
        assertEquals(400, size.outHeight);
    }

    @Test
    public void categoryTapsExpandAndCollapseAndRetapOpensIntensity() throws Exception {
        openFilterScreen();
        tap(0);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 21);
        // Tapping the open category collapses it back to 18 rows, and tapping it again expands it
        // to 21.
        tap(0);
        assertEquals(18, list.getAdapter().getItemCount());
        tap(0);
        assertEquals(21, list.getAdapter().getItemCount());

        View panel = activity.findViewById(R.id.adjustLl);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBar);
        // The first tap on a filter only selects it. A second tap on the same filter opens the
        // intensity panel, starting at 100.
        tap(1);
        assertFalse(panel.isShown());
        tap(1);
        assertTrue(panel.isShown());
        assertEquals(100, seekBar.getProgress());
        seekBar.setProgress(60);
        // progressTv follows the seek bar, so 60 shows as "60".
        assertEquals("60", ((TextView) activity.findViewById(R.id.progressTv)).getText().toString());
        panel.findViewById(R.id.backIv).performClick();
        assertFalse(panel.isShown());
        // Reopening the same filter keeps its intensity at 60.
        tap(1);
        assertEquals(60, seekBar.getProgress());

        // Leaving a filter puts its intensity back to full.
        panel.findViewById(R.id.backIv).performClick();
        // Tapping 2 and then 1 switches away from the filter and back. The next tap opens the
        // panel, now at 100.
        tap(2);
        tap(1);
        tap(1);
        assertEquals(100, seekBar.getProgress());

        // A picture of another size keeps the chosen filter on the new surface.
        Previewer previewer = ReflectionHelpers.getField(activity, "previewer");
        // 200 x 100 differs from the 300 x 400 picture, so the preview surface changes size.
        previewer.setBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // Previewer's own gpuFilter must be the very object held as filter by its gpuImage.
        assertSame(ReflectionHelpers.getField(previewer, "gpuFilter"),
                ReflectionHelpers.getField(ReflectionHelpers.getField(previewer, "gpuImage"), "filter"));

        // Another category while this one is open: the rows drawn before its children load show
        // no recycled thumbnail.
        panel.findViewById(R.id.backIv).performClick();
        // Opens category 4 while category 0 is still expanded.
        list.scrollToPosition(4);
        Host.idle();
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        // Measuring and laying out at the current size and then drawing into an offscreen bitmap
        // binds and renders the new rows at once. The test only requires this draw to complete.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void shareAsksForAFilterAndBackAsksOnlyAfterAChange() throws Exception {
        openFilterScreen();
        activity.findViewById(R.id.shareIv).performClick();
        // Sharing with no filter applied gives only a toast.
        assertEquals(activity.getString(R.string.filter_ask_apply_filter), ShadowToast.getTextOfLatestToast());

        tap(0);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 21);
        tap(1);
        activity.onBackPressed();
        // Back after a filter was applied shows a confirm dialog. The negative button keeps the
        // screen open, and the positive one finishes it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // The toolbar's backIv asks the same question as the system back.
        activity.findViewById(R.id.backIv).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithNoChangeLeavesAtOnce() throws Exception {
        openFilterScreen();
        activity.onBackPressed();
        // getLatestDialog is null because no dialog was created at any point in this test.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void decodeSizeKeepsFullSizeWhenItFitsElseScalesBothSides() throws Exception {
        openFilterScreen();
        // 300 x 200 fits, so both sides come back unchanged.
        int[] small = decodeSize(Host.makePicture("small.jpg", 300, 200));
        assertEquals(300, small[0]);
        assertEquals(200, small[1]);
        // A PNG whose header says 20000 x 10000: 800 MB, more than a quarter of the 3 GB heap.
        int[] huge = decodeSize(pngHeader(20000, 10000));
        // The width shrinks but stays positive, and the 2:1 aspect ratio is kept within 0.01.
        assertTrue(huge[0] < 20000 && huge[0] > 0);
        assertEquals(2.0, huge[0] / (double) huge[1], 0.01);
        // A URI that cannot be opened yields null rather than a size.
        assertNull(decodeSize(Uri.fromFile(new File("/nonexistent.png"))));
    }

    @Test
    public void saveOfAPictureNoLongerReadableReportsFailure() throws Exception {
        openFilterScreen();
        tap(0);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 21);
        tap(1);
        // First the picture no longer decodes, then it is gone.
        File picture = new File(activity.getIntent().getData().getPath());
        // Opening a FileOutputStream truncates the file to zero bytes. In the first round the file
        // exists but holds no picture; after delete, the second round finds no file at all.
        new FileOutputStream(picture).close();
        for (int i = 1; i <= 2; i++) {
            activity.findViewById(R.id.shareIv).performClick();
            // The lambda needs an effectively final copy of i. The toast count must reach 1 and
            // then 2.
            int shown = i;
            Host.waitFor(() -> ShadowToast.shownToastCount() == shown);
            assertEquals(activity.getString(R.string.share_save_failed), ShadowToast.getTextOfLatestToast());
            picture.delete();
        }
    }

    /**
     * Answers every query with a null cursor. It is registered under the "media" authority further
     * down.
     */
    public static class NoCursorMediaStore extends HostMediaStore {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }
    }

    @Test
    public void imageSaverReportsOnlyAWrittenPicture() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Pictures is a file, not a folder, so no picture can be written in it.
        File pictures = new ImageSaver(app).getPicturesDirectory();
        // Swaps the pictures directory for an empty regular file of the same name.
        assertTrue(pictures.delete() && pictures.createNewFile());
        assertFalse(new ImageSaver(app).save(bitmap).isSaved());
        assertTrue(pictures.delete());
        // A full storage takes none of the picture.
        File full = new File("/dev/full");
        // On Linux, writes to /dev/full fail for lack of space. Both insertIntoMediaStore variants
        // must then return null.
        assertNull(new ImageSaver(app).insertIntoMediaStore(bitmap, full, "full", app));
        assertNull(FilterActivity.insertIntoMediaStore(bitmap, full, "full", app));
        // The picture index may answer a query with no cursor.
        Robolectric.setupContentProvider(NoCursorMediaStore.class, "media");
        // Even when the picture index's query returns no cursor, the save counts as done and
        // yields a URI.
        ImageSaver saver = new ImageSaver(app).save(bitmap);
        assertTrue(saver.isSaved());
        assertNotNull(saver.getSavedUri());
    }

    int[] decodeSize(Uri uri) {
        // Calls the private static calculateDecodeSize. It returns {width, height}, or null when
        // the picture cannot be read.
        return ReflectionHelpers.callStaticMethod(FilterActivity.class, "calculateDecodeSize",
                ReflectionHelpers.ClassParameter.from(Context.class, activity),
                ReflectionHelpers.ClassParameter.from(Uri.class, uri));
    }

    static Uri pngHeader(int width, int height) throws Exception {
        // The IHDR body is 17 bytes: the 4-byte type, 4-byte width and height, then bit depth 8,
        // colour type 6 (RGBA), and compression, filter and interlace all 0.
        ByteBuffer ihdr = ByteBuffer.allocate(17).put("IHDR".getBytes()).putInt(width).putInt(height)
                .put((byte) 8).put((byte) 6).put((byte) 0).put((byte) 0).put((byte) 0);
        // Per the PNG standard, a chunk's CRC covers its type and data but not its length.
        CRC32 crc = new CRC32();
        crc.update(ihdr.array());
        File file = File.createTempFile("huge", ".png");
        FileOutputStream out = new FileOutputStream(file);
        // The eight-byte PNG signature is followed by IHDR's length field, 13.
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13});
        out.write(ihdr.array());
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
        crc.reset();
        crc.update("IDAT".getBytes());
        // This IDAT chunk has length 0, and its CRC covers only the type. The file therefore
        // carries no pixel data, and only the size in its header can be read.
        out.write(ByteBuffer.allocate(12).putInt(0).put("IDAT".getBytes()).putInt((int) crc.getValue()).array());
        out.close();
        return Uri.fromFile(file);
    }
}
