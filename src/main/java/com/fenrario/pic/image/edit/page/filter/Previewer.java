/*
 * Fragment that shows a live GPUImage preview of one bitmap with one effect, on a GLSurfaceView
 * centred in containerFl. Callers set the factory and the converter, then call setBitmap, which
 * builds the surface and the GPUImage. Only after that can applyConfig turn an Effect into an
 * owned EffectProcessor, convert it to a GPU filter and install it; setIntensity then tunes that
 * filter in place. The fragment owns both the source bitmap and the current processor, recycling
 * each when it is replaced and in onDestroy. Effect and intensity changes are reported through the
 * listener's onChanged.
 */
package com.fenrario.pic.image.edit.page.filter;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenrario.pic.image.edit.R;
import com.fenrario.pic.image.edit.lib.BitmapUtils;
import com.fenrario.pic.image.edit.lib.RateManager;
import com.fenrario.pic.image.edit.page.filter.effect.Effect;
import com.fenrario.pic.image.edit.page.filter.effect.EffectProcessor;
import com.fenrario.pic.image.edit.page.filter.effect.EffectProcessorFactory;
import com.fenrario.pic.image.edit.page.filter.effect.GpuFilterConverter;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

public class Previewer extends Fragment {
    @BindView(R.id.containerFl) FrameLayout containerFl;
    EffectProcessorFactory filterFactory;
    /**
     * Defaults to the shared no-op listener, so applyConfig and setIntensity can call onChanged
     * before setListener has run.
     */
    Listener listener = NoOpListener.getInstance();
    GPUImage gpuImage;
    /**
     * Processor whose bitmap feeds the installed filter; applyConfig replaces and recycles it,
     * createGlView rebuilds a filter from it, and onDestroy recycles it.
     */
    EffectProcessor currentResult;
    Bitmap bitmap;
    GPUImageFilter gpuFilter;
    GpuFilterConverter gpuConverter;
    /**
     * Same object the current processor holds as its config, so the value setIntensity writes here
     * is what IntensityFilterResult.getIntensity later reads.
     */
    private Effect currentConfig;
    GLSurfaceView surfaceView;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setGpuConverter(GpuFilterConverter gpuConverter) {
        this.gpuConverter = gpuConverter;
    }

    public void setFilterFactory(EffectProcessorFactory filterFactory) {
        this.filterFactory = filterFactory;
    }

    public EffectProcessor getCurrentResult() {
        return this.currentResult;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.filter_previewer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    public void applyConfig(Effect config) {
        this.currentConfig = config;
        // filterFactory and gpuConverter must already be set, and gpuImage created by setBitmap,
        // before this runs.
        EffectProcessor effectProcessor = this.filterFactory.createPreview(currentConfig);
        gpuFilter = gpuConverter.toGpuFilter(effectProcessor);
        gpuImage.setFilter(this.gpuFilter);
        // The old processor is recycled only after the new filter is installed, so its bitmap is
        // not freed while it still backs the active filter.
        if (currentResult != null) {
            currentResult.recycle();
        }
        currentResult = effectProcessor;
        RateManager.peekInstance().recordUseAndCheck(getActivity());
        listener.onChanged();
    }

    /**
     * Only valid after applyConfig with an IntensityFilterConfig; for overlay or screen effects
     * both casts below throw ClassCastException.
     */
    public void setIntensity(float intensity) {
        ((GPUImageLookupFilter) gpuFilter).setIntensity(intensity);
        gpuImage.requestRender();
        ((Effect.IntensityFilterConfig) currentConfig).intensity = intensity;
        listener.onChanged();
    }

    public void setBitmap(Bitmap newBitmap) {
        // A new surface and GPUImage are built only for the first bitmap or on a size change; for
        // example, 800x600 after 800x600 reuses them, while 600x800 rebuilds them.
        if (bitmap == null || bitmap.getWidth() != newBitmap.getWidth() || bitmap.getHeight() != newBitmap.getHeight()) {
            createGlView();
            resizeView(newBitmap.getWidth(), newBitmap.getHeight());
        }
        // Passing the same bitmap again keeps it; a different old bitmap is recycled unless it is
        // already recycled.
        if (bitmap != null && bitmap != newBitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        this.bitmap = newBitmap;
        gpuImage.setImage(bitmap);
    }

    /**
     * Replaces the preview surface; gpuImage is reassigned, so the previous instance and its
     * filter are dropped.
     */
    private void createGlView() {
        if (surfaceView != null) {
            containerFl.removeView(surfaceView);
            surfaceView.onPause();
            // re-parent the old surface so it is detached from the container
            FrameLayout frameLayout = new FrameLayout(getActivity().getApplication());
            frameLayout.addView(surfaceView);
        }
        surfaceView = new GLSurfaceView(getActivity().getApplication());
        // The surface starts at 1x1 pixels, and resizeView sets its real size once the container
        // has a width.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(1, 1);
        lp.gravity = Gravity.CENTER;
        surfaceView.setLayoutParams(lp);
        gpuImage = new GPUImage(getActivity().getApplication());
        gpuImage.setScaleType(GPUImage.ScaleType.CENTER_CROP);
        gpuImage.setGLSurfaceView(surfaceView);
        // The new GPUImage starts with no effect, so the current one is built again for it.
        if (currentResult != null) {
            gpuFilter = gpuConverter.toGpuFilter(currentResult);
            gpuImage.setFilter(gpuFilter);
        }
        // Index 0 places the surface below any other children of the container.
        containerFl.addView(surfaceView, 0);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (currentResult != null) {
            currentResult.recycle();
        }
        bitmap = BitmapUtils.recycleBitmap(bitmap);
    }

    public void resizeView(int width, int height) {
        // Before layout the container width is 0, so the surface keeps its old size until
        // refreshSize is called later.
        if (containerFl.getWidth() != 0) {
            final float fitScale = BitmapUtils.computeScale(width, height, containerFl.getWidth(), containerFl.getHeight());
            // For example, a scale of 0.5 turns a 1000x750 bitmap into a 500x375 view; the int
            // cast truncates fractional pixels.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (width * fitScale), (int) (height * fitScale));
            lp.gravity = Gravity.CENTER;
            surfaceView.setLayoutParams(lp);
        }
    }

    public boolean hasCurrentResult() {
        return currentResult != null;
    }

    /**
     * Needs a bitmap from setBitmap; it reruns the fit against the container's current size.
     */
    public void refreshSize() {
        resizeView(bitmap.getWidth(), bitmap.getHeight());
    }

    public interface Listener {
        void onChanged();
    }

    /**
     * Body of NoOpListener.onChanged.
     */
    static void doNothing(){
        
    }
}
