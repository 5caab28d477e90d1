/*
 * Filters one picked image. onCreate decodes a preview no larger than 1280 by 1280 and builds a
 * previewer and a filter selector that share one converter and one effect factory. The preview
 * bitmap reaches the previewer on the first window focus. Sharing re-decodes the source at the
 * largest size memory allows on an io thread, applies the previewer's current result through
 * GPUImage, and saves a JPEG into Pictures and the MediaStore. The resulting uri opens the share
 * screen on the main thread. exitConfirmNeeded is set by previewer changes and cleared by a
 * successful save, and it decides whether back or the back icon asks before leaving.
 */
package com.fenrario.pic.image.edit.page.filter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdView;
import com.jaeger.library.StatusBarUtil;
import com.fenrario.pic.image.edit.R;
import com.fenrario.pic.image.edit.lib.BitmapUtils;
import com.fenrario.pic.image.edit.lib.b.AnalyticsEvents;
import com.fenrario.pic.image.edit.lib.a.InterstitialAdManager;
import com.fenrario.pic.image.edit.page.filter.effect.EffectProcessorFactory;
import com.fenrario.pic.image.edit.page.filter.effect.EffectRenderer;
import com.fenrario.pic.image.edit.page.filter.effect.GpuFilterConverter;
import com.fenrario.pic.image.edit.page.filter.single.SelectSingleFragment;
import com.fenrario.pic.image.edit.page.share.ShareActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FilterActivity extends AppCompatActivity implements Previewer.Listener {

    @BindView(R.id.headIv)
    View headIv;
    @BindView(R.id.adFl)
    FrameLayout adFl;


    private Previewer previewer = new Previewer();
    private SelectSingleFragment selectorFragment = new SelectSingleFragment();
    private GpuFilterConverter gpuConverter = new GpuFilterConverter();
    /**
     * Set from initPreview's result in onCreate, and gpuImage exists only when it is true.
     */
    boolean ready;
    /**
     * Guards the one-time handoff of pendingBitmap in onWindowFocusChanged.
     */
    boolean previewed = false;
    Bitmap pendingBitmap;
    int pictureHeight;
    int pictureWidth;
    GPUImage gpuImage;
    /**
     * Set true by onChanged whenever the previewer reports a change, and false after a save opens
     * the share screen.
     */
    boolean exitConfirmNeeded = false;
    private EffectProcessorFactory effectFactory;
    AdView adView;

    public static void start(Activity activity, Uri data) {
        Intent intent = new Intent(activity, FilterActivity.class);
        intent.setData(data);
        activity.startActivity(intent);
        AnalyticsEvents.logFilterImageCount();
    }

    /**
     * Wires the same gpuConverter and effectFactory into the previewer and the selector so
     * both build identical filters. The bitmap is only stored here and reaches the previewer on
     * first window focus.
     */
    private boolean initPreview(Bitmap bitmap) {
        // Only stored here, and onWindowFocusChanged hands it to the previewer later.
        pendingBitmap = bitmap;
        effectFactory = new EffectProcessorFactory(getApplicationContext());
        EffectRenderer renderer = new EffectRenderer(getApplicationContext());
        renderer.setConverter(gpuConverter);
        previewer.setListener(this);
        previewer.setGpuConverter(gpuConverter);
        previewer.setFilterFactory(effectFactory);
        selectorFragment.setPreviewer(previewer);
        selectorFragment.setEffectFactory(effectFactory);
        selectorFragment.setEffectRenderer(renderer);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.previewF, previewer, "previewer");
        transaction.add(R.id.selectorF, selectorFragment, "selector");
        transaction.commit();
        return true;
    }

    /**
     * Returns the decode size for the uri, or null when the stream cannot be opened. The estimate
     * assumes 4 bytes per pixel. For example, with a 4000 by 3000 image, memory is 48,000,000. If
     * left is 12,000,000, the scale is sqrt(0.25) = 0.5, giving 2000 by 1500, which needs about
     * 12,000,000 bytes.
     */
    private static int[] calculateDecodeSize(Context context, Uri uri) {

        InputStream inputStream = null;
        int[] size = null;
        try {
            inputStream = context.getContentResolver()
                    .openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the image dimensions into outWidth and outHeight, without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            int memory = options.outWidth * options.outHeight * 4;
            long total = Runtime.getRuntime().totalMemory();
            long free = Runtime.getRuntime().freeMemory();
            long max = Runtime.getRuntime().maxMemory();
            long left = (max - total) / 4;
            // Shrink the decode size so the ARGB bitmap fits in a quarter of the heap still available
            if (memory < left) {
                size = new int[]{options.outWidth, options.outHeight};
            } else {
                double sqrt = Math.sqrt((float) left / (float) memory);
                int width = (int) (options.outWidth * sqrt);
                int height = (int) (options.outHeight * sqrt);
                size = new int[]{width, height};

            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;

    }

    /**
     * Saving works from the original uri, not the 1280-capped preview, so the saved file keeps as
     * much resolution as memory allows. The progress dialog is not cancelable, so the user waits
     * for the save to finish.
     */
    private void saveFilteredImage() {

        final ProgressDialog progressDialog = ProgressDialog
                .show(this, getString(R.string.app_name), "...", true, false);
        Observable.create(new Observable.OnSubscribe<Uri>() {
            @Override
            public void call(Subscriber<? super Uri> subscriber) {
                // The first three selector log parameters are reported with the save event.
                String[] info = selectorFragment.getLogParams();
                AnalyticsEvents.logFilterSave(info[0], info[1], info[2]);
                final Bitmap bitmap;
                int[] size = calculateDecodeSize(getApplicationContext(), getIntent().getData());
                bitmap = size == null ? null : BitmapUtils
                        .loadScaledUriBitmap(getIntent().getData(),
                                size[0], size[1], getApplicationContext());
                // A source that can no longer be opened or decoded emits a null uri as well.
                if (bitmap == null) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                    return;
                }
                // When makeEvenSize returns a different bitmap, the input is recycled. The
                // identity check keeps the bitmap still in use from being recycled.
                Bitmap normalBitmap = BitmapUtils.makeEvenSize(bitmap);
                if (bitmap != normalBitmap) {
                    bitmap.recycle();
                }
                // The same gpuConverter the previewer uses turns its current result into a GPU
                // filter, so the saved image gets the effect seen in the preview.
                gpuImage.setFilter(gpuConverter.toGpuFilter(previewer.getCurrentResult()));
                Bitmap filtered = gpuImage.getBitmapWithFilterApplied(normalBitmap);
                normalBitmap.recycle();

                if (filtered != null) {
                    Uri uri = saveBitmapToPictures(filtered);
                    subscriber.onNext(uri);
                    filtered.recycle();

                } else {
                    subscriber.onNext(null);
                }
                subscriber.onCompleted();
            }



        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UriSaveAction.create(this, progressDialog));
    }

    /**
     * A null uri means decoding, filtering or writing failed, and only a toast is shown. Either
     * way the progress dialog is dismissed.
     */
    void saveFinished(ProgressDialog dialog, Uri uri) {
        if (uri != null) {
            Intent intent = new Intent(FilterActivity.this, ShareActivity.class);
            intent.setData(uri);
            intent.putExtra("filter_info", selectorFragment.getLogParams());
            startActivity(intent);
            // The saved state now matches the preview, so leaving no longer asks for confirmation
            // until the next change.
            exitConfirmNeeded = false;
        } else {
            Toast.makeText(getApplication(), R.string.share_save_failed, Toast.LENGTH_LONG).show();
        }
        dialog.dismiss();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_activity);

        ButterKnife.bind(this);
        StatusBarUtil.setTranslucentForImageView(this, 0, findViewById(R.id.toolbar));

        int statusHeight = BitmapUtils.getStatusBarHeight(this);
        // The header height is 96 dp plus the status bar height, so the header reaches under the
        // translucent status bar.
        int height = getResources().getDimensionPixelOffset(R.dimen.mdp96) + statusHeight;
        ViewGroup.LayoutParams params = headIv.getLayoutParams();
        params.height = height;
        headIv.setLayoutParams(params);


        // The preview is requested at 1280 by 1280, bounding its memory apart from the full-size
        // decode used when saving.
        Bitmap rawBitmap = BitmapUtils.loadScaledUriBitmap(getIntent().getData(), 1280, 1280, getApplicationContext());

        if (rawBitmap != null) {
            Bitmap normalBitmap = BitmapUtils.makeEvenSize(rawBitmap);
            if (rawBitmap != normalBitmap) {
                rawBitmap.recycle();
            }
            ready = initPreview(normalBitmap);
            if (ready) {
                pictureHeight = normalBitmap.getHeight();
                pictureWidth = normalBitmap.getWidth();
                gpuImage = new GPUImage(getApplicationContext());
            } else {
                Toast.makeText(getApplicationContext(), R.string.filter_can_not_get_picture, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.filter_can_not_get_picture, Toast.LENGTH_LONG).show();
            // Without a decodable picture the screen closes at once, and the later fields stay
            // unset.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only on the first focus gain. The bitmap is passed once and then dropped here, so
        // the previewer holds the only reference.
        if (hasFocus && !previewed && previewer != null) {
            previewer.setBitmap(pendingBitmap);
            previewer.refreshSize();
            previewed = true;
            pendingBitmap = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick({R.id.backIv, R.id.shareIv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv: {
                confirmExitThen(FinishEditingRunnable.create(this));
                break;
            }
            case R.id.shareIv: {
                // Sharing needs an applied filter. Otherwise only a hint toast appears.
                if (!previewer.hasCurrentResult()) {
                    Toast.makeText(getApplicationContext(), R.string.filter_ask_apply_filter, Toast.LENGTH_SHORT).show();
                } else {
                    // The save is wrapped as a runnable for the interstitial ad manager rather
                    // than started directly.
                    InterstitialAdManager.peekInstance().showAd(SaveImageRunnable.create(this));
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Package-visible entry points that let the runnables created in this class's click and back
     * handling act on the activity.
     */
    final void finishEditing() {
        finish();
    }

    final void saveImage() {
        saveFilteredImage();
    }

    /**
     * The file is named <current millis>.jpg, and its title is the name without the extension, for
     * example "12345.jpg" becomes "12345". A media scan broadcast for the file follows the
     * MediaStore write. The returned uri is null when writing failed.
     */
    private Uri saveBitmapToPictures(Bitmap bitmap) {

        File picture = new File(getPicturesDir(), System.currentTimeMillis() + ".jpg");
        String fileName = picture.getName();
        Uri uri = insertIntoMediaStore(bitmap, picture, fileName.substring(0, fileName.lastIndexOf('.')), this.getApplication());


        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(picture));
        sendBroadcast(intent);
        return uri;
    }

    public static File getPicturesDir() {
        File pic = new File(Environment.getExternalStorageDirectory(), "Pictures");
        if (!pic.exists()) {
            pic.mkdir();
        }
        return pic;
    }

    public static Uri insertIntoMediaStore(Bitmap bitmap,
                                           File file,
                                           String title,
                                           Context context) {
        Uri photoUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri result = null;
        try {
            FileOutputStream photoOs = new FileOutputStream(file);
            // The bitmap is written as a JPEG at quality 100. A false return is turned into an
            // IOException, so a failed write yields a null result.
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, photoOs);
            photoOs.close();
            if (!written) {
                throw new IOException("Could not write " + file);
            }
            String filename = file.getName();
            ContentValues values = new ContentValues(7);
            values.put(MediaStore.Images.Media.TITLE, title);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
            values.put(MediaStore.Images.Media.DATE_TAKEN,
                    System.currentTimeMillis());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            String path = file.getPath();
            values.put(MediaStore.Images.Media.DATA, path);
            // Looks up the row by file path, so saving to a path already indexed updates that row
            // instead of adding a duplicate.
            String where = MediaStore.Images.Media.DATA + " = ?";
            String[] whereArgs = new String[]{path};
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(photoUri, new String[]{MediaStore.MediaColumns._ID}, where, whereArgs, null);

            if (cursor != null && cursor.getCount() > 0) {
                // Already indexed: update the existing row and build its uri
                contentResolver.update(photoUri, values, where, whereArgs);
                cursor.moveToFirst();
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));

                // The uri is built from the collection uri and the row id, for example id 42 gives
                // photoUri followed by "/42".
                result = Uri.parse(photoUri + "/" + id);

            } else {

                // The insert result is returned as is.
                result = contentResolver.insert(photoUri, values);
            }

            if (cursor != null) {
                cursor.close();
            }

        } catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
        return result;
    }

    /**
     * Asks only when a filter result exists and has changed since the last save. Otherwise the
     * runnable runs at once. The dialog is not cancelable, and both buttons share one listener.
     */
    private void confirmExitThen(Runnable runnable) {
        if (previewer.hasCurrentResult() && exitConfirmNeeded) {
            DialogInterface.OnClickListener onExitListener = RunnableClickListener.create(runnable);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.filter_ask_exit)
                    .setPositiveButton(R.string.yes, onExitListener)
                    .setNegativeButton(R.string.no, onExitListener)
                    .setCancelable(false)
                    .create()
                    .show();
        } else {
            runnable.run();
        }
    }

    /**
     * onYes runs only for the positive button. Both buttons dismiss the dialog first.
     */
    static void handleExitDialogClick(Runnable onYes, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            dialog.dismiss();
            onYes.run();
        } else {
            dialog.dismiss();
        }

    }

    /**
     * Calls the framework's back handling directly. Going through this class's onBackPressed would
     * route back into the confirmation again.
     */
    final void performBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        confirmExitThen(DiscardChangesRunnable.create(this));
    }

    @Override
    public void onChanged() {
        exitConfirmNeeded = true;
    }
}
