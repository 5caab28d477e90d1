/*
 * The host's part for runs and tests, in place of a device and its user: the storage permission
 * granted as a user grants it, a device with OpenGL ES 2.0, the picture index, apps that take an
 * image share, pictures made for the run, and answers to the screens the app starts for a result.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

public class Host {
    /** Apps that take an image share: a known one (moved to the front) and two others. */
    public static final String[] SHARE_APPS = {"org.example.gallery", "com.whatsapp", "org.example.notes"};

    public static void install(boolean grantStorage) {
        Application app = RuntimeEnvironment.getApplication();
        if (grantStorage) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        Robolectric.setupContentProvider(HostMediaStore.class, "media");
        for (String pkg : SHARE_APPS) {
            ComponentName share = new ComponentName(pkg, pkg + ".ShareActivity");
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                filter.addDataType("image/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
        }
    }

    /**
     * Gives the device a phone's two cameras, freshly set up: the back one (id 0, its sensor
     * turned 90 degrees) and the front one (id 1, 270 degrees), with the default picture.
     */
    @SuppressWarnings("deprecation")
    public static void installCamera() {
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        ShadowHostCamera.setPicture(null);
    }

    /** Writes a picture made for the run: a skin-toned face with dark eyes, red pupils and a mole. */
    public static Uri makePicture(String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(60, 90, 160));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(200, 150, 120));
        canvas.drawOval(width * 0.2f, height * 0.15f, width * 0.8f, height * 0.9f, paint);
        paint.setColor(Color.rgb(200, 30, 30));
        canvas.drawCircle(width * 0.38f, height * 0.4f, width * 0.04f, paint);
        canvas.drawCircle(width * 0.62f, height * 0.4f, width * 0.04f, paint);
        paint.setColor(Color.rgb(40, 25, 20));
        canvas.drawCircle(width * 0.6f, height * 0.65f, 2, paint);
        paint.setColor(Color.rgb(225, 210, 150));
        canvas.drawRect(width * 0.42f, height * 0.72f, width * 0.58f, height * 0.78f, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return Uri.fromFile(file);
    }

    /** Answers the screen the activity last started for a result, as that screen would. */
    public static Intent answer(Activity activity, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        idle();
        return started.intent;
    }

    /** Runs a screen of this app that was started for a result, and hands its result back. */
    public static void runForResult(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        ActivityController<?> controller = Robolectric.buildActivity(classOf(started.intent), started.intent).setup();
        ShadowActivity result = shadowOf(controller.get());
        shadowOf(activity).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
        idle();
    }

    /** Starts the screen the activity last started, as the system would. */
    public static Activity follow(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(classOf(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work run until done holds, its results reaching the main thread. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            idle();
        }
    }
}
