/*
 * Host stand-in for the face search of android.media.FaceDetector, which finds nothing under
 * Robolectric: every search finds the one face the host sets, at the same place relative to the
 * picture searched, or none. Registered for every run in robolectric.properties.
 */
package host;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(FaceDetector.class)
public class ShadowHostFaceDetector {
    private static float faceX;
    private static float faceY;
    private static float faceEyesDistance;

    @RealObject
    private FaceDetector detector;
    private int width;
    private int height;
    private int maxFaces;

    /**
     * Sets the face: its midpoint as fractions of the picture's width and height, the distance
     * between its eyes as a fraction of the width. An eyes' distance of 0 (the default) means no face.
     */
    public static void setFace(float x, float y, float eyesDistance) {
        faceX = x;
        faceY = y;
        faceEyesDistance = eyesDistance;
    }

    @Implementation
    protected void __constructor__(int width, int height, int maxFaces) {
        this.width = width;
        this.height = height;
        this.maxFaces = maxFaces;
    }

    @Implementation
    protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            throw new IllegalArgumentException("bitmap size doesn't match initialization");
        }
        if (faces.length < maxFaces) {
            throw new IllegalArgumentException("faces[] smaller than maxFaces");
        }
        if (faceEyesDistance == 0 || maxFaces == 0) {
            return 0;
        }
        if (faces[0] == null) {
            faces[0] = ReflectionHelpers.callConstructor(FaceDetector.Face.class, ClassParameter.from(FaceDetector.class, detector));
        }
        ReflectionHelpers.setField(faces[0], "mMidPointX", faceX * width);
        ReflectionHelpers.setField(faces[0], "mMidPointY", faceY * height);
        ReflectionHelpers.setField(faces[0], "mEyesDist", faceEyesDistance * width);
        ReflectionHelpers.setField(faces[0], "mConfidence", 0.5f);
        return 1;
    }
}
