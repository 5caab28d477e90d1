/*
 * Host stand-in for the camera's sensor (android.hardware.Camera): a picture taken is a picture
 * made for the run, by default a face drawn as Host.makePicture draws it. As on a device the
 * preview stops, and the JPEG comes a moment later on the main looper, turned to the orientation
 * of the camera's sensor. Registered for every run in robolectric.properties; the cameras
 * themselves come from Host.installCamera.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

@SuppressWarnings("deprecation")
@Implements(Camera.class)
public class ShadowHostCamera extends ShadowCamera {
    private static byte[] picture;

    @RealObject
    private Camera camera;

    /** Sets the scene in front of the camera, upright, as JPEG bytes; null for the default face. */
    public static void setPicture(byte[] jpeg) {
        picture = jpeg;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
        if (!isPreviewing()) {
            throw new RuntimeException("takePicture failed");
        }
        stopPreview();
        if (shutter != null) {
            shutter.onShutter();
        }
        final byte[] data = sensorPicture();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (jpeg != null) {
                    jpeg.onPictureTaken(data, camera);
                }
            }
        });
    }

    /** The scene as the sensor sees it: turned back by the camera's orientation, 960x1280 upright by default. */
    private static byte[] sensorPicture() {
        Bitmap scene;
        if (picture != null) {
            scene = BitmapFactory.decodeByteArray(picture, 0, picture.length);
        } else {
            try {
                scene = BitmapFactory.decodeFile(Host.makePicture("camera.jpg", 960, 1280).getPath());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(getLastOpenedCameraId(), info);
        Matrix matrix = new Matrix();
        matrix.postRotate(-info.orientation);
        Bitmap sensor = Bitmap.createBitmap(scene, 0, 0, scene.getWidth(), scene.getHeight(), matrix, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        sensor.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }
}
