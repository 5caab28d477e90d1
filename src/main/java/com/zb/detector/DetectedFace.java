package com.zb.detector;

/**
 * A face found in a picture: the point midway between the eyes and the distance between them, in
 * the picture's pixels.
 */
public class DetectedFace {
    public final float midX;
    public final float midY;
    public final float eyesDistance;

    public DetectedFace(float midX, float midY, float eyesDistance) {
        this.midX = midX;
        this.midY = midY;
        this.eyesDistance = eyesDistance;
    }
}
