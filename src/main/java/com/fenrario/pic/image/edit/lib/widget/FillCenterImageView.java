/*
 * Draws a bitmap scaled to fit entirely inside the view and centered, keeping its aspect ratio, so
 * the shorter side may leave empty bands. The matrix is rebuilt lazily: each image or size change
 * marks it dirty and invalidates, and the next onDraw() recomputes it. Drawables that are not
 * bitmaps fall back to the normal ImageView drawing.
 */
package com.fenrario.pic.image.edit.lib.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FillCenterImageView extends ImageView {
    Matrix matrix = new Matrix();
    /**
     * Starts true so the first bitmap draw builds the matrix.
     */
    boolean dirty = true;

    public FillCenterImageView(Context context) {
        super(context);
    }

    public FillCenterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FillCenterImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FillCenterImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        dirty = true;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        dirty = true;
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        dirty = true;
        invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        dirty = true;
        invalidate();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        dirty = true;
        invalidate();
    }

    /**
     * Uses the full view size, padding included. Only called from onDraw(), after the drawable is
     * checked to be a BitmapDrawable.
     */
    private void updateMatrix() {
        Bitmap bm = ((BitmapDrawable)getDrawable()).getBitmap();
        int wv = getWidth();
        int hv = getHeight();
        int wi = bm.getWidth();
        int hi = bm.getHeight();
        float scale = fitScale(wv, hv, wi, hi);

        matrix.reset();
        // Centers the image at the origin, scales it about that point, then moves it to the view
        // center.
        matrix.setTranslate(-wi / 2, -hi / 2);
        matrix.postScale(scale, scale);
        matrix.postTranslate(wv / 2, hv / 2);
    }

    /**
     * The smaller ratio keeps the whole image visible: a 600x600 image in a 300x600 view gives
     * min(0.5, 1) = 0.5, a 300x300 image with 150 px bands above and below.
     */
    public static float fitScale(float wv, float hv, float wi, float hi) {
        return Math.min(wv / wi, hv / hi);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null || !(drawable instanceof BitmapDrawable)) {
            super.onDraw(canvas);
            return;
        }

        Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
        if (bm == null) {
            return;
        }

        if (dirty) {
            updateMatrix();
            dirty = false;
        }

        // The bitmap path skips super.onDraw(), so the ImageView scale type and image matrix are
        // not applied.
        canvas.drawBitmap(bm, matrix, null);

    }
}
