/*
 * Draws a face renderer's output for each detected face over the displayed image. setFaces stores
 * the faces, the renderer and the size of the bitmap the faces were found in, then requests a
 * redraw. onDraw scales the canvas from bitmap coordinates to the view's width and lets the
 * renderer draw once per face.
 */
package com.zb.spiritface.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.zb.detector.DetectedFace;
import com.zb.model.render.FaceRenderer;

public class LandmarkView extends View {

    public LandmarkView(Context context) {
        super(context);
    }

    public LandmarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LandmarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private DetectedFace[] faces;
    private FaceRenderer renderer;
    // sourceWidth/sourceHeight为获取faces的原始图片的尺寸
    // 与getHeight/getWidth()：为实际的显示尺寸的大小
    private int sourceWidth = 1000;
    private int sourceHeight = 1000;

    public void setFaces(DetectedFace[] faces, FaceRenderer renderer, int bitmapSrcWidth, int bitmapSrcHeight) {
        this.faces = faces;
        this.renderer = renderer;
        this.sourceWidth = bitmapSrcWidth;
        this.sourceHeight = bitmapSrcHeight;
        // Fields are always stored and a redraw is always requested, so null or empty faces or no
        // renderer clear an earlier drawing.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (faces == null || faces.length == 0 || renderer == null)
            return;
        Log.i("LandmarkView", "onDraw: " + faces);
        canvas.save();
        // 设置缩放比例
        float scale = (float) getWidth() / sourceWidth;
        canvas.scale(scale, scale);
        for (DetectedFace face : faces) {
            // The renderer is reused for each face, so setFace must come before each draw.
            renderer.setFace(face, sourceWidth, sourceHeight);
            renderer.draw(canvas);
        }
        // Restoring the canvas keeps the scaling from reaching anything drawn after this view.
        canvas.restore();
    }
}
