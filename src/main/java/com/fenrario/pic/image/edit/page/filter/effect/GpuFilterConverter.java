/*
 * Maps an EffectProcessor to a new GPUImage filter by subtype: intensity results become lookup
 * filters, simple results overlay blends and plain results screen blends. Each filter takes the
 * processor's bitmap as its second input, so that bitmap must stay unrecycled while the filter is
 * in use. A fresh filter is built on every call.
 */
package com.fenrario.pic.image.edit.page.filter.effect;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;

public class GpuFilterConverter {
    public GPUImageFilter toGpuFilter(EffectProcessor filterResult) {
        final GPUImageFilter gpuFilter;
        // The subtypes are siblings; a null or plain base EffectProcessor matches no branch and
        // yields null.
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
     * The bitmap serves as the lookup table, and intensity comes from the processor's config: the
     * default of 1 or a value stored by Previewer.setIntensity.
     */
    public GPUImageLookupFilter toIntensityGpuFilter(EffectProcessor.IntensityFilterResult result) {
        final GPUImageLookupFilter gpuLookupFilter = new GPUImageLookupFilter();
        gpuLookupFilter.setBitmap(result.bitmap);
        gpuLookupFilter.setIntensity(result.getIntensity());
        return gpuLookupFilter;
    }

    /**
     * The processor's bitmap is blended over the image in overlay mode.
     */
    public GPUImageOverlayBlendFilter toSimpleGpuFilter(EffectProcessor.SimpleFilterResult result) {
        final GPUImageOverlayBlendFilter gpuOverlayFilter = new GPUImageOverlayBlendFilter();
        gpuOverlayFilter.setBitmap(result.bitmap);
        return gpuOverlayFilter;
    }

    /**
     * The processor's bitmap is blended over the image in screen mode.
     */
    public GPUImageScreenBlendFilter toPlainGpuFilter(EffectProcessor.PlainFilterResult result) {
        final GPUImageScreenBlendFilter gpuPlainFilter = new GPUImageScreenBlendFilter();
        gpuPlainFilter.setBitmap(result.bitmap);
        return gpuPlainFilter;
    }
}
