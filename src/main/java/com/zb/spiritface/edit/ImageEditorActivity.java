/*
 * Edits one image, whose path arrives in the "image_path" extra, by overlaying a sticker on
 * detected faces and applying a lookup-table color filter, then saving the result. onCreate wires
 * two selection lists and asks the presenter to load the image, and the presenter reports back
 * through the EditView callbacks with the bitmap, the faces, the sticker and filter lists, a saved
 * path or an error. The chosen sticker config is drawn by LandmarkView over the GPUImageView,
 * while each filter is decoded on its own background thread. panelState records which list is
 * showing, and the shared progress overlay is hidden by the save, face and error callbacks.
 */
package com.zb.spiritface.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.fenrario.pic.image.edit.R;
import com.zb.detector.DetectedFace;
import com.zb.model.data.SpiritItem;
import com.zb.model.data.SpiritModel;
import com.zb.model.repository.ModelRepository;
import com.zb.model.render.FilterConfig;
import com.zb.spiritface.filter.FilterResult;
import com.zb.spiritface.base.AppSettings;
import com.zb.spiritface.base.BasePresenter;
import com.zb.spiritface.base.BaseActivity;
import com.zb.spiritface.main.FilterListAdapter;
import com.zb.spiritface.main.SpiritListAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

public class ImageEditorActivity extends BaseActivity implements EditContract.EditView {
    private EditContract.Presenter<EditContract.EditView> editPresenter;
    private SpiritListAdapter spiritAdapter;
    private RecyclerView spiritList;
    private FilterListAdapter filterAdapter;
    private RecyclerView filterList;
    private GPUImageView imageView;
    private LandmarkView landmarkView;
    private View closeListButton;

    private String imagePath;
    private Bitmap sourceBitmap;
    private DetectedFace[] faces;
    private List<SpiritItem> spirits = new ArrayList<>();
    private List<SpiritModel> filters = new ArrayList<>();
    private FilterConfig stickerConfig = null;
    private SpiritModel selectedFilter = null;
    private FilterResult filterWrapper;
    /**
     * 0 means no list is shown, 1 the sticker list and 2 the filter list; each show or hide method
     * returns early when the state already matches.
     */
    private int panelState = 1;
    /**
     * Stays -1 until a sticker is applied, so saving before that passes -1 to AppSettings and the
     * presenter.
     */
    private int selectedSpiritId = -1;

    private void hideList() {
        if (panelState == 0) return;
        panelState = 0;
        spiritList.setVisibility(View.GONE);
        filterList.setVisibility(View.GONE);
        closeListButton.setVisibility(View.GONE);
    }

    /**
     * Centers the image vertically in the space left above the bottom panel.
     */
    private void adjustLandmarkPadding() {
        if (sourceBitmap == null) return;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int freeHeight = displayMetrics.heightPixels - getNavigationBarHeight();
        // 176 dp is reserved for the bottom panel; for example at density 3 that subtracts 528 px.
        freeHeight -= (int) (displayMetrics.density * 176.0F);
        float bitmapDisplayHeight = sourceBitmap.getHeight();
        float scale = (float) (displayMetrics.widthPixels) / sourceBitmap.getWidth();
        bitmapDisplayHeight *= scale;
        // Worked case: a 1920 px screen with no navigation bar leaves 1392 px; a 1000x800 bitmap
        // on a 1080 px wide screen scales by 1.08 to 864 px, so the padding is (1392 - 864) / 2 =
        // 264. An image that already fills the space gets no padding.
        if (freeHeight <= bitmapDisplayHeight) return;
        int padding = (int) (freeHeight - bitmapDisplayHeight) / 2;
        findViewById(R.id.image_landmark_container).setPadding(0, padding, 0, 0);
    }

    private void showFilterPanel() {
        if (panelState == 2) return;
        panelState = 2;
        spiritList.setVisibility(View.GONE);
        filterList.setVisibility(View.VISIBLE);
        closeListButton.setVisibility(View.VISIBLE);
    }

    private void showSpiritPanel() {
        if (panelState == 1) return;
        panelState = 1;
        spiritList.setVisibility(View.VISIBLE);
        filterList.setVisibility(View.GONE);
        closeListButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSpiritsLoaded(List<SpiritItem> spiritItems) {
        // The list is refilled in place because the adapter was built around this same list
        // object.
        spirits.clear();
        spirits.addAll(spiritItems);
        spiritAdapter.refresh();
        if (spiritItems.size() == 0) return;
        // The first sticker is applied automatically, but applySpirit ignores it if the bitmap has
        // not loaded yet.
        applySpirit(spiritItems.get(0));
    }

    public void clickBack(View view) {
        finish();
    }

    public void clickCloseList(View view) {
        hideList();
    }

    public void clickProgressBar(View view) {
    }

    public void clickSaveImage(View view) {
        if (sourceBitmap == null)
            return;

        // The progress overlay stays up until onImageSaved or onError hides it.
        findViewById(R.id.progress_bar_container).setVisibility(View.VISIBLE);
        AppSettings.recordSpiritSaved(selectedSpiritId);
        editPresenter.setSpiritId(selectedSpiritId);
        // The current filter and sticker config are passed as they are, and either may still be
        // null.
        editPresenter.saveImage(selectedFilter, stickerConfig);
    }

    public void clickSelectFilterButton(View view) {
        showFilterPanel();
    }

    public void clickSelectSpiritButton(View view) {
        showSpiritPanel();
    }

    @Override
    public void onFiltersLoaded(List<SpiritModel> filterItems) {
        filters.clear();
        filters.addAll(filterItems);
        filterAdapter.refresh();
        if (filterItems.size() == 0) return;
        // selectedFilter is set before applyFilter because the filter thread compares its path
        // against this selection.
        selectedFilter = filterItems.get(0);
        applyFilter(selectedFilter);
    }

    @Override
    public void onError() {
        showToastRes(R.string.unknown_error);
        findViewById(R.id.progress_bar_container).setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editor);
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("image_path");
        // Without a path the activity finishes and returns before any view is bound.
        if (imagePath == null || imagePath.isEmpty()) {
            finish();
            return;
        }
        panelState = 1;
        closeListButton = findViewById(R.id.close_list_view_button);
        imageView = findViewById(R.id.gpu_image_view);
        landmarkView = findViewById(R.id.landmark_view);

        spiritAdapter = new SpiritListAdapter(this, spirits);
        spiritList = findViewById(R.id.spirit_select_list);
        spiritList.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
        spiritList.setHasFixedSize(true);
        spiritList.setAdapter(spiritAdapter);
        spiritAdapter.setSpiritClickListener(new SpiritListAdapter.SpiritClickListener() {
            @Override
            public void onSpiritClick(SpiritItem spiritItem) {
                applySpirit(spiritItem);
            }
        });

        filterAdapter = new FilterListAdapter(filters);
        filterList = findViewById(R.id.filter_select_list);
        filterList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        filterList.setHasFixedSize(true);
        filterList.setAdapter(filterAdapter);
        filterAdapter.setFilterSelectListener(new FilterListAdapter.FilterSelectListener() {
            @Override
            public void onFilterSelected(SpiritModel filter) {
                selectedFilter = filter;
                applyFilter(filter);
            }
        });

        // editPresenter is already set here because super.onCreate calls createPresenter.
        editPresenter.loadImage(imagePath);
    }


    private void applySpirit(SpiritItem spiritItem) {
        if (sourceBitmap == null)
            return;
        // 应用贴纸
        selectedSpiritId = spiritItem.getId();

        AppSettings.recordSpiritSelected(selectedSpiritId);

        // The previous config is released before it is replaced, so only one loaded config is held
        // at a time.
        if (stickerConfig != null)
            stickerConfig.release();
        stickerConfig = ModelRepository.getInstance(this).loadConfig(spiritItem.getId());
        // faces may still be null if detection has not finished, in which case LandmarkView draws
        // nothing until onFacesDetected supplies them.
        landmarkView.setFaces(faces, stickerConfig, sourceBitmap.getWidth(), sourceBitmap.getHeight());
    }

    public static void start(Context context, String imgPath) {
        Intent intent = new Intent(context,ImageEditorActivity.class);
        intent.putExtra("image_path", imgPath);
        context.startActivity(intent);
    }

    private void applyFilter(final SpiritModel filter) {
        // Every selection starts a new thread, so several can run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = filter.getFilterPath();
                // An empty or missing path installs a FilterResult built with no lookup filter.
                if (path == null || path.equals("")) {
                    filterWrapper = new FilterResult(null);
                    imageView.setFilter(filterWrapper.getFilter());
                    return;
                }
                try {
                    Log.i("ImageEditorActivity", "apply filter " + path);
                    InputStream is = getAssets().open(path);
                    Bitmap lookupTable = BitmapFactory.decodeStream(is);
                    GPUImageTwoInputFilter lookupFilter = new GPUImageLookupFilter();
                    lookupFilter.setBitmap(lookupTable);
                    is.close();
                    // A thread of an earlier tap that ends late does not replace the selected filter.
                    synchronized (ImageEditorActivity.this) {
                        // The lock and the path comparison make sure only the thread for the
                        // current selection installs its filter.
                        if (!path.equals(selectedFilter.getFilterPath())) return;
                        filterWrapper = new FilterResult(lookupFilter);
                        imageView.setFilter(filterWrapper.getFilter());
                    }
                } catch (IOException e) {
                    // A failed asset read leaves the current filter in place.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public BasePresenter createPresenter() {
        // The typed reference is kept for this activity's own calls, and the same object goes back
        // to BaseActivity, which drives its lifecycle hooks.
        editPresenter = EditContract.newPresenter(this, this);
        return editPresenter;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        sourceBitmap = bitmap;
        imageView.setImage(bitmap);
        // The overlay is redrawn with whatever faces are known at this point, scaled to the new
        // bitmap size.
        landmarkView.setFaces(faces, stickerConfig, bitmap.getWidth(), bitmap.getHeight());
        adjustLandmarkPadding();
    }

    @Override
    public void onFacesDetected(DetectedFace[] faces) {
        findViewById(R.id.progress_bar_container).setVisibility(View.GONE);
        this.faces = faces;
        // This uses sourceBitmap's size, so it expects onBitmapLoaded to have run first.
        landmarkView.setFaces(faces, stickerConfig, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        if (faces == null || faces.length == 0) {
            showToastRes(R.string.no_face_in_picture);
        }
    }

    @Override
    public void onImageSaved(String path) {
        findViewById(R.id.progress_bar_container).setVisibility(View.GONE);
        showToast(getString(R.string.picture_saved));
        // The media scanner broadcast makes the saved file visible to gallery apps.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
        sendBroadcast(intent);
    }
}
