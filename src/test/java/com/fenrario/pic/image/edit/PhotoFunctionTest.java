package com.fenrario.pic.image.edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.example.zb.myapplication.PhotoFunctionUtility;

import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The beauty tools' native library (src/main/c/photofunction.c) on small pictures. Same runner and
 * graphics mode as the other tests, so the library is bound in their sandbox's class loader.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFunctionTest {
    private static final int W = 20, H = 20;
    private static final int SKIN = rgb(200, 150, 120), BLACK = rgb(0, 0, 0);

    @BeforeClass
    public static void loadLibrary() {
        System.loadLibrary("photofunction");
    }

    @After
    public void tearDown() {
        PhotoFunctionUtility.clean();
        TestApp.reset();
    }

    @Test
    public void colourToolsChangeOnlyTheirPixels() {
        // skin (also half transparent) takes the log curve per channel; blue is no skin
        int[] in = fill(SKIN);
        in[1] = 0x80000000 | (SKIN & 0xffffff);
        in[2] = rgb(30, 60, 200);
        int[] copy = in.clone();
        int[] out = PhotoFunctionUtility.skinWhiten(in, W, H);
        assertArrayEquals(copy, in);
        assertNotSame(in, out);
        int skin = rgb(lighten(200), lighten(150), lighten(120));
        assertEquals(rgb(219, 181, 154), skin); // v -> 255 ln(1 + 2v/255) / ln 3, rounded
        assertEquals(skin, out[0]);
        assertEquals(0x80000000 | (skin & 0xffffff), out[1]);
        assertEquals(in[2], out[2]);

        // teeth: pale yellow gets half the saturation and 30% more of the way to full value;
        // grey, dark yellow and skin stay
        in = fill(rgb(240, 220, 160));
        in[1] = rgb(200, 200, 200);
        in[2] = rgb(100, 90, 60);
        in[3] = rgb(230, 190, 160);
        copy = in.clone();
        out = PhotoFunctionUtility.getTeethWhiten(in, W, H);
        assertArrayEquals(copy, in);
        assertEquals(rgb(245, 234, 204), out[0]); // s 80/240 -> 41/245, v 240 -> 245
        assertEquals(in[1], out[1]);
        assertEquals(in[2], out[2]);
        assertEquals(in[3], out[3]);

        // mole: a dark 2x2 spot (one pixel half transparent) takes the colour of its neighbours
        in = fill(SKIN);
        int[] mole = {10 * W + 10, 10 * W + 11, 11 * W + 10, 11 * W + 11};
        for (int i : mole) in[i] = rgb(60, 40, 30);
        in[mole[0]] = 0x40000000 | (in[mole[0]] & 0xffffff);
        copy = in.clone();
        out = PhotoFunctionUtility.removeMole(in, W, H);
        assertArrayEquals(copy, in);
        int[] expected = fill(SKIN);
        expected[mole[0]] = 0x40000000 | (SKIN & 0xffffff);
        assertArrayEquals(expected, out);
        int[] uniform = fill(SKIN);
        out = PhotoFunctionUtility.removeMole(uniform, W, H);
        assertNotSame(uniform, out);
        assertArrayEquals(fill(SKIN), out);

        // red eye: only inside the two rectangles (corners in any order), only where red dominates
        int red = rgb(200, 40, 30), fixed = rgb(35, 40, 30);
        in = fill(red);
        in[3 * W + 3] = rgb(200, 150, 30); // red does not dominate
        copy = in.clone();
        out = PhotoFunctionUtility.removeRedEye(in, W, H, 2, 2, 5, 5, 15, 15, 12, 12);
        assertArrayEquals(copy, in);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                boolean inRect = x >= 2 && x <= 5 && y >= 2 && y <= 5 || x >= 12 && x <= 15 && y >= 12 && y <= 15;
                int want = x == 3 && y == 3 ? in[y * W + x] : inRect ? fixed : red;
                assertEquals("(" + x + "," + y + ")", want, out[y * W + x]);
            }
        }
    }

    @Test
    public void warpsMoveContentAroundTheirPointsFromTheBase() {
        int[] dot = background();
        square(dot, 10, 10, 2, BLACK); // 5x5 black dot at (10,10)
        int[] copy = dot.clone();
        int[] cx = {10}, cy = {10};
        int size = 9;
        PhotoFunctionUtility.setWarpBase(dot, W, H);

        int[] enlarged = PhotoFunctionUtility.enlargeAt(dot, cx, cy, size);
        int[] shrunk = PhotoFunctionUtility.shrinkAt(dot, cx, cy, size);
        assertArrayEquals(copy, dot);
        assertTrue(ink(enlarged) > ink(dot));
        assertTrue(ink(shrunk) < ink(dot));
        assertEquals(BLACK, enlarged[10 * W + 10]);
        assertSameOutside(dot, enlarged, size);
        assertSameOutside(dot, shrunk, size);
        for (int c : enlarged) assertEquals(0xff, c >>> 24);

        // translate: a thin bar across the pull at its start moves toward the end (down), not sideways
        int[] bar = background();
        for (int x = 8; x <= 12; x++) bar[10 * W + x] = BLACK;
        int[] barCopy = bar.clone();
        int[] moved = PhotoFunctionUtility.translate(bar, cx, cy, new int[]{10}, new int[]{14}, 1);
        assertArrayEquals(barCopy, bar);
        double[] before = centre(bar), after = centre(moved);
        assertTrue(after[1] + " > " + before[1], after[1] > before[1] + 0.5);
        assertEquals(before[0], after[0], 0.01);
        assertSameOutside(bar, moved, 8); // radius 2 * |pull|

        // warps take the colors they are given, but after reset() the next one takes the base
        int[] twice = PhotoFunctionUtility.enlargeAt(enlarged, cx, cy, size);
        assertTrue(ink(twice) > ink(enlarged));
        PhotoFunctionUtility.reset();
        assertArrayEquals(enlarged, PhotoFunctionUtility.enlargeAt(enlarged, cx, cy, size));
        assertArrayEquals(twice, PhotoFunctionUtility.enlargeAt(enlarged, cx, cy, size));

        // no base after clean(): an unchanged copy
        PhotoFunctionUtility.clean();
        int[] out = PhotoFunctionUtility.enlargeAt(dot, cx, cy, size);
        assertNotSame(dot, out);
        assertArrayEquals(copy, out);
    }

    private static int rgb(int r, int g, int b) {
        return 0xff000000 | r << 16 | g << 8 | b;
    }

    private static int lighten(int v) {
        return (int) Math.round(255 * Math.log(1 + 2.0 * v / 255) / Math.log(3));
    }

    private static int[] fill(int color) {
        int[] p = new int[W * H];
        Arrays.fill(p, color);
        return p;
    }

    /** White in red and green (what ink and centre see), a gradient in blue so moved pixels show. */
    private static int[] background() {
        int[] p = new int[W * H];
        for (int i = 0; i < p.length; i++) p[i] = rgb(255, 255, i % W * 10 + i / W);
        return p;
    }

    /** Pixels at least r from (10,10) are bit-identical. */
    private static void assertSameOutside(int[] in, int[] out, int r) {
        for (int i = 0; i < W * H; i++) {
            int dx = i % W - 10, dy = i / W - 10;
            if (dx * dx + dy * dy >= r * r) assertEquals("(" + i % W + "," + i / W + ")", in[i], out[i]);
        }
    }

    private static void square(int[] p, int x, int y, int r, int color) {
        for (int j = y - r; j <= y + r; j++) {
            for (int i = x - r; i <= x + r; i++) p[j * W + i] = color;
        }
    }

    /** Total darkness: the sum of 255 - red. */
    private static int ink(int[] p) {
        int n = 0;
        for (int c : p) n += 255 - (c >> 16 & 0xff);
        return n;
    }

    /** Darkness-weighted centre {x, y}. */
    private static double[] centre(int[] p) {
        double sx = 0, sy = 0, sum = 0;
        for (int i = 0; i < p.length; i++) {
            double d = 255 - (p[i] >> 16 & 0xff);
            sx += d * (i % W);
            sy += d * (i / W);
            sum += d;
        }
        return new double[]{sx / sum, sy / sum};
    }
}
