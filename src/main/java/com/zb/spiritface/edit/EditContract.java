/*
 * Holds the editor's presenter and the view interface it reports to. loadImage decodes, finds
 * faces and loads the assets in that order on one new thread, keeping the picture and faces in
 * volatile fields. saveImage reads those fields at call time and writes the JPEG on another new
 * thread. Every result reaches the view through post, which hands it to the main looper and drops
 * it once onDestroy has run. Because one thread posts to one handler, the view sees
 * onBitmapLoaded, then onFacesDetected, then onSpiritsLoaded and onFiltersLoaded.
 */
package com.zb.spiritface.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenrario.pic.image.edit.R;
import com.zb.detector.DetectedFace;
import com.zb.detector.FaceFinder;
import com.zb.model.data.SpiritItem;
import com.zb.model.data.SpiritModel;
import com.zb.model.render.FilterConfig;
import com.zb.model.repository.ModelRepository;
import com.zb.spiritface.base.BasePresenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

/**
 * The editor's presenter: loads a picture, finds its faces and saves it with a filter and
 * stickers. Work runs on background threads; the view is always called on the main thread.
 */
public final class EditContract {

    /**
     * The class only groups the view interface, the factory and the presenter.
     */
    private EditContract() {
    }

    /**
     * Implemented by the editor screen; each method is called on the main thread through post.
     */
    public interface EditView {
        void onSpiritsLoaded(List<SpiritItem> spirits);

        void onFiltersLoaded(List<SpiritModel> filters);

        /**
         * Sent when the picture cannot be decoded or a save fails; after a load error no other
         * callback follows.
         */
        void onError();

        void onBitmapLoaded(Bitmap bitmap);

        /**
         * The faces found on the bitmap passed to onBitmapLoaded; may be empty.
         */
        void onFacesDetected(DetectedFace[] faces);

        /**
         * Receives the absolute path of the written JPEG.
         */
        void onImageSaved(String path);
    }

    public static Presenter<EditView> newPresenter(Context context, EditView view) {
        return new Presenter<EditView>(context, view);
    }

    public static class Presenter<V extends EditView> extends BasePresenter {
        /**
         * Longest side, in pixels, of the picture once loaded.
         */
        private static final int MAX_SIZE = 1280;

        private final Context context;
        private final V view;
        /**
         * Bound to the main looper, so posted callbacks run on the UI thread whichever thread
         * posts them.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * volatile because onDestroy and the posted checks can touch it from different points in
         * time across threads.
         */
        private volatile boolean destroyed = false;
        /**
         * Written by the load thread and read by saveImage on the caller's thread; both stay null
         * until loading gets that far.
         */
        private volatile Bitmap bitmap;
        private volatile DetectedFace[] faces;
        /**
         * The spirit of the next save; -1 until one is chosen.
         */
        private int spiritId = -1;

        public Presenter(Context context, V view) {
            this.context = context;
            this.view = view;
        }

        @Override
        public void onDestroy() {
            // Stops queued and future callbacks; threads already running still finish their work.
            destroyed = true;
        }

        public void setSpiritId(int spiritId) {
            this.spiritId = spiritId;
        }

        /**
         * Decodes the picture, then finds its faces, then loads the spirits and the filters (with
         * thumbnails made from R.drawable.filter_sample). A picture that cannot be decoded gives
         * onError and nothing else.
         */
        public void loadImage(final String path) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap decoded = decode(path);
                    if (decoded == null) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                view.onError();
                            }
                        });
                        return;
                    }
                    // Stored before the view is told, so a save started from onBitmapLoaded finds
                    // the picture.
                    bitmap = decoded;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            view.onBitmapLoaded(decoded);
                        }
                    });
                    // Faces come in the decoded bitmap's pixels, the same bitmap save draws on, so
                    // sticker placement needs no scaling.
                    final DetectedFace[] found = FaceFinder.find(decoded);
                    faces = found;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            view.onFacesDetected(found);
                        }
                    });
                    // Loaded after the faces, so the picture and faces reach the view without
                    // waiting for the filter thumbnails.
                    ModelRepository repository = ModelRepository.getInstance(context);
                    final List<SpiritItem> spirits = repository.getSpirits();
                    Bitmap sample = BitmapFactory.decodeResource(context.getResources(), R.drawable.filter_sample);
                    final List<SpiritModel> filters = repository.getFilters(sample);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            view.onSpiritsLoaded(spirits);
                            view.onFiltersLoaded(filters);
                        }
                    });
                }
            }).start();
        }

        /**
         * Saves the loaded picture with the filter's lookup table applied and the stickers drawn
         * on every face, as a JPEG (quality 95) in Pictures/SpiritFace_<time>.jpg. A null filter
         * or one with path "" means no filter; a null stickerConfig means no stickers.
         */
        public void saveImage(final SpiritModel filter, final FilterConfig stickerConfig) {
            // Snapshot at call time; faces still null here means the save gets no stickers, and a
            // null bitmap fails below.
            final Bitmap source = bitmap;
            final DetectedFace[] found = faces;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Thrown so an early save reports through onError like any other failure.
                        if (source == null) throw new IOException("no picture loaded");
                        final String path = save(source, found, filter, stickerConfig);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                view.onImageSaved(path);
                            }
                        });
                    } catch (Exception e) {
                        // Any exception, not only IOException, ends as a log line and onError.
                        Log.e("EditContract", "saveImage failed", e);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                view.onError();
                            }
                        });
                    }
                }
            }).start();
        }

        private String save(Bitmap source, DetectedFace[] found, SpiritModel filter,
                            FilterConfig stickerConfig) throws IOException {
            Bitmap filtered = applyLookup(source, filter);
            // Mutable copy, so the stickers can be drawn on it.
            Bitmap result = filtered.copy(Bitmap.Config.ARGB_8888, true);
            // Recycled only when applyLookup made a new bitmap; the presenter's own picture stays
            // usable for later saves.
            if (filtered != source) filtered.recycle();
            if (result == null) throw new IOException("cannot copy the picture");
            if (stickerConfig != null && found != null) {
                Canvas canvas = new Canvas(result);
                // setFace then draw for each face, as FaceRenderer requires.
                for (DetectedFace face : found) {
                    stickerConfig.setFace(face, source.getWidth(), source.getHeight());
                    stickerConfig.draw(canvas);
                }
            }
            // Under the external storage root; the result of mkdirs is ignored, and a missing
            // folder makes FileOutputStream throw an IOException that reaches onError.
            File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
            dir.mkdirs();
            // A millisecond timestamp keeps names distinct between saves.
            File file = new File(dir, "SpiritFace_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            try {
                if (!result.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                    throw new IOException("cannot write " + file);
                }
            } finally {
                // Closing and recycling happen even when compress fails or throws.
                out.close();
                result.recycle();
            }
            return file.getAbsolutePath();
        }

        /**
         * The picture with the filter's lookup PNG applied through GPUImage, or the picture
         * itself when there is no filter.
         */
        private Bitmap applyLookup(Bitmap source, SpiritModel filter) throws IOException {
            // An empty path is the no-filter entry that ModelRepository puts first.
            if (filter == null || filter.getFilterPath() == null || filter.getFilterPath().equals("")) {
                return source;
            }
            // A missing asset throws IOException, which save passes on to saveImage.
            InputStream is = context.getAssets().open(filter.getFilterPath());
            Bitmap lookup;
            try {
                lookup = BitmapFactory.decodeStream(is);
            } finally {
                // Closed even when decoding throws.
                is.close();
            }
            if (lookup == null) throw new IOException("cannot decode " + filter.getFilterPath());
            GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter();
            lookupFilter.setBitmap(lookup);
            GPUImage gpuImage = new GPUImage(context);
            gpuImage.setFilter(lookupFilter);
            return gpuImage.getBitmapWithFilterApplied(source);
        }

        /**
         * Decodes the picture so its longest side is at most MAX_SIZE; null when it cannot be
         * decoded.
         */
        private static Bitmap decode(String path) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Bounds pass only; a zero or negative size means the file is not a readable picture.
            if (options.outWidth <= 0 || options.outHeight <= 0) return null;
            int longest = Math.max(options.outWidth, options.outHeight);
            int sampleSize = 1;
            // Doubles the sample size while one more halving would still leave at least MAX_SIZE.
            // Example: for 3000 x 2000, 3000 / 2 = 1500 passes and 3000 / 4 = 750 stops, so
            // sampleSize is 2 and the decode is about 1500 x 1000.
            while (longest / (sampleSize * 2) >= MAX_SIZE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            Bitmap decoded = BitmapFactory.decodeFile(path, options);
            if (decoded == null) return null;
            // Sampling only halves, so the rest is an exact scale: 1500 x 1000 times 1280 / 1500
            // gives 1280 x 853.
            longest = Math.max(decoded.getWidth(), decoded.getHeight());
            if (longest <= MAX_SIZE) return decoded;
            float scale = (float) MAX_SIZE / longest;
            Bitmap scaled = Bitmap.createScaledBitmap(decoded, Math.round(decoded.getWidth() * scale),
                    Math.round(decoded.getHeight() * scale), true);
            if (scaled != decoded) decoded.recycle();
            return scaled;
        }

        /**
         * Runs the call on the main thread unless the presenter has been destroyed.
         */
        private void post(final Runnable call) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the call runs, not when it is posted, so callbacks queued
                    // before onDestroy are dropped too.
                    if (!destroyed) call.run();
                }
            });
        }
    }
}
