package com.zb.model.render;

import android.graphics.Canvas;

import com.zb.detector.DetectedFace;

/**
 * Draws something on a detected face. setFace is called before each draw, once per face.
 */
public interface FaceRenderer {

    /**
     * The face is in the pixels of the source picture, which is sourceWidth x sourceHeight.
     */
    void setFace(DetectedFace face, int sourceWidth, int sourceHeight);

    /**
     * Draws on a canvas whose units are the source picture's pixels.
     */
    void draw(Canvas canvas);
}
