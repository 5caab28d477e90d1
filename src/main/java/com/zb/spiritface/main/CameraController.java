package com.zb.spiritface.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.zb.detector.DetectNativeLib;
import com.zb.detector.DetectedFace;
import com.zb.detector.FaceFinder;
import com.zb.model.render.FilterConfig;
import com.zb.spiritface.filter.FilterResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * Runs the camera of the main screen: the preview goes through the GPUImageView with the chosen
 * filter, the sticker set is drawn on the faces found in the preview, and pictures are saved with
 * both.
 */
@SuppressWarnings("deprecation")
public class CameraController {
    private static final String TAG = "CameraController";
    private static final String[] FLASH_MODES = {"auto", "on", "off"};
    /** One preview frame in this many is searched for faces, the first one included. */
    private static final int DETECT_EVERY = 5;
    /** Frames are shrunk for the search while they stay at least this wide. */
    private static final int DETECT_MIN_WIDTH = 240;
    /** Pictures are decoded at most this long on their longer side. */
    private static final int MAX_PICTURE_SIDE = 2048;

    private final Activity activity;
    private final GPUImageView preview;
    private final LandmarkView landmarkView;
    private final CameraStateListener stateListener;

    private Camera camera;
    private SurfaceTexture previewTexture;
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int flashIndex;
    /** Clockwise degrees that turn the camera's images upright on the screen. */
    private int rotation;
    private boolean front;
    private int previewWidth;
    private int previewHeight;
    private int frameCount;
    private boolean takingPicture;
    private volatile boolean detecting;
    private volatile FilterConfig filterConfig;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            preview.updatePreviewFrame(data, previewWidth, previewHeight);
            preview.requestRender();
            FilterConfig config = filterConfig;
            if (frameCount++ % DETECT_EVERY == 0 && !detecting && config != null) {
                detecting = true;
                findFaces(data, previewWidth, previewHeight, rotation, front, config);
            }
        }
    };

    public CameraController(Activity activity, GPUImageView preview, LandmarkView landmarkView, CameraStateListener listener) {
        this.activity = activity;
        this.preview = preview;
        this.landmarkView = landmarkView;
        this.stateListener = listener;
    }

    /** Opens the camera of the current facing and starts its preview; does nothing if it is open. */
    public void startCamera() {
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = findCamera(cameraFacing, info);
        if (id < 0) {
            Log.w(TAG, "no camera facing " + cameraFacing);
            return;
        }
        try {
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot open camera " + id, e);
            return;
        }
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        rotation = front ? (info.orientation + degrees) % 360 : (info.orientation - degrees + 360) % 360;
        Camera.Parameters parameters = camera.getParameters();
        previewWidth = parameters.getPreviewSize().width;
        previewHeight = parameters.getPreviewSize().height;
        applyFlashMode();
        // The preview is mirrored for the front camera; a quarter turn swaps the texture's axes.
        preview.getGPUImage().setRotation(Rotation.fromInt(rotation), front && rotation % 180 == 0, front && rotation % 180 != 0);
        preview.onResume();
        // The frames reach the GPUImageView through the callback; the texture only gives the
        // camera somewhere to draw, which some devices need before they deliver frames.
        previewTexture = new SurfaceTexture(10);
        try {
            camera.setPreviewTexture(previewTexture);
        } catch (IOException e) {
            Log.e(TAG, "cannot set the preview texture", e);
        }
        frameCount = 0;
        camera.setPreviewCallback(previewCallback);
        camera.startPreview();
    }

    /** Stops the preview and releases the camera. */
    public void pause() {
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        previewTexture.release();
        previewTexture = null;
        takingPicture = false;
        preview.onPause();
    }

    /** Releases the camera and forgets the sticker set. */
    public void release() {
        pause();
        filterConfig = null;
    }

    /** Moves to the next of "auto", "on", "off" (from "auto" at first), sets it and returns it. */
    public String getFlashMode() {
        flashIndex = (flashIndex + 1) % FLASH_MODES.length;
        applyFlashMode();
        return FLASH_MODES[flashIndex];
    }

    /** 0 for the back camera, 1 for the front one. */
    public int getCameraFacing() {
        return cameraFacing;
    }

    /** Chooses the back (0) or front (1) camera; an open camera is switched at once. */
    public void setCameraFacing(int facing) {
        if (facing == cameraFacing) {
            return;
        }
        cameraFacing = facing;
        if (camera != null) {
            pause();
            startCamera();
        }
    }

    /** Sets the sticker set drawn on the faces. */
    public void setFilterConfig(FilterConfig config) {
        filterConfig = config;
    }

    /** Shows the preview through the filter the listener gives now. */
    public void updateFilter() {
        preview.setFilter(stateListener.createFilterResult().getFilter());
    }

    /**
     * Takes a picture and writes it to path as JPEG, upright, with the current filter and the
     * sticker set on each face, then calls the listener on the main thread. Nothing happens while
     * the camera is closed or busy with another picture; a picture that cannot be saved is logged
     * and not reported.
     */
    public void takePicture(final String path, final PictureSavedListener listener) {
        if (camera == null || takingPicture) {
            return;
        }
        takingPicture = true;
        final int pictureRotation = rotation;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, Camera taken) {
                takingPicture = false;
                // The preview stops for the picture; it goes on while the picture is saved.
                if (camera != null) {
                    camera.startPreview();
                }
                final FilterResult filterResult = stateListener.createFilterResult();
                final FilterConfig config = filterConfig;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            savePicture(data, pictureRotation, filterResult.getFilter(), config, path);
                        } catch (IOException | RuntimeException e) {
                            Log.e(TAG, "cannot save the picture to " + path, e);
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPictureSaved();
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /** The id of the first camera of the facing, its info filled in; -1 if there is none. */
    private static int findCamera(int facing, Camera.CameraInfo info) {
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return -1;
    }

    private void applyFlashMode() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> supported = parameters.getSupportedFlashModes();
        if (supported != null && supported.contains(FLASH_MODES[flashIndex])) {
            parameters.setFlashMode(FLASH_MODES[flashIndex]);
            camera.setParameters(parameters);
        }
    }

    /**
     * Searches a shrunk grey copy of the NV21 frame for faces on a worker thread and draws the
     * sticker set on them over the preview.
     */
    private void findFaces(final byte[] frame, final int width, final int height, final int rotation,
                           final boolean front, final FilterConfig config) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int factor = shrinkFactor(width, height);
                    int w = width / factor;
                    int h = height / factor;
                    byte[] small = new byte[DetectNativeLib.yuvBufferSize(width, height, factor)];
                    DetectNativeLib.scaleYUV(frame, width, height, small, w);
                    int[] pixels = new int[w * h];
                    for (int i = 0; i < pixels.length; i++) {
                        pixels[i] = 0xff000000 | (small[i] & 0xff) * 0x010101;
                    }
                    // Turned and mirrored as the preview shows it.
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    if (front) {
                        matrix.postScale(-1, 1);
                    }
                    Bitmap grey = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
                    Bitmap shown = Bitmap.createBitmap(grey, 0, 0, w, h, matrix, false);
                    DetectedFace[] faces = FaceFinder.find(shown);
                    for (int i = 0; i < faces.length; i++) {
                        faces[i] = new DetectedFace(faces[i].midX * factor, faces[i].midY * factor, faces[i].eyesDistance * factor);
                    }
                    drawFaces(faces, shown.getWidth() * factor, shown.getHeight() * factor, config);
                } finally {
                    detecting = false;
                }
            }
        }).start();
    }

    /** The largest of 1, 2, 4, ... dividing both sides that keeps the frame DETECT_MIN_WIDTH wide. */
    private static int shrinkFactor(int width, int height) {
        int common = DetectNativeLib.gcd(width, height);
        int factor = 1;
        while (common % (factor * 2) == 0 && width / (factor * 2) >= DETECT_MIN_WIDTH) {
            factor *= 2;
        }
        return factor;
    }

    /**
     * Clears the landmark view and draws the sticker set on each face, the frame (width x height)
     * centre-cropped to the view as GPUImage shows it. Nothing is drawn while the view has no
     * surface.
     */
    private void drawFaces(DetectedFace[] faces, int width, int height, FilterConfig config) {
        SurfaceHolder holder = landmarkView.getHolder();
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            float scale = Math.max((float) canvas.getWidth() / width, (float) canvas.getHeight() / height);
            canvas.translate((canvas.getWidth() - width * scale) / 2, (canvas.getHeight() - height * scale) / 2);
            canvas.scale(scale, scale);
            synchronized (config) {
                for (DetectedFace face : faces) {
                    config.setFace(face, width, height);
                    config.draw(canvas);
                }
            }
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /** Decodes the JPEG upright, filters it, draws the sticker set on each face and writes it. */
    private void savePicture(byte[] jpeg, int rotation, GPUImageFilter filter, FilterConfig config, String path) throws IOException {
        Bitmap picture = decodePicture(jpeg, rotation);
        GPUImage gpuImage = new GPUImage(activity);
        gpuImage.setFilter(filter);
        Bitmap result = gpuImage.getBitmapWithFilterApplied(picture);
        if (!result.isMutable()) {
            result = result.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (config != null) {
            DetectedFace[] faces = FaceFinder.find(picture);
            Canvas canvas = new Canvas(result);
            synchronized (config) {
                for (DetectedFace face : faces) {
                    config.setFace(face, picture.getWidth(), picture.getHeight());
                    config.draw(canvas);
                }
            }
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!result.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                throw new IOException("cannot encode the picture");
            }
        } finally {
            out.close();
        }
    }

    /** Decodes the JPEG at most MAX_PICTURE_SIDE on its longer side and turns it upright. */
    private static Bitmap decodePicture(byte[] jpeg, int rotation) throws IOException {
        if (jpeg == null) {
            throw new IOException("no picture");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_PICTURE_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        if (bitmap == null) {
            throw new IOException("unreadable picture");
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public interface CameraStateListener {
        FilterResult createFilterResult();
    }

    public interface PictureSavedListener {
        void onPictureSaved();
    }
}
