package com.fenrario.pic.image.edit;

import com.fenrario.pic.image.edit.lib.RateManager;
import com.fenrario.pic.image.edit.lib.a.InterstitialAdManager;
import com.fenrario.pic.image.edit.lib.c.FrequencyCappedAdManager;
import com.fenrario.pic.image.edit.lib.c.InterstitialAdProvider;
import com.zb.model.repository.ModelRepository;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric keeps static state from one test to the next: each test class clears the app's
 * singletons after a test, so the next start makes them anew as a new process would.
 */
final class TestApp {
    static void reset() {
        ReflectionHelpers.setStaticField(InterstitialAdManager.class, "instance", null);
        ReflectionHelpers.setStaticField(FrequencyCappedAdManager.class, "instance", null);
        ReflectionHelpers.setStaticField(InterstitialAdProvider.class, "instance", null);
        ReflectionHelpers.setStaticField(RateManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ModelRepository.class, "instance", null);
    }
}
