/*
 * Turns each Effect into its matching EffectProcessor subtype: IntensityFilterConfig gives
 * IntensityFilterResult, SimpleFilterConfig gives SimpleFilterResult, and PlainFilterConfig gives
 * PlainFilterResult. createResult and createPreview dispatch the same way and differ only in how
 * they load the asset named by config.name. Each processor keeps a reference to the very config
 * passed in, so later edits to that config, such as a new intensity, show through the processor.
 * Previewer builds its live filters with createPreview.
 */
package com.fenrario.pic.image.edit.page.filter.effect;

import android.content.Context;

import com.fenrario.pic.image.edit.lib.BitmapUtils;

/**
 * Builds processors from Effect configs. The result variants load asset bitmaps scaled to maxSize;
 * the preview variants load them through loadAssetBitmap. Each returned processor owns its
 * bitmap, and the caller must recycle it.
 */
public class EffectProcessorFactory {
    /**
     * Passed as both the width and the height bound to loadScaledAssetBitmap; it is
     * package-private, so code in the same package can change it before building results.
     */
    int maxSize = 97;
    private Context context;

    public EffectProcessorFactory(Context context) {
        this.context = context;
    }

    public EffectProcessor createResult(Effect config) {
        final EffectProcessor effectProcessor;
        // The three config classes are siblings, so the order of the checks does not matter; a
        // null config, or any other Effect, matches no branch and yields null.
        if (config instanceof Effect.IntensityFilterConfig) {
            effectProcessor = createIntensityResult((Effect.IntensityFilterConfig) config);
        } else if (config instanceof Effect.SimpleFilterConfig) {
            effectProcessor = createSimpleResult((Effect.SimpleFilterConfig) config);
        } else if (config instanceof Effect.PlainFilterConfig) {
            effectProcessor = createPlainResult((Effect.PlainFilterConfig) config);
        } else {
            effectProcessor = null;
        }
        return effectProcessor;
    }

    public EffectProcessor.IntensityFilterResult createIntensityResult(Effect.IntensityFilterConfig config) {
        final EffectProcessor.IntensityFilterResult result = new EffectProcessor.IntensityFilterResult();
        result.config = config;
        // The asset path is the config's name as given, loaded through the factory's context.
        result.bitmap = BitmapUtils.loadScaledAssetBitmap(config.name, maxSize, maxSize, context);
        return result;
    }

    public EffectProcessor.SimpleFilterResult createSimpleResult(Effect.SimpleFilterConfig config) {
        final EffectProcessor.SimpleFilterResult result = new EffectProcessor.SimpleFilterResult();
        result.config = config;
        result.bitmap = BitmapUtils.loadScaledAssetBitmap(config.name, maxSize, maxSize, context);
        return result;
    }

    public EffectProcessor.PlainFilterResult createPlainResult(Effect.PlainFilterConfig config) {
        final EffectProcessor.PlainFilterResult result = new EffectProcessor.PlainFilterResult();
        result.config = config;
        result.bitmap = BitmapUtils.loadScaledAssetBitmap(config.name, maxSize, maxSize, context);
        return result;
    }

    /**
     * Same dispatch as createResult, including the null return for unknown or null configs.
     */
    public EffectProcessor createPreview(Effect config) {
        final EffectProcessor effectProcessor;
        if (config instanceof Effect.IntensityFilterConfig) {
            effectProcessor = createIntensityPreview((Effect.IntensityFilterConfig) config);
        } else if (config instanceof Effect.SimpleFilterConfig) {
            effectProcessor = createSimplePreview((Effect.SimpleFilterConfig) config);
        } else if (config instanceof Effect.PlainFilterConfig) {
            effectProcessor = createPlainPreview((Effect.PlainFilterConfig) config);
        } else {
            effectProcessor = null;
        }
        return effectProcessor;
    }

    public EffectProcessor.IntensityFilterResult createIntensityPreview(Effect.IntensityFilterConfig config) {
        final EffectProcessor.IntensityFilterResult result = new EffectProcessor.IntensityFilterResult();
        result.config = config;
        // Loads the asset without the maxSize bound that the result variants apply.
        result.bitmap = BitmapUtils.loadAssetBitmap(config.name, context);
        return result;
    }

    public EffectProcessor.SimpleFilterResult createSimplePreview(Effect.SimpleFilterConfig config) {
        final EffectProcessor.SimpleFilterResult result = new EffectProcessor.SimpleFilterResult();
        result.config = config;
        result.bitmap = BitmapUtils.loadAssetBitmap(config.name, context);
        return result;
    }

    public EffectProcessor.PlainFilterResult createPlainPreview(Effect.PlainFilterConfig config) {
        final EffectProcessor.PlainFilterResult result = new EffectProcessor.PlainFilterResult();
        result.config = config;
        result.bitmap = BitmapUtils.loadAssetBitmap(config.name, context);
        return result;
    }
}
