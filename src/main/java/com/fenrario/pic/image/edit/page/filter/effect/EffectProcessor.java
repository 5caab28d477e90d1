/*
 * Pairs an Effect with the bitmap loaded for it, and recycle frees that bitmap through
 * BitmapUtils. The subclass decides which GPU filter GpuFilterConverter builds.
 * IntensityFilterResult reads intensity live from its config.
 */
package com.fenrario.pic.image.edit.page.filter.effect;

import android.graphics.Bitmap;

import com.fenrario.pic.image.edit.lib.BitmapUtils;

public class EffectProcessor {

    public Effect config;
    public Bitmap bitmap;

    public void recycle() {
        bitmap = BitmapUtils.recycleBitmap(bitmap);
    }

    public static class IntensityFilterResult extends EffectProcessor {
        public float getIntensity() {
            return ((Effect.IntensityFilterConfig) config).intensity;
        }

    }
    public static class SimpleFilterResult extends EffectProcessor {

    }
    public static class PlainFilterResult extends EffectProcessor {

    }
}
