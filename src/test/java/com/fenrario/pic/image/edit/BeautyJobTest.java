/*
 * Robolectric tests of the beauty editing screen, reached from the entry screen's beauty button
 * with a generated W by H face picture. setUp launches the entry activity, answers its picture
 * pick, follows to the editing activity and waits for it to settle, so every test starts with the
 * picture loaded in the MatrixImageView. The helpers drive the screen as a user would: pick taps a
 * tool in the tool bar, slide and click work the option panel, and touch and pinch send gestures
 * mapped through the view's image matrix. change waits until the view holds a new bitmap, and the
 * pixel helpers compare pictures to check where and how each tool changed them.
 */
package com.fenrario.pic.image.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.example.zb.myapplication.MainActivity2;
import com.example.zb.myapplication.ui.view.MatrixImageView;
import com.fenrario.pic.image.edit.page.share.ShareActivity;
import com.flurry.android.FlurryAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import host.AppStart;
import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyJobTest {
    /**
     * The generated picture's size; countRed and changed scan exactly this area, so they assume
     * the view's bitmap keeps it.
     */
    static final int W = 200;
    static final int H = 240;

    MainActivity2 activity;
    MatrixImageView imageView;

    @Before
    public void setUp() throws Exception {
        Host.install(true);
        Activity entry = AppStart.launch();
        entry.findViewById(R.id.beautyIv).performClick();
        Host.answer(entry, Activity.RESULT_OK, new Intent().setData(Host.makePicture("face.jpg", W, H)));
        // follow returns the activity the entry screen started next, here the beauty editor.
        activity = (MainActivity2) Host.follow(entry);
        // Lets pending work finish so that the picture is in the view before it is looked up.
        Host.idle();
        imageView = (MatrixImageView) activity.findViewById(R.id.beauty_image);
    }

    @After
    public void tearDown() {
        TestApp.reset();
    }

    Bitmap picture() {
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    /** Picks the tool at the position in the tool bar. */
    void pick(int position) {
        RecyclerView tools = (RecyclerView) activity.findViewById(R.id.main_tool);
        // Scrolling first makes the row for the position get laid out, since
        // findViewHolderForAdapterPosition returns null for rows that are not.
        tools.scrollToPosition(position);
        Host.idle();
        tools.findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.idle();
    }

    /** Runs the action, then waits until the picture in the view has been replaced. */
    Bitmap change(Runnable action) throws Exception {
        final Bitmap before = picture();
        action.run();
        // Completion is detected by reference: the wait ends when the drawable holds a different
        // Bitmap object.
        Host.waitFor(() -> picture() != before);
        assertNotEquals(before, picture());
        return before;
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Touches the picture at image coordinates: a tap, or a drag to the second point. */
    void touch(float x, float y, float toX, float toY) {
        float[] points = {x, y, toX, toY};
        // Picture coordinates are mapped through the current image matrix to view coordinates, so
        // the touch lands on the same picture pixel at any zoom or pan.
        imageView.getImageMatrix().mapPoints(points);
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp; a tap is a drag whose end equals its start.
        imageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        imageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, points[2], points[3], 0));
        imageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, points[2], points[3], 0));
    }

    /** Pinches about the view's centre, the fingers on one row going from d[0] to d[1] apart. */
    void pinch(float... d) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long t = SystemClock.uptimeMillis();
        for (int a = 0; a < 4; a++) {
            for (int i = 0; i < 2; i++) {
                ids[i].id = i;
                // For pointer i, (2i - 1) is -1 or +1, placing the fingers d/2 left and right of
                // centre, and a / 2 picks d[0] for the two downs and d[1] for MOVE and UP. With d
                // = 100, 200 on a view 400 wide, the fingers start at 150 and 250 and move to 100
                // and 300.
                at[i].x = imageView.getWidth() / 2f + (2 * i - 1) * d[a / 2] / 2;
                at[i].y = imageView.getHeight() / 2f;
            }
            imageView.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[a], 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    void slide(int seekBarId, int progress) {
        // ProgressBar's setProgressInternal takes the progress, a fromUser flag, set true so the
        // screen's listener treats the change as a user drag, and an animate flag, turned off.
        ReflectionHelpers.callInstanceMethod(activity.findViewById(seekBarId), "setProgressInternal",
                ClassParameter.from(int.class, progress), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
    }

    static int countRed(Bitmap b) {
        int count = 0;
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                int c = b.getPixel(x, y);
                // A pixel counts as red when its red channel is over 150 and its green channel
                // under 90; the red-eye and dot checks rely on this test.
                count += Color.red(c) > 150 && Color.green(c) < 90 ? 1 : 0;
            }
        }
        return count;
    }

    /** The bounds of the pixels that differ. */
    static Rect changed(Bitmap a, Bitmap b) {
        Rect bounds = new Rect();
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // union grows the rectangle by the 1 by 1 cell of each differing pixel, so right
                // and bottom are exclusive; with no difference the rectangle stays empty.
                if (a.getPixel(x, y) != b.getPixel(x, y)) bounds.union(x, y, x + 1, y + 1);
            }
        }
        return bounds;
    }

    static int brightness(int c) {
        // The sum of the three channels, from 0 to 765, used to compare lightness before and after
        // a tool.
        return Color.red(c) + Color.green(c) + Color.blue(c);
    }

    @Test
    public void eachToolChangesThePictureAndSaveOpensShare() throws Exception {
        // Each tool use below logs one event, counted from this mark after all eight tools.
        int events = FlurryAgent.getLoggedEvents().size();
        pick(0); // smooth face: the GPU stand-in hands the picture back as it was
        Bitmap before = change(() -> slide(R.id.auto_seek_bar, 80));
        assertEquals(before.getPixel(100, 70), picture().getPixel(100, 70));

        pick(1); // whiten face
        before = change(() -> slide(R.id.auto_seek_bar, 100));
        // Whitening must raise the sampled face pixel's brightness by more than 20, while the
        // corner pixel at (5, 5) stays as it was.
        assertTrue(brightness(picture().getPixel(100, 70)) > brightness(before.getPixel(100, 70)) + 20);
        assertEquals(before.getPixel(5, 5), picture().getPixel(5, 5));

        pick(2); // thin face: drag the cheek edge inward
        // The drag from x 42 to x 62 on row 120 pulls the cheek edge inward, so the pixel at x 44
        // must change.
        before = change(() -> touch(42, 120, 62, 120));
        assertNotEquals(before.getPixel(44, 120), picture().getPixel(44, 120));

        pick(3); // remove red eye
        int red = countRed(picture());
        change(() -> click(R.id.main_tool_auto_btn));
        // Red-eye removal must leave fewer than a tenth of the red pixels counted before.
        assertTrue(countRed(picture()) < red / 10);

        pick(4); // whiten teeth: skin, eyes and background stay
        before = change(() -> click(R.id.main_tool_auto_btn));
        assertTrue(Color.blue(picture().getPixel(100, 180)) > Color.blue(before.getPixel(100, 180)) + 20);
        // The changed pixels must span exactly x 84 to 115 and y 173 to 186, since the bounds'
        // right and bottom are exclusive.
        assertEquals(new Rect(84, 173, 116, 187), changed(before, picture()));

        pick(5); // remove mole: eyes, teeth and the face outline stay
        before = change(() -> click(R.id.main_tool_auto_btn));
        assertTrue(brightness(picture().getPixel(120, 156)) > brightness(before.getPixel(120, 156)) + 100);
        // Only the 4 by 4 block from (118, 154) to (121, 157) may change.
        assertEquals(new Rect(118, 154, 122, 158), changed(before, picture()));

        touch(100, 120, 100, 110); // a pan with the option panel shown keeps the whole picture in view
        RectF shown = new RectF(0, 0, W, H);
        imageView.getImageMatrix().mapRect(shown);
        // The mapped picture rectangle must lie inside the view's bounds.
        assertTrue(shown.toString(), new RectF(0, 0, imageView.getWidth(), imageView.getHeight()).contains(shown));

        pick(6); // enlarge eyes, on a red dot drawn for it
        // A mutable copy gets a 6 by 6 red dot over x and y 60 to 65, which is 36 red pixels; it
        // goes into both the view and the activity's bitmap field so that the tool works on the
        // dotted picture.
        Bitmap dotted = picture().copy(Bitmap.Config.ARGB_8888, true);
        for (int y = 60; y < 66; y++) {
            for (int x = 60; x < 66; x++) {
                dotted.setPixel(x, y, Color.RED);
            }
        }
        imageView.setImageBitmap(dotted);
        ReflectionHelpers.setField(activity, "bitmap", dotted);
        change(() -> touch(63, 63, 63, 63));
        int enlarged = countRed(picture());
        // Enlarging around the dot's centre must spread red over more than the 36 pixels drawn.
        assertTrue(enlarged > 36);

        pick(7); // shrink nose, on the same dot
        change(() -> touch(63, 63, 63, 63));
        // Shrinking on the same spot must bring the red count below the enlarged one.
        assertTrue(countRed(picture()) < enlarged);

        assertEquals(8, FlurryAgent.getLoggedEvents().size() - events);
        // The eighth event, index 7 past the mark, belongs to the last tool and carries that
        // tool's name from its string resource.
        assertEquals(activity.getString(R.string.shrink_nose),
                FlurryAgent.getLoggedEvents().get(events + 7).getParams().get("name"));

        click(R.id.beauty_save);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share intent's data must open as readable content holding at least one byte.
        assertTrue(activity.getContentResolver().openInputStream(share.getData()).read() >= 0);
    }

    /** Where the picture is in the view. */
    RectF shown() {
        RectF shown = new RectF(0, 0, W, H);
        imageView.getImageMatrix().mapRect(shown);
        return shown;
    }

    @Test
    public void pinchAndPanAtTheLimitsKeepThePictureOverTheView() {
        // The view is inset by one pixel on each side to allow for rounding at its edges.
        RectF view = new RectF(1, 1, imageView.getWidth() - 1, imageView.getHeight() - 1);
        pinch(100, 200); // zoom in twice
        touch(0, 0, W / 2f, H / 2f); // pan to the top left limit
        pinch(200, 160);
        // The second pinch scales the zoom by 160/200, from 2 to 1.6 times the start; the picture
        // must still cover the inset view.
        assertTrue(shown().toString(), shown().contains(view));
        touch(W, H, 0, 0); // pan to the bottom right limit
        // A drag across the whole picture pushes against the opposite limit, and the picture must
        // still cover the view.
        assertTrue(shown().toString(), shown().contains(view));
    }

    @Test
    public void manualBrushChangesOnlyTheTouchedCircle() throws Exception {
        pick(1);
        click(R.id.main_tool_manual_btn);
        Bitmap before = change(() -> touch(100, 70, 100, 70));
        // The brush radius is in view pixels; dividing by how far the matrix scales a length of 1
        // converts it to picture pixels.
        double radius = imageView.getRadius() / imageView.getImageMatrix().mapRadius(1);
        assertTrue(brightness(picture().getPixel(100, 70)) > brightness(before.getPixel(100, 70)) + 20);
        // A pixel 3 past the radius on the same row must be untouched, showing that the brush did
        // not reach beyond its circle.
        int outside = (int) (100 + radius + 3);
        assertEquals(before.getPixel(outside, 70), picture().getPixel(outside, 70));
    }
}
