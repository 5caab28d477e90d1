/*
 * Loads bitmaps from assets, content URIs and resources and shrinks them to fit a maximum width
 * and height while keeping the aspect ratio. Each loader decodes the image and, when either side
 * exceeds the bounds, passes it to scaleBitmap, which draws it into a new ARGB_8888 bitmap through
 * the shared matrix and paint; the loader then recycles the oversized decode. loadScaledUriBitmap
 * first narrows the decode with computeSampleSize.
 */
package com.fenrario.pic.image.edit.lib;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    private static Matrix matrix = new Matrix();

    /**
     * Antialiasing and bitmap filtering smooth the result when scaleBitmap shrinks an image; the
     * filter is set on each new canvas and the paint is used for the draw.
     */
    private static PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    private static Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    private static Matrix drawMatrix = new Matrix();

    /**
     * Looks the name up under the assets folder "single/"; the result is null if the asset cannot
     * be opened or decoded.
     */
    public static Bitmap loadAssetBitmap(String name, Context context) {
        return loadAssetBitmapSafely("single/" + name, context);
    }

    public static Bitmap loadScaledAssetBitmap(String name, int maxwidth, int maxheight, Context context) {
        return decodeScaledAsset("single/" + name, maxwidth, maxheight, context.getAssets());
    }

    /**
     * The name is a full asset path. The stream is wrapped in SkipFullyInputStream so skips
     * requested by the decoder advance the full distance, and it is closed in finally; an
     * IOException yields null.
     */
    public static Bitmap loadAssetBitmapSafely(String name, Context context){
        Bitmap b = null;
        SkipFullyInputStream sfis = null;
        try {
            sfis = new SkipFullyInputStream(context.getAssets().open(name));
            b = BitmapFactory.decodeStream(sfis);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if(sfis != null) {
                try {
                    sfis.close();
                } catch (IOException ioe){
                    ioe.printStackTrace();
                }
            }
        }
        return b;
    }

    /**
     * Picks the smaller ratio so both sides fit: 400x300 into 200x200 gives min(0.5, 0.667) = 0.5.
     * The result is above 1 when the image is already smaller.
     */
    public static float computeScale(float width, float height, float maxWidth, float maxHeight){
        return Math.min(maxWidth/width, maxHeight/height);
    }

    /**
     * Returns null so a caller can clear its reference in the same statement, as in b =
     * recycleBitmap(b).
     */
    public static Bitmap recycleBitmap(Bitmap b){
        if(b != null && !b.isRecycled()) {
            b.recycle();
        }
        return null;
    }

    /**
     * A bitmap that is already even on both sides is returned as is, so the result may be the same
     * object as the input.
     */
    public static Bitmap makeEvenSize(Bitmap input) {
        // Scale down to an even width and height if either is odd.
        if(input.getWidth() % 2 != 0 || input.getHeight() % 2 != 0) {
            int width = input.getWidth();
            if(width % 2 != 0){
                width--;
            }
            int height = input.getHeight();
            if(height % 2 != 0){
                height--;
            }
            // Returns a new bitmap of exactly that size and does not recycle the input.
            return Bitmap.createScaledBitmap(input, width, height, true);
        }
        else {
            return input;
        }
    }

    /**
     * Load and scale the file from uri. No transformations are performed other than scaling.
     * @param uri
     * @param maxW
     * @param maxH
     * @param context
     * @return bitmap scaled to a size less than or equal to max measurements
     */
    public static Bitmap loadScaledUriBitmap(Uri uri, int maxW, int maxH, Context context) {
        Bitmap b = null;

        try {
            InputStream is = context.getContentResolver().openInputStream(uri);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image header to fill outWidth and outHeight without
            // allocating pixels; the stream is then closed and reopened because this read has
            // consumed it.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            is.close();

            is = context.getContentResolver().openInputStream(uri);

            // Coarse reduction at decode time, followed below by an exact scale if the sampled
            // bitmap still exceeds the bounds. IO errors are printed and give null.
            options.inSampleSize = BitmapUtils.computeSampleSize(options.outWidth, options.outHeight, maxW, maxH);
            options.inJustDecodeBounds = false;

            Bitmap loaded = BitmapFactory.decodeStream(is, null, options);
            is.close();

            if (loaded != null) {
                if(loaded.getWidth() > maxW || loaded.getHeight() > maxH) {
                    Bitmap scaled = BitmapUtils.scaleBitmap(loaded, maxW, maxH);
                    if (scaled != loaded) {
                        loaded.recycle();
                    }
                    Log.d("Camera1Utils", String.format("out simple:%d,w:%d,h:%d", options.inSampleSize, scaled.getWidth(),scaled.getHeight()));
                    b = scaled;
                }
                else {
                    b = loaded;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return b;
    }

    public static Bitmap decodeScaledAsset(String name, int maxW, int maxH, AssetManager assets) {
        Bitmap b = null;

        try {
            InputStream is = assets.open(name);

            Bitmap loaded = BitmapFactory.decodeStream(is);
            is.close();

            if (loaded != null) {
                if(loaded.getWidth() > maxW || loaded.getHeight() > maxH) {
                    Bitmap scaled = BitmapUtils.scaleBitmap(loaded, maxW, maxH);
                    if (scaled != loaded) {
                        loaded.recycle();
                    }
                    b = scaled;
                }
                else {
                    b = loaded;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        return b;
    }


    public static Bitmap loadScaledResourceBitmap(int id, int maxW, int maxH, Context context) {
        // Returns null when the resource cannot be decoded; otherwise the same fit-and-recycle
        // step as the other loaders follows.
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), id);

        if(b == null) {
            return null;
        }

        if(b.getWidth() > maxW || b.getHeight() > maxH) {
            Bitmap scaled = BitmapUtils.scaleBitmap(b, maxW, maxH);
            if (scaled != b) {
                b.recycle();
            }
            b = scaled;
        }
        return b;
    }

    /**
     * Scale the given bitmap to fit the given measurements, keeping its aspect ratio.
     * @param b bitmap to scale
     * @param maxW max width
     * @param maxH max height
     * @return a new bitmap; the original is left untouched
     */
    public static Bitmap scaleBitmap(Bitmap b, int maxW, int maxH) {
        // Example: 400x300 into 200x200 gives scale 0.5 and a 200x150 result; the int casts
        // truncate fractional sizes.
        float mscale = BitmapUtils.computeScale(b.getWidth(), b.getHeight(), maxW, maxH);
        int newW = (int)(b.getWidth() * mscale);
        int newH = (int)(b.getHeight() * mscale);

        Bitmap newBitmap = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(newBitmap);
        canvas.setDrawFilter(drawFilter);

        drawMatrix.reset();
        // Moves the source centre to the origin, scales, then moves it to the centre of the new
        // bitmap, so the image fills the target exactly.
        drawMatrix.postTranslate(-b.getWidth()/2.0f, -b.getHeight()/2.0f);
        drawMatrix.postScale(mscale, mscale);
        drawMatrix.postTranslate(newW/2.0f, newH/2.0f);
        canvas.drawBitmap(b, drawMatrix, drawPaint);

        return newBitmap;
    }

    public static int computeSampleSize(float width, float height, float maxWidth, float maxHeight){
        int sampleSize = 1;
        // Grows by 2, so sizes are 1, 3, 5 and so on: 4000x3000 with bounds 1000x1000 tries 1
        // (4000), 3 (1333) and stops at 5 (800x600).
        while(width/sampleSize > maxWidth || height/sampleSize > maxHeight){
            sampleSize += 2;
        }
        return sampleSize;
    }

    public static int getStatusBarHeight(Context context) {
        int statusHeight = 0;
        try {
            // Reads the platform's internal status_bar_height dimension id by reflection and
            // converts it to pixels; any failure is printed and 0 is returned.
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimenInstance = dimenClass.newInstance();
            int id = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimenInstance).toString());
            statusHeight = context.getResources().getDimensionPixelSize(id);
        } catch (Exception e){
            e.printStackTrace();
        }
        return statusHeight;
    }
}
