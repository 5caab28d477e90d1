package com.zb.spiritface.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * A filter chosen for the preview; null stands for "no filter".
 */
public class FilterResult {
    private final GPUImageFilter filter;

    public FilterResult(GPUImageFilter filter) {
        this.filter = filter;
    }

    /**
     * The filter, or a plain pass-through GPUImageFilter when none was given.
     */
    public GPUImageFilter getFilter() {
        return filter != null ? filter : new GPUImageFilter();
    }
}
