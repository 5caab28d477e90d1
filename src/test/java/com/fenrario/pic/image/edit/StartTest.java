/*
 * Launches the app as the launcher does through AppStart, then checks either the entry screen or,
 * with storage refused, the no-permission screen, and that a permanent refusal is not requested
 * again on resume.
 */
package com.fenrario.pic.image.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Instrumentation;
import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenrario.pic.image.edit.lib.NoPermissionFragment;
import com.fenrario.pic.image.edit.page.entry.EntryActivity;
import com.fenrario.pic.image.edit.page.entry.EntryFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import host.AppStart;
import host.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @After
    public void tearDown() {
        TestApp.reset();
    }

    @Test
    public void launcherOpensEntryScreenWithItsFourButtons() throws Exception {
        // With Host.install(true), the fragment tagged entry must be present and all four of its
        // buttons shown.
        Host.install(true);
        AppCompatActivity activity = (AppCompatActivity) AppStart.launch();
        assertTrue(activity instanceof EntryActivity);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("entry") instanceof EntryFragment);
        for (int id : new int[]{R.id.settingIv, R.id.editIv, R.id.filterIv, R.id.beautyIv}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void refusedStorageShowsNoPermissionScreen() throws Exception {
        // With Host.install(false), the launch must request storage; the answer uses request code
        // 1.
        Host.install(false);
        AppCompatActivity activity = (AppCompatActivity) AppStart.launch();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(asked);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Idling lets the fragment swap run: the need fragment replaces entry, and a toast asks
        // for storage.
        Host.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("need") instanceof NoPermissionFragment);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("entry"));
        assertEquals(activity.getString(R.string.grant_storage_permission), ShadowToast.getTextOfLatestToast());
        // A permanent denial is answered at once and the activity resumes: it is not asked again.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        // assertSame proves that the pause and resume made no new permission request.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }
}
