/*
 * Applies a processor's effect to a bitmap off screen: process converts the processor to a GPU
 * filter, installs it on a GPUImage owned by this renderer and returns the filtered bitmap.
 * setConverter must run before process.
 */
package com.fenrario.pic.image.edit.page.filter.effect;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class EffectRenderer {
    private GPUImage gpuImage;
    private GpuFilterConverter converter;

    public EffectRenderer(Context context) {
        gpuImage = new GPUImage(context);
    }

    public void setConverter(GpuFilterConverter converter) {
        this.converter = converter;
    }

    public Bitmap process(Bitmap bitmap, EffectProcessor result) {
        gpuImage.setFilter(converter.toGpuFilter(result));
        return gpuImage.getBitmapWithFilterApplied(bitmap);
    }
}
