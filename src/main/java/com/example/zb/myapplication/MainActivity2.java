/*
 * Runs a face-beauty editor over one picture held as an ARGB pixel array of fixed width and
 * height. onCreate decodes and shows the picture, and choosing a tool sets the option fragment
 * and, through dragPurpose, how MatrixImageView gestures are read. Slider moves, auto and manual
 * clicks, taps and drags each build a Callable that applyEffect runs on an io thread. Its result
 * comes back through showPixels, which replaces bitmap and the warp base in PhotoFunctionUtility.
 * Every effect reads the current bitmap except the auto slider, which reads toolBase, the snapshot
 * taken when the tool was chosen.
 */
package com.example.zb.myapplication;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.example.editor.myapplication.ui.dialog.LoadingDialog;
import com.example.editor.myapplication.ui.fragment.AutoManualFragment;
import com.example.editor.myapplication.ui.fragment.AutoSliderFragment;
import com.example.editor.myapplication.ui.fragment.SliderFragment;
import com.example.editor.myapplication.ui.fragment.ToolFragment;
import com.example.zb.myapplication.ui.view.DashedCircleView;
import com.example.zb.myapplication.ui.view.EffectRegionView;
import com.example.zb.myapplication.ui.view.MagnifierView;
import com.example.zb.myapplication.ui.view.MatrixImageView;
import com.fenrario.pic.image.edit.R;
import com.fenrario.pic.image.edit.lib.BitmapUtils;
import com.fenrario.pic.image.edit.lib.b.AnalyticsEvents;
import com.fenrario.pic.image.edit.page.share.ShareActivity;
import com.fenrario.pic.image.edit.storage.ImageSaver;
import com.zb.beautifyV2.SkinSmoothFilter;

import java.util.concurrent.Callable;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Face-beauty screen. Shows the picture whose Uri is the intent data, the eight tools below it and
 * the option fragment of the chosen tool between them. Each applied effect replaces the picture;
 * save writes it with ImageSaver and opens ShareActivity.
 */
public class MainActivity2 extends AppCompatActivity implements ToolFragment.ToolSelectListener,
        AutoSliderFragment.AutoSliderListener, SliderFragment.SliderListener,
        AutoManualFragment.AutoManualListener, MatrixImageView.TouchListener {

    static {
        // Loaded once when the class is initialised, before onCreate runs; loadLibrary throws
        // UnsatisfiedLinkError when the library is not packaged.
        System.loadLibrary("photofunction");
    }

    MatrixImageView imageView;
    EffectRegionView regionView;
    FrameLayout container;
    MagnifierView magnifierView;
    DashedCircleView brushView;
    /**
     * The picture on screen; each showPixels replaces it, and every effect except the auto slider
     * starts from its pixels.
     */
    Bitmap bitmap;
    /**
     * Size of the loaded picture, fixed after onCreate, so every pixel array here holds width *
     * height entries, row by row.
     */
    int width;
    int height;
    /**
     * The picture when the current tool was chosen; the automatic strength applies to it, so
     * moving the slider back lowers the effect again.
     */
    int[] toolBase;
    /**
     * Title of the chosen tool as ToolFragment reports it; wholeEffect and onTap compare it with
     * localized strings, and it is null until a tool is picked.
     */
    String tool;
    /**
     * How gestures are read: -1 pan, 0 drag ending in onDragEnd, 1 tap ending in onTap;
     * onTouchDown shows the magnifier only for 0 and 1.
     */
    int dragPurpose = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beauty_activity);
        imageView = (MatrixImageView) findViewById(R.id.beauty_image);
        regionView = (EffectRegionView) findViewById(R.id.beauty_region);
        container = (FrameLayout) findViewById(R.id.beauty_container);
        // A null result closes the screen with a toast before width, height or the listeners are
        // set.
        Bitmap loaded = BitmapUtils.loadScaledUriBitmap(getIntent().getData(), 1280, 1280, getApplicationContext());
        if (loaded == null) {
            Toast.makeText(getApplicationContext(), R.string.entry_not_get_picture, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Must be set before getPixels, which sizes its array from these fields.
        width = loaded.getWidth();
        height = loaded.getHeight();
        showPixels(getPixels(loaded));
        imageView.setListener(this);
        // Posted so the base state is saved after onCreate returns, when the view already holds
        // the bitmap set by showPixels.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.saveBaseState();
            }
        });
        ToolFragment toolFragment = new ToolFragment();
        toolFragment.setListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.beauty_tools, toolFragment).commit();
        findViewById(R.id.beauty_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.beauty_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PhotoFunctionUtility.clean();
    }

    /**
     * Reads into a fresh array with stride width; the picture must be at least width x height, or
     * Bitmap.getPixels throws.
     */
    int[] getPixels(Bitmap picture) {
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    /**
     * Replaces the picture in the view; the warps start from it from now on.
     */
    void showPixels(int[] pixels) {
        bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        imageView.setImageBitmap(bitmap);
        PhotoFunctionUtility.setWarpBase(pixels, width, height);
    }

    /**
     * Picks the option fragment and the drag purpose that fit the tool: -1 pan, 0 drag, 1 tap.
     */
    @Override
    public void onToolSelected(String title) {
        tool = title;
        // Snapshot for the auto slider, so each slider move recomputes from the picture as it was
        // here, not from the last mixed result.
        toolBase = getPixels(bitmap);
        Fragment option;
        // Titles are matched against localized strings, and any title not named in the first two
        // branches, such as whiten teeth or remove mole, gets AutoManualFragment and pan mode.
        if (title.equals(getString(R.string.smooth_face)) || title.equals(getString(R.string.whiten_face))) {
            AutoSliderFragment fragment = new AutoSliderFragment();
            fragment.setListener(this);
            option = fragment;
            dragPurpose = -1;
        } else if (title.equals(getString(R.string.thin_face))
                || title.equals(getString(R.string.enlarge_eyes)) || title.equals(getString(R.string.shrink_nose))) {
            SliderFragment fragment = new SliderFragment();
            fragment.setListener(this);
            option = fragment;
            // Thin face works along a drag; enlarge eyes and shrink nose act on a tap.
            dragPurpose = title.equals(getString(R.string.thin_face)) ? 0 : 1;
        } else {
            AutoManualFragment fragment = new AutoManualFragment();
            fragment.setListener(this);
            option = fragment;
            dragPurpose = -1;
        }
        imageView.setDragPurpose(dragPurpose);
        getSupportFragmentManager().beginTransaction().replace(R.id.beauty_option, option).commit();
    }

    /**
     * The tool's effect on the whole picture.
     */
    int[] wholeEffect(int[] pixels) {
        // Chosen by tool when called; any tool not matched by the first four branches falls
        // through to removeRedEye with the bounds 0, 0, width - 1, height - 1 passed twice.
        if (tool.equals(getString(R.string.smooth_face))) {
            GPUImage gpuImage = new GPUImage(getApplicationContext());
            gpuImage.setFilter(new SkinSmoothFilter(1f, 1f / width, 1f / height));
            // The smoothing runs through GPUImage on a bitmap built from the pixels, then is read
            // back into an array of the same size.
            return getPixels(gpuImage.getBitmapWithFilterApplied(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)));
        } else if (tool.equals(getString(R.string.whiten_face))) {
            return PhotoFunctionUtility.skinWhiten(pixels, width, height);
        } else if (tool.equals(getString(R.string.whiten_teeth))) {
            return PhotoFunctionUtility.getTeethWhiten(pixels, width, height);
        } else if (tool.equals(getString(R.string.remove_mole))) {
            return PhotoFunctionUtility.removeMole(pixels, width, height);
        }
        return PhotoFunctionUtility.removeRedEye(pixels, width, height, 0, 0, width - 1, height - 1, 0, 0, width - 1, height - 1);
    }

    /**
     * Shows LoadingDialog while the effect runs, then shows its result and logs the tool.
     */
    void applyEffect(Callable<int[]> effect) {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        // Captured now so the log names the tool that started this effect, even if another tool is
        // chosen before it ends.
        final String name = tool;
        // The effect runs on an io thread; showPixels, dismiss and the log run on the main thread,
        // in that order, once the result arrives.
        Observable.fromCallable(effect)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<int[]>() {
                    @Override
                    public void call(int[] pixels) {
                        showPixels(pixels);
                        dialog.dismiss();
                        AnalyticsEvents.logUseFaceBeautyFunction(name);
                    }
                });
    }

    @Override
    public void onAutoSliderChanged(final double progress) {
        // Read into a local so the callable keeps this call's snapshot even if a new tool replaces
        // toolBase meanwhile.
        final int[] base = toolBase;
        applyEffect(new Callable<int[]>() {
            @Override
            public int[] call() {
                int[] effect = wholeEffect(base);
                int[] result = new int[base.length];
                // Blends each pixel between the snapshot and the full effect: progress 0 keeps the
                // snapshot, 1 gives the full effect.
                for (int i = 0; i < base.length; i++) {
                    result[i] = mix(base[i], effect[i], progress);
                }
                return result;
            }
        });
    }

    /**
     * Linear blend of the blue, green and red bytes, rounded, with alpha forced opaque whatever
     * the inputs. Example: from channel 40, to channel 200, amount 0.25 gives round(40 + 160 *
     * 0.25) = 80.
     */
    static int mix(int from, int to, double amount) {
        int result = 0xff000000;
        // shift takes 0, 8 and 16, which covers blue, green and red; the alpha byte at 24 is never
        // read.
        for (int shift = 0; shift < 24; shift += 8) {
            int fromChannel = (from >> shift) & 0xff;
            int toChannel = (to >> shift) & 0xff;
            result |= ((int) Math.round(fromChannel + (toChannel - fromChannel) * amount)) << shift;
        }
        return result;
    }

    @Override
    public void onAutoClick() {
        // Taken from the current picture, so repeated auto clicks stack the effect.
        final int[] pixels = getPixels(bitmap);
        applyEffect(new Callable<int[]>() {
            @Override
            public int[] call() {
                return wholeEffect(pixels);
            }
        });
    }

    /**
     * Manual switches the tool to a brush: a tap works on the touched circle.
     */
    @Override
    public void onManualClick() {
        // In tap mode onTap copies the tool's effect into the touched circle only.
        dragPurpose = 1;
        imageView.setDragPurpose(dragPurpose);
    }

    @Override
    public void onStartTracking(double progress) {
        regionView.show();
    }

    /**
     * The slider sets the brush radius, from 10 to 110 view pixels.
     */
    @Override
    public void onSliderChanged(double progress) {
        // Example: progress 0.5 gives 10 + 50 = 60; the region view is then sized from the radius
        // the image view reports back.
        imageView.setRadius(10 + 100 * progress);
        regionView.setRegion((float) imageView.getRadius());
    }

    @Override
    public void onStopTracking(double progress) {
        regionView.fadeOut();
    }

    @Override
    public void onTouchDown(PointF p) {
        // Pan mode leaves the magnifier and brush outline hidden.
        if (dragPurpose != 0 && dragPurpose != 1) {
            return;
        }
        // Created on the first drag or tap touch, each a square a third of the container's width;
        // both views are created together, so the null check on one covers both.
        if (magnifierView == null) {
            int size = container.getWidth() / 3;
            magnifierView = new MagnifierView(this);
            magnifierView.setSrcView(imageView);
            container.addView(magnifierView, new FrameLayout.LayoutParams(size, size));
            brushView = new DashedCircleView(this);
            brushView.setDash(true);
            container.addView(brushView, new FrameLayout.LayoutParams(size, size));
        }
        // Follows the radius of the latest slider move.
        brushView.setRadius((int) imageView.getRadius());
        magnifierView.setVisibility(View.VISIBLE);
        brushView.setVisibility(View.VISIBLE);
        // Centres the magnifier on the first touch point at once.
        onMove(p);
    }

    @Override
    public void onMove(PointF p) {
        if (magnifierView != null) {
            magnifierView.setMagnifierCenter(new Point((int) p.x, (int) p.y));
        }
    }

    @Override
    public void onTouchEnd() {
        if (magnifierView != null) {
            magnifierView.setVisibility(View.GONE);
            brushView.setVisibility(View.GONE);
        }
    }

    /**
     * Enlarge eyes and shrink nose work around the tapped point; the other tools change only the
     * tapped circle.
     */
    @Override
    public void onTap(final PointF p, final double radius) {
        // Fresh copy of the current picture; the brush branch writes into it in place.
        final int[] pixels = getPixels(bitmap);
        // Single-element arrays, the form enlargeAt and shrinkAt are called with.
        final int[] x = {(int) p.x};
        final int[] y = {(int) p.y};
        applyEffect(new Callable<int[]>() {
            @Override
            public int[] call() {
                if (tool.equals(getString(R.string.enlarge_eyes))) {
                    return PhotoFunctionUtility.enlargeAt(pixels, x, y, (int) radius);
                } else if (tool.equals(getString(R.string.shrink_nose))) {
                    return PhotoFunctionUtility.shrinkAt(pixels, x, y, (int) radius);
                }
                // Other tools compute the whole effect, then keep it only inside the circle.
                int[] effect = wholeEffect(pixels);
                for (int j = 0; j < height; j++) {
                    for (int i = 0; i < width; i++) {
                        // Inclusive circle test. Example: tap at (100, 100) with radius 10: pixel
                        // (106, 108) gives 36 + 64 = 100, not above 100, so it takes the effect.
                        if ((i - p.x) * (i - p.x) + (j - p.y) * (j - p.y) <= radius * radius) {
                            pixels[j * width + i] = effect[j * width + i];
                        }
                    }
                }
                return pixels;
            }
        });
    }

    /**
     * Thin face pushes the picture from the drag's start toward its end.
     */
    @Override
    public void onDragEnd(final PointF start, final PointF end, double radius) {
        // Current picture; each coordinate of start and end goes to translate wrapped in its own
        // one-element array.
        final int[] pixels = getPixels(bitmap);
        applyEffect(new Callable<int[]>() {
            @Override
            public int[] call() {
                return PhotoFunctionUtility.translate(pixels, new int[]{(int) start.x}, new int[]{(int) start.y},
                        new int[]{(int) end.x}, new int[]{(int) end.y}, 1);
            }
        });
    }

    void save() {
        // The share screen opens only when the saver reports success and gives a Uri; otherwise a
        // long toast shows and this screen stays open.
        ImageSaver saver = new ImageSaver(getApplicationContext()).save(bitmap);
        if (saver.isSaved() && saver.getSavedUri() != null) {
            ShareActivity.start(saver.getSavedUri(), this);
        } else {
            Toast.makeText(getApplicationContext(), R.string.beauty_save_failed, Toast.LENGTH_LONG).show();
        }
    }
}
