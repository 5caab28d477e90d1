/*
 * Draws a bitmap image center-cropped to the padded content area and clipped to a rounded
 * rectangle. Its four corner radii come from XML attributes or setCornerRadii(). The crop is
 * copied into a new bitmap and painted through a BitmapShader that fills a RoundRectShape. A dirty
 * flag, set whenever the image or size changes, makes onDraw() rebuild the crop lazily on its next
 * pass. Only BitmapDrawable content is drawn.
 */
package com.fenrario.pic.image.edit.lib.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenrario.pic.image.edit.R;

public class CornerImageView extends ImageView {
    protected RoundRectShape shape;
    protected Paint paint;
    private Bitmap croppedBitmap;

    /**
     * Starts true so the first draw builds the shader.
     */
    boolean dirty = true;

    public CornerImageView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public CornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public CornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CornerImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    /**
     * The four styleable attributes are the corner radii. A missing one defaults to 0, a square
     * corner.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        float r1 = 0;
        float r2 = 0;
        float r3 = 0;
        float r4 = 0;

        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CornerImageView);
            r1 = arr.getDimension(R.styleable.CornerImageView_cornerTopLeft, 0);
            r2 = arr.getDimension(R.styleable.CornerImageView_cornerTopRight, 0);
            r3 = arr.getDimension(R.styleable.CornerImageView_cornerBottomRight, 0);
            r4 = arr.getDimension(R.styleable.CornerImageView_cornerBottomLeft, 0);
            arr.recycle();
        }

        // No invalidate() here, since the view is still being constructed.
        setCornerRadii(r1, r2, r3, r4, false);
    }

    /**
     * RoundRectShape takes an x, y radius pair per corner, clockwise from top-left. Each radius
     * fills both values, so every corner is circular.
     */
    public void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft, boolean invalidate) {
        float[] outer = new float[] {
                topLeft, topLeft,
                topRight, topRight,
                bottomRight, bottomRight,
                bottomLeft, bottomLeft,
        };

        shape = new RoundRectShape(outer, null, null);
        if (invalidate) {
            invalidate();
        }
    }

    /**
     * Called only from onDraw(), after it has checked that the drawable is a BitmapDrawable with a
     * bitmap; the cast below relies on that.
     */
    protected void updateShader() {
        if (getDrawable() == null) {
            return;
        }

        if (croppedBitmap != null) {
            croppedBitmap.recycle();
        }
        // Crop
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        // Size of the area inside the padding; onSizeChanged() resizes the shape to the same box,
        // so crop and shape match.
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        croppedBitmap = centerCrop(drawable.getBitmap(), w, h);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(croppedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    /**
     * Scales the source by the larger of the two ratios so it covers the target, centers it, and
     * clips the overflow. Example: 200x100 into 100x100 gives scale max(0.5, 1) = 1, so the image
     * spans x from -50 to 150 and 50 px is cut from each side. Sizes must be positive, as
     * Bitmap.createBitmap rejects zero or negative ones.
     */
    public static Bitmap centerCrop(Bitmap bitmap, int targetWidth, int targetHeight) {
        Bitmap dest = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);

        float sourceWidth = bitmap.getWidth();
        float sourceHeight = bitmap.getHeight();

        float scale = Math.max(targetWidth / sourceWidth, targetHeight / sourceHeight);
        Matrix matrix = new Matrix();
        // Order matters: moving the source center to the origin first lets the scale act about the
        // center, then the last translate puts it at the target center.
        matrix.setTranslate(-sourceWidth / 2, -sourceHeight / 2);
        matrix.postScale(scale, scale);
        matrix.postTranslate(targetWidth / 2f, targetHeight / 2f);
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(bitmap, matrix, null);
        return dest;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The shape is laid out in content coordinates, with the padding applied later by a canvas
        // translate in onDraw().
        shape.resize(
                w - getPaddingLeft() - getPaddingRight(),
                h - getPaddingTop() - getPaddingBottom()
        );
        // The crop was made for the old size.
        markDirty();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        markDirty();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        markDirty();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        markDirty();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        markDirty();
    }

    private void markDirty() {
        dirty = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw() is not called, so non-bitmap drawables draw nothing and the ImageView
        // scale type has no effect.
        if (getDrawable() == null || !(getDrawable() instanceof BitmapDrawable)) {
            return;
        }
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        if (drawable.getBitmap() == null) {
            return;
        }

        if (dirty) {
            updateShader();
            dirty = false;
        }

        int save = canvas.save();
        // Shape and shader both start at the content origin, so shifting the canvas by the padding
        // lines both up inside the padded box.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        shape.draw(canvas, paint);
        canvas.restoreToCount(save);
    }
}
