package com.zb.model.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.zb.detector.DetectedFace;

/**
 * The sticker of a spirit, worn like a hat. For a face, in source-picture pixels, the sticker is
 * 2.5 * eyesDistance wide, as tall as its aspect ratio gives, centred horizontally on midX, with its
 * bottom edge at midY - 0.5 * eyesDistance, i.e. above the eyes. Example: midX 500, midY 400,
 * eyesDistance 100 and a 128x64 sticker give left 375, top 225, right 625, bottom 350.
 */
public class FilterConfig implements FaceRenderer {
    private final Bitmap sticker;
    private final RectF placement = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public FilterConfig(Bitmap sticker) {
        this.sticker = sticker;
    }

    @Override
    public void setFace(DetectedFace face, int sourceWidth, int sourceHeight) {
        // The face is already in source pixels, so the source size is not needed for the rule.
        float width = 2.5f * face.eyesDistance;
        float height = width * sticker.getHeight() / sticker.getWidth();
        float bottom = face.midY - 0.5f * face.eyesDistance;
        placement.set(face.midX - width / 2, bottom - height, face.midX + width / 2, bottom);
    }

    /**
     * Draws the sticker scaled into the placement; nothing before setFace or after release.
     */
    @Override
    public void draw(Canvas canvas) {
        if (placement.isEmpty() || sticker.isRecycled()) {
            return;
        }
        canvas.drawBitmap(sticker, null, placement, paint);
    }

    /**
     * A copy of where the sticker goes for the last face; empty before setFace.
     */
    public RectF getPlacement() {
        return new RectF(placement);
    }

    public void release() {
        if (!sticker.isRecycled()) {
            sticker.recycle();
        }
    }
}
