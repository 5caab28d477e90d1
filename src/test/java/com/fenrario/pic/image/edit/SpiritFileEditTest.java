/*
 * Drives the spirit file screen and the image editor through Robolectric on the fake host.
 * indexPictures makes pictures and enters them in the media index, the file screen reads them from
 * there, and tapping a row opens the editor on that picture's path. The editor tests set a face on
 * the fake detector, choose a sticker and a filter with tap, save, and check the saved JPEG
 * against FilterConfig's placement. The last two tests pin down how the file screen loads in
 * batches and how it handles an empty index.
 */
package com.fenrario.pic.image.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.zb.detector.DetectedFace;
import com.zb.model.render.FilterConfig;
import com.zb.model.repository.ModelRepository;
import com.zb.spiritface.edit.ImageEditorActivity;
import com.zb.spiritface.edit.LandmarkView;
import com.zb.spiritface.file.FileItem;
import com.zb.spiritface.file.SelectFileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import host.Host;
import host.ShadowHostFaceDetector;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

/** The spirit file screen and editor, started by the host, then the rule of the file screen's batches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpiritFileEditTest {

    @Before
    public void setUp() {
        Host.install(true);
        ShadowHostFaceDetector.setFace(0, 0, 0);
    }

    @After
    public void tearDown() {
        TestApp.reset();
    }

    /** Pictures made for the run, in the picture index; the last is the newest. Returns their paths. */
    static List<String> indexPictures(int count) throws Exception {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String path = Host.makePicture("index" + i + ".jpg", 64, 48).getPath();
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, path);
            // DATE_TAKEN rises one second per picture, so each picture is newer than every earlier
            // one; with three pictures, paths[2] is the newest.
            row.put(MediaStore.Images.Media.DATE_TAKEN, 1_600_000_000_000L + i * 1000L);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            paths.add(path);
        }
        return paths;
    }

    /** Starts the file screen as the system does; the observer sees the list from creation on. */
    static SelectFileActivity startFileScreen(RecyclerView.AdapterDataObserver observer) {
        ActivityController<SelectFileActivity> controller = Robolectric.buildActivity(SelectFileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectFileActivity.class)).create();
        // Registering between create and start, rather than after setup, lets the observer count
        // the first batch too.
        if (observer != null) {
            ((RecyclerView) controller.get().findViewById(R.id.image_list)).getAdapter().registerAdapterDataObserver(observer);
        }
        // Runs the remaining lifecycle steps that setup would have run.
        return controller.start().postCreate(null).resume().visible().get();
    }

    static ImageEditorActivity startEditor(String path) throws Exception {
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageEditorActivity.class).putExtra("image_path", path)).setup().get();
        // The editor loads the picture and looks for its face in the background, and hides the
        // progress container when that work ends.
        Host.waitFor(() -> !editor.findViewById(R.id.progress_bar_container).isShown());
        return editor;
    }

    static void tap(RecyclerView list, int position) {
        // Scrolling and idling first make the list bind a holder for the position; idling after
        // the click lets the choice's posted effects land.
        list.scrollToPosition(position);
        Host.idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.idle();
    }

    @Test
    public void fileScreenListsPicturesAndOpensTheEditorOnATap() throws Exception {
        List<String> paths = indexPictures(3);
        SelectFileActivity activity = startFileScreen(null);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.image_list);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertFalse(activity.findViewById(R.id.progress_bar_container).isShown());
        assertEquals(3, list.getAdapter().getItemCount());
        assertNotNull(((ImageView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.file_image)).getDrawable());
        tap(list, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEditorActivity.class.getName(), started.getComponent().getClassName());
        // Rows are newest first, so position 0 opens paths[2], the last picture made.
        assertEquals(paths.get(2), started.getStringExtra("image_path"));
    }

    @Test
    public void editorPutsTheChosenStickerAndFilterOnTheFaceAndSaves() throws Exception {
        // On the 600 x 800 picture this is a face at (300, 400) with eyes 0.2 x 600 = 120 apart,
        // the DetectedFace the pixel check rebuilds below.
        ShadowHostFaceDetector.setFace(0.5f, 0.5f, 0.2f);
        String path = Host.makePicture("face.jpg", 600, 800).getPath();
        ImageEditorActivity editor = startEditor(path);
        RecyclerView spirits = (RecyclerView) editor.findViewById(R.id.spirit_select_list);
        RecyclerView filters = (RecyclerView) editor.findViewById(R.id.filter_select_list);
        Host.waitFor(() -> spirits.getAdapter().getItemCount() > 0 && filters.getAdapter().getItemCount() > 0);
        assertEquals(3, spirits.getAdapter().getItemCount());
        assertEquals(4, filters.getAdapter().getItemCount());

        tap(spirits, 1);
        // Faces going away, as for a picture without one, redraw the landmarks so the stickers go.
        LandmarkView landmarks = (LandmarkView) editor.findViewById(R.id.landmark_view);
        // Clearing the flag first means the check sees only the invalidation that setFaces causes.
        shadowOf(landmarks).clearWasInvalidated();
        landmarks.setFaces(new DetectedFace[0], ModelRepository.getInstance(editor).loadConfig(2), 600, 800);
        assertTrue(shadowOf(landmarks).wasInvalidated());
        editor.findViewById(R.id.select_filter_button).performClick();
        tap(filters, 1);
        GPUImageView preview = (GPUImageView) editor.findViewById(R.id.gpu_image_view);
        // Filter position 1 is expected to set a lookup filter, and it is applied asynchronously,
        // hence the wait.
        Host.waitFor(() -> preview.getFilter() instanceof GPUImageLookupFilter);
        assertTrue(preview.getFilter() instanceof GPUImageLookupFilter);
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        editor.findViewById(R.id.save_button).performClick();
        // Saving ends with a toast; after it, the progress must be hidden and Pictures must hold
        // exactly one SpiritFace_*.jpg at the source's 600 px width.
        Host.waitFor(() -> editor.getString(R.string.picture_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(editor.getString(R.string.picture_saved), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.findViewById(R.id.progress_bar_container).isShown());
        File[] saved = dir.listFiles((d, name) -> name.startsWith("SpiritFace_") && name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(600, picture.getWidth());

        // An opaque pixel of sticker 2, where FilterConfig places it for the face, keeps its colour.
        Bitmap sticker = BitmapFactory.decodeStream(editor.getAssets().open("spirit/2/sticker.png"));
        FilterConfig config = ModelRepository.getInstance(editor).loadConfig(2);
        // With 120 between the eyes the sticker is 2.5 x 120 = 300 wide, spanning 150..450 around
        // x 300, and ends 60 above y 400.
        config.setFace(new DetectedFace(300, 400, 120), 600, 800);
        RectF place = config.getPlacement();
        int sx = 0, sy = 0;
        // Scans row by row for the first sticker pixel whose neighbours two steps up-left and
        // down-right are both opaque, keeping the sample off the transparent edge where scaling
        // blends colours.
        search:
        for (sy = 2; sy < sticker.getHeight() - 2; sy++) {
            for (sx = 2; sx < sticker.getWidth() - 2; sx++) {
                // ANDing two ARGB ints leaves alpha 255 only where both alphas are 255; the
                // labelled break leaves both loops at once.
                if (Color.alpha(sticker.getPixel(sx - 2, sy - 2) & sticker.getPixel(sx + 2, sy + 2)) == 255) break search;
            }
        }
        // If no such pixel exists, sy ends at height - 2 and this assertion fails.
        assertTrue(sy < sticker.getHeight() - 2);
        int expected = sticker.getPixel(sx, sy);
        // Maps the pixel's centre into the placement box: were the sticker 100 px wide, sx = 10
        // would land at 150 + 10.5 x 300 / 100 = 181.5, truncated to 181.
        int actual = picture.getPixel((int) (place.left + (sx + 0.5f) * place.width() / sticker.getWidth()),
                (int) (place.top + (sy + 0.5f) * place.height() / sticker.getHeight()));
        // Each channel may differ by up to 40 to allow for JPEG loss and scaling.
        assertEquals(Color.red(expected), Color.red(actual), 40);
        assertEquals(Color.green(expected), Color.green(actual), 40);
        assertEquals(Color.blue(expected), Color.blue(actual), 40);
    }

    @Test
    public void editorSaysThereIsNoFace() throws Exception {
        // With setUp's face of zeros, the editor is expected to report that the picture has no
        // face.
        ImageEditorActivity editor = startEditor(Host.makePicture("noface.jpg", 600, 800).getPath());
        assertEquals(editor.getString(R.string.no_face_in_picture), ShadowToast.getTextOfLatestToast());
    }

    // Rule: the file screen's batches.

    @Test
    public void picturesArriveInBatchesOfTwentyFourNewestFirst() throws Exception {
        // Thirty pictures make one full batch of 24 and a remainder of 6.
        List<String> paths = indexPictures(30);
        List<int[]> inserted = new ArrayList<>();
        SelectFileActivity activity = startFileScreen(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(new int[]{start, count});
            }
        });
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.image_list);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 30);
        // Two insertion notices, starting at 0 and at 24, show the list grows a batch at a time
        // rather than a row at a time.
        assertEquals(2, inserted.size());
        assertEquals("0+24", inserted.get(0)[0] + "+" + inserted.get(0)[1]);
        assertEquals("24+6", inserted.get(1)[0] + "+" + inserted.get(1)[1]);
        // The private items list, read by name, holds the paths newest first, so item i is
        // paths[29 - i].
        List<FileItem> items = ReflectionHelpers.getField(activity, "items");
        for (int i = 0; i < 30; i++) {
            assertEquals(paths.get(29 - i), items.get(i).getPath());
        }
    }

    @Test
    public void noPicturesHidesTheProgress() throws Exception {
        // Even with no rows in the index, the progress must hide and the list must stay empty.
        SelectFileActivity activity = startFileScreen(null);
        View progress = activity.findViewById(R.id.progress_bar_container);
        Host.waitFor(() -> !progress.isShown());
        assertFalse(progress.isShown());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.image_list)).getAdapter().getItemCount());
    }
}
