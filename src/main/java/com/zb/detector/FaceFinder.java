package com.zb.detector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.media.FaceDetector;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds upright faces in a bitmap with android.media.FaceDetector.
 */
public final class FaceFinder {
    private static final int MAX_FACES = 5;
    private static final float MIN_CONFIDENCE = 0.3f;

    private FaceFinder() {
    }

    /**
     * Returns up to 5 faces found with confidence 0.3 or more, in the bitmap's pixels. The search
     * runs on an RGB_565 copy, one column narrower when the width is odd, as FaceDetector needs.
     */
    public static DetectedFace[] find(Bitmap bitmap) {
        int width = bitmap.getWidth() & ~1;
        int height = bitmap.getHeight();
        if (width == 0 || height == 0) {
            return new DetectedFace[0];
        }
        Bitmap copy = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        new Canvas(copy).drawBitmap(bitmap, 0, 0, null);
        FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
        int count = new FaceDetector(width, height, MAX_FACES).findFaces(copy, faces);
        copy.recycle();
        List<DetectedFace> found = new ArrayList<>();
        PointF mid = new PointF();
        for (int i = 0; i < count; i++) {
            if (faces[i].confidence() < MIN_CONFIDENCE) {
                continue;
            }
            faces[i].getMidPoint(mid);
            found.add(new DetectedFace(mid.x, mid.y, faces[i].eyesDistance()));
        }
        return found.toArray(new DetectedFace[0]);
    }
}
