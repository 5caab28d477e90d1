/*
 * Drives the spiritface splash, camera and result screens through Robolectric on the fake host,
 * then checks the rules those screens rest on: sticker placement, the flash cycle and the privacy
 * gate. Every test starts from setUp, which installs the host and its camera and clears the fake
 * face and the interstitial ad state. tearDown clears the face, the fake camera picture and the ad
 * state again and resets TestApp, so no test inherits another's state. Screens are started with
 * startCamera or Robolectric's activity builder and inspected through shadows. Host.waitFor and
 * Host.idle let background and posted work finish before each assertion.
 */
package com.fenrario.pic.image.edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.zb.detector.DetectedFace;
import com.zb.model.render.FilterConfig;
import com.zb.spiritface.base.AppSettings;
import com.zb.spiritface.main.MainActivity;
import com.zb.spiritface.privacy.PrivacyPolicyStore;
import com.zb.spiritface.result.PictureResultActivity;
import com.zb.spiritface.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import host.Host;
import host.ShadowHostCamera;
import host.ShadowHostFaceDetector;

/** The spiritface splash, camera and result screens, started as the system starts them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpiritCameraTest {
    /**
     * Order matters here: the splash test compares the requested array to this one element by
     * element, and answers the results in the same order, camera first.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() {
        Host.install(true);
        Host.installCamera();
        // Zeros are the starting face; a test that needs a face on the picture sets its own before
        // starting the camera.
        ShadowHostFaceDetector.setFace(0, 0, 0);
        InterstitialAd.resetForTest();
    }

    @After
    public void tearDown() {
        ShadowHostFaceDetector.setFace(0, 0, 0);
        ShadowHostCamera.setPicture(null);
        InterstitialAd.resetForTest();
        TestApp.reset();
    }

    // The three screens' jobs.

    @Test
    public void splashAsksForBothPermissionsThenOpensTheCameraAfterItsWait() {
        Application app = RuntimeEnvironment.getApplication();
        // With both permissions denied, setting up the splash alone must make it request them.
        shadowOf(app).denyPermissions(PERMISSIONS);
        SplashActivity refused = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(refused).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // The camera is granted but storage refused, and one refusal is enough for the splash to
        // finish and start only the permission request action.
        refused.onRequestPermissionsResult(request.requestCode, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(refused).getNextStartedActivity().getAction());
        // The second read is null, so on a refusal the camera screen is never started.
        assertNull(shadowOf(refused).getNextStartedActivity());

        shadowOf(app).grantPermissions(PERMISSIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Once both are granted, nothing is requested and nothing is started until the main looper
        // has run five seconds of delayed work.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void cameraListsSwitchesAndTakesThePictureWithTheChosenStickerOnTheFace() throws Exception {
        PrivacyPolicyStore.setAccepted();
        // The face is given as fractions of the picture: on the 960 x 1280 shot, 0.5 x 960 = 480,
        // 0.4 x 1280 = 512 and 0.24 x 960 = 230.4, the numbers the sticker check below uses.
        ShadowHostFaceDetector.setFace(0.5f, 0.4f, 0.24f);
        MainActivity activity = startCamera();
        RecyclerView spirits = activity.findViewById(R.id.spirit_select_list);
        RecyclerView filters = activity.findViewById(R.id.filter_select_list);
        assertEquals(3, spirits.getAdapter().getItemCount());
        assertEquals(4, filters.getAdapter().getItemCount());
        // The two lists take turns: choosing filters hides the spirits, and choosing spirits shows
        // them again.
        activity.findViewById(R.id.select_filter_button).performClick();
        assertTrue(filters.isShown());
        assertFalse(spirits.isShown());
        activity.findViewById(R.id.select_spirit_button).performClick();
        assertTrue(spirits.isShown());

        View flash = activity.findViewById(R.id.switch_flash);
        ImageView camera = activity.findViewById(R.id.switch_camera);
        // Camera 0 shows the back icon and camera 1 the front icon, and the flash button is
        // visible only while camera 0 is open.
        assertEquals(R.drawable.camera_switch_back, shadowOf(camera.getDrawable()).getCreatedFromResId());
        camera.performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(R.drawable.camera_switch_front, shadowOf(camera.getDrawable()).getCreatedFromResId());
        assertFalse(flash.isShown());
        camera.performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(R.drawable.camera_switch_back, shadowOf(camera.getDrawable()).getCreatedFromResId());
        assertTrue(flash.isShown());

        // Until it is measured and laid out, the RecyclerView binds no view holders, so the lookup
        // by position would return null.
        layout(spirits);
        // Position 1 is the sticker the comment below calls spirit 2, the same pairing the editor
        // test makes with loadConfig(2).
        spirits.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.take_picture_button).performClick();
        // The picture is taken and saved off the main thread, so the test polls until the result
        // screen has been started.
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureResultActivity.class.getName(), result.getComponent().getClassName());
        Bitmap picture = BitmapFactory.decodeFile(result.getStringExtra("IMAGE_PATH"));
        assertEquals(960, picture.getWidth());
        assertEquals(1280, picture.getHeight());
        // The face (480, 512), eyes 230.4 apart, wears spirit 2's magenta sticker in 192..768 x 108.8..396.8.
        assertColour(Color.rgb(225, 45, 140), picture.getPixel(480, 250));
        // y 420 lies below the sticker's bottom edge, so that pixel keeps the made picture's own
        // colour.
        assertColour(Color.rgb(200, 150, 120), picture.getPixel(480, 420));
    }

    @Test
    public void resultShowsThePictureSharesItThroughTheProviderAndOffersRating() throws Exception {
        // A 960 x 1280 picture from the host is copied to a path named like the editor's saves,
        // and its path is handed to the screen in IMAGE_PATH.
        File picture = new File(Environment.getExternalStorageDirectory(), "Pictures/SpiritFace_1.jpg");
        picture.getParentFile().mkdirs();
        Files.copy(new File(Host.makePicture("result.jpg", 960, 1280).getPath()).toPath(), picture.toPath());
        // Two spirit choices are saved before the screen opens, and with them a support-library
        // AlertDialog is expected to be showing at once.
        AppSettings.saveSpiritIndex(1);
        AppSettings.saveSpiritIndex(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureResultActivity.class)
                .putExtra("IMAGE_PATH", picture.getPath());
        PictureResultActivity activity = Robolectric.buildActivity(PictureResultActivity.class, intent).setup().get();
        ImageView image = activity.findViewById(R.id.image_view);
        assertEquals(960, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Sharing wraps an ACTION_SEND intent in a chooser; the send grants read access to a
        // content URI of the app's provider, and reading that URI back must give the same 960-wide
        // picture.
        activity.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.zb.spiritface.provider", stream.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertEquals(960, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    // The rules those jobs rest on.

    @Test
    public void stickerIsScaledToTheFaceAndSitsAboveTheEyes() {
        // A 128 x 64 sticker on a face at (500, 400) with eyes 100 apart in a 1000 x 800 picture:
        // width 2.5 x 100 = 250 centred on 500 gives 375..625, height 250 x 64 / 128 = 125, bottom
        // 400 - 50 = 350, top 225.
        FilterConfig config = new FilterConfig(Bitmap.createBitmap(128, 64, Bitmap.Config.ARGB_8888));
        config.setFace(new DetectedFace(500, 400, 100), 1000, 800);
        assertEquals(new RectF(375, 225, 625, 350), config.getPlacement());
    }

    @Test
    public void flashButtonCyclesOnOffAutoInTheCameraAndItsIcon() throws Exception {
        PrivacyPolicyStore.setAccepted();
        MainActivity activity = startCamera();
        ImageView flash = activity.findViewById(R.id.switch_flash);
        // The camera opens with the flash on auto, and each click then steps on, off, auto, with
        // the icon following the mode.
        assertEquals("auto", camera(activity).getParameters().getFlashMode());
        String[] modes = {"on", "off", "auto"};
        int[] icons = {R.drawable.btn_flash_on, R.drawable.btn_flash_off, R.drawable.btn_flash_auto};
        for (int i = 0; i < modes.length; i++) {
            flash.performClick();
            assertEquals(modes[i], camera(activity).getParameters().getFlashMode());
            assertEquals(icons[i], shadowOf(flash.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void privacyDialogShowsUntilAcceptedAndAcceptingStartsTheCamera() throws Exception {
        // Without setAccepted the privacy dialog shows, and no camera is opened until it is
        // accepted.
        MainActivity activity = startCamera();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(camera(activity));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The camera is opened from posted work after accepting, so the looper is idled before the
        // checks.
        Host.idle();
        assertFalse(dialog.isShowing());
        assertTrue(PrivacyPolicyStore.isAccepted());
        assertTrue(shadowOf(camera(activity)).isPreviewing());

        // Clearing the dialog record lets the second start prove that no dialog is shown once
        // acceptance has been stored.
        ShadowDialog.reset();
        MainActivity again = startCamera();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(camera(again)).isPreviewing());
    }

    /** Starts the camera screen and waits for its spirit and filter lists. */
    private static MainActivity startCamera() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView spirits = activity.findViewById(R.id.spirit_select_list);
        RecyclerView filters = activity.findViewById(R.id.filter_select_list);
        // The adapters may be set only after setup returns, so the method polls until both exist
        // before callers use them.
        Host.waitFor(() -> spirits.getAdapter() != null && filters.getAdapter() != null);
        return activity;
    }

    private static Camera camera(MainActivity activity) {
        // Reads the private field camera of the private field controller by name; it is null
        // before the privacy dialog is accepted, and renaming either field breaks these tests.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "controller"), "camera");
    }

    private static void layout(View view) {
        // An exact 1080 x 400 size gives the list room to bind its first items.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 400);
    }

    /** The colours agree within JPEG's error. */
    private static void assertColour(int expected, int actual) {
        // Sums the absolute red, green and blue differences and ignores alpha: expected (225, 45,
        // 140) against (215, 50, 150) gives 10 + 5 + 10 = 25, under the limit of 40.
        int diff = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        // Masking with 0xffffff drops alpha, so the message prints six hex digits.
        assertTrue(String.format("expected #%06x, was #%06x", expected & 0xffffff, actual & 0xffffff), diff < 40);
    }
}
