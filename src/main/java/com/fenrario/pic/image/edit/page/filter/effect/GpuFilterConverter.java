package com.fenrario.pic.image.edit.page.filter.effect;

import jp.co.cyberagent.android.gpuimage.a_2;
import jp.co.cyberagent.android.gpuimage.b;
import jp.co.cyberagent.android.gpuimage.c;
import jp.co.cyberagent.android.gpuimage.e;

/**
 * Maps each processor subtype to a GPUImage filter. Any other type, including null, gives null,
 * because instanceof is false for null.
 */
public class GpuFilterConverter {
    public a_2 toGpuFilter(EffectProcessor filterResult) {
        final a_2 gpuFilter;
        if (filterResult instanceof EffectProcessor.IntensityFilterResult) {
            gpuFilter = toIntensityGpuFilter((EffectProcessor.IntensityFilterResult) filterResult);
        } else if (filterResult instanceof EffectProcessor.SimpleFilterResult) {
            gpuFilter = toSimpleGpuFilter((EffectProcessor.SimpleFilterResult) filterResult);
        } else if (filterResult instanceof EffectProcessor.PlainFilterResult) {
            gpuFilter = toPlainGpuFilter((EffectProcessor.PlainFilterResult) filterResult);
        } else {
            gpuFilter = null;
        }
        return gpuFilter;
    }

    /**
     * The intensity is copied when the filter is built, so later config changes do not reach this
     * filter. That is why Previewer.setIntensity also updates the filter itself.
     */
    public b toIntensityGpuFilter(EffectProcessor.IntensityFilterResult result) {
        final b gpuLookupFilter = new b();
        gpuLookupFilter.a(result.bitmap);
        gpuLookupFilter.a(result.getIntensity());
        return gpuLookupFilter;
    }

    public c toSimpleGpuFilter(EffectProcessor.SimpleFilterResult result) {
        final c gpuLookupFilter = new c();
        // The filter uses the processor's bitmap, so keep the processor unrecycled while the
        // filter is in use.
        gpuLookupFilter.a(result.bitmap);
        return gpuLookupFilter;
    }

    public e toPlainGpuFilter(EffectProcessor.PlainFilterResult result) {
        final e gpuPlainFilter = new e();
        gpuPlainFilter.a(result.bitmap);
        return gpuPlainFilter;
    }
}
