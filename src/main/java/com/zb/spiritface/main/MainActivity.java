/*
 * Camera screen that previews through a GPU image view with a landmark overlay, lets the user pick
 * a spirit from a grid and a colour lookup filter from a horizontal list, and takes pictures. A
 * CameraController owns the camera; the activity feeds it the selected spirit's filter config and
 * builds the lookup filter through createFilterResult. The camera starts only after the privacy
 * policy is accepted, either from the privacy dialog or on resume. Spirits arrive from the
 * presenter via onSpiritsLoaded, while filters are built on a worker thread in loadFilters.
 */
package com.zb.spiritface.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.fenrario.pic.image.edit.R;
import com.zb.model.data.SpiritItem;
import com.zb.model.data.SpiritModel;
import com.zb.model.repository.ModelRepository;
import com.zb.model.render.FilterConfig;
import com.zb.spiritface.filter.FilterResult;
import com.zb.spiritface.privacy.PrivacyPolicyStore;
import com.zb.spiritface.base.AppSettings;
import com.zb.spiritface.base.BaseActivity;
import com.zb.spiritface.base.BasePresenter;
import com.zb.spiritface.file.SelectFileActivity;
import com.zb.spiritface.result.PictureResultActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

public class MainActivity extends BaseActivity
        implements CameraController.CameraStateListener,
        MainPresenterContract.MainView, SpiritListAdapter.SpiritClickListener {

    /**
     * Drives which bottom panel is visible. The show and hide methods return early when the state
     * already matches, and back press uses it to close an open panel first.
     */
    private int panelState = 1;// 0-hidden, 1-spirit list, 2-filter list
    private SpiritListAdapter spiritAdapter;
    private List<SpiritItem> spiritItems = new ArrayList<>();
    private List<SpiritModel> filterItems = new ArrayList<>();
    private MainPresenterContract.MainPresenterHolder<MainPresenterContract.MainView> presenter;

    /**
     * Asset path of the chosen lookup image. Empty means no filter, which createFilterResult turns
     * into a null filter.
     */
    private String selectedFilterPath = "";
    /**
     * Stays -1 until a spirit is selected; clickTakePicture saves this value and hands it to the
     * presenter.
     */
    private int selectedSpiritId = -1;
    private CameraController controller;
    private RecyclerView spiritList;
    private RecyclerView filterList;

    private View closeListButton;

    /**
     * Width divided by height (9:16), given to both the preview and the landmark view so they
     * measure to the same size.
     */
    private float previewRatio = 0.5625f;
    private void showSpiritList()
    {
        if(panelState == 1) {
            return;
        }

        panelState = 1;
        spiritList.setVisibility(View.VISIBLE);
        filterList.setVisibility(View.GONE);
        closeListButton.setVisibility(View.VISIBLE);
    }
    private void hideLists()
    {
        if(panelState == 0) {
            return;
        }
        panelState = 0;
        spiritList.setVisibility(View.GONE);
        filterList.setVisibility(View.GONE);
        closeListButton.setVisibility(View.GONE);
    }
    private SpannableString buildPrivacyText()
    {
        String msg = getString(R.string.msg_privacy);
        // The message must contain '{' before '}'; otherwise the indices are -1 or reversed and
        // setSpan throws.
        int start = msg.indexOf('{');
        int end = msg.indexOf('}');
        // Braces become spaces rather than being removed, so the string keeps its length and the
        // saved indices still point at the link text. For "Read {policy} now", start 5 and end 12
        // span " policy", with the opening space included.
        msg = msg.replace('{',' ');
        msg = msg.replace('}',' ');
        SpannableString ss = new SpannableString(msg);
        ss.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void onClick(View view)
            {
                openPrivacyPolicy();
            }
        };
        // Clickable spans respond only with LinkMovementMethod on the TextView, which
        // showPrivacyDialog sets.
        ss.setSpan(cs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
    private void openPrivacyPolicy()
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://photo-app.example/support/privacy/policy.html"));
        startActivity(intent);
    }
    private void loadFilters()
    {
        // Decoding the sample bitmap and building the filter models runs off the UI thread; the
        // list is wired up afterwards on the UI thread.
        new Thread(new Runnable() {
            public void run() {
                filterItems.clear();
                Resources resources = MainActivity.this.getResources();
                Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.filter_sample);
                // The sample bitmap is handed to the repository to build the filter models;
                // onDestroy later releases every model in this list.
                filterItems.addAll(ModelRepository.getInstance(MainActivity.this).getFilters(bitmap));
                MainActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        filterList = findViewById(R.id.filter_select_list);
                        filterList.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
                        filterList.setHasFixedSize(true);
                        FilterListAdapter adapter = new FilterListAdapter(filterItems);
                        filterList.setAdapter(adapter);
                        adapter.setFilterSelectListener(new FilterListAdapter.FilterSelectListener() {
                            public void onFilterSelected(SpiritModel filter) {
                                // Only the asset path is kept here; createFilterResult reads it to
                                // build the lookup filter.
                                selectedFilterPath = filter.getFilterPath();
                                controller.updateFilter();
                            }
                        });
                    }
                });
            }
        }).start();
    }
    private void showFilterList()
    {
        if(panelState == 2) {
            return;
        }
        panelState = 2;
        spiritList.setVisibility(View.GONE);
        filterList.setVisibility(View.VISIBLE);
        closeListButton.setVisibility(View.VISIBLE);
    }
    private void showPrivacyDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy, null);
        TextView tv = view.findViewById(R.id.tv_msg);
        tv.setText(buildPrivacyText());
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        // With cancelling disabled, dismissal normally comes from the accept button, and any
        // dismissal records acceptance and starts the camera.
        builder.setView(view)
                .setPositiveButton(R.string.btn_privacy_accept, null)
                .setCancelable(false)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        PrivacyPolicyStore.setAccepted();
                        controller.startCamera();
                    }
                }).create().show();
    }
    public void clickCameraFlash(View v)
    {
        // The icon follows whatever mode the controller reports; a mode other than auto, on or off
        // leaves the icon unchanged.
        String flashMode = controller.getFlashMode();
        ImageView btn = (ImageView)v;
        switch(flashMode) {
        case "auto":
            btn.setImageResource(R.drawable.btn_flash_auto);
            break;
        case "on":
            btn.setImageResource(R.drawable.btn_flash_on);
            break;
        case "off":
            btn.setImageResource(R.drawable.btn_flash_off);
            break;
        }
    }
    public void clickCameraSwitch(View v)
    {
        // Toggles between front and back; the flash button is shown only for the back camera.
        int cameraFacing = controller.getCameraFacing();
        ImageView btn = (ImageView)v;
        if(cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            controller.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
            btn.setImageResource(R.drawable.camera_switch_back);
            findViewById(R.id.switch_flash).setVisibility(View.VISIBLE);
        } else {
            controller.setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
            btn.setImageResource(R.drawable.camera_switch_front);
            findViewById(R.id.switch_flash).setVisibility(View.GONE);
        }
    }
    public void clickCloseList(View v)
    {
        hideLists();
    }
    public void clickPrivacy(View v)
    {
        openPrivacyPolicy();
    }
    public void clickProgressBar(View v)
    {
        //do nothing
    }
    public void clickSelectFile(View v)
    {
        Intent intent = new Intent(this, SelectFileActivity.class);
        startActivity(intent);
    }
    public void clickSelectFilterButton(View v)
    {
        showFilterList();
    }
    public void clickSelectSpiritButton(View v)
    {
        showSpiritList();
    }
    public void clickTakePicture(View v)
    {
        if(presenter == null) {
            return;
        }
        // The chosen spirit is stored and given to the presenter before the output path is
        // requested.
        AppSettings.saveSpiritIndex(selectedSpiritId);
        presenter.setSpiritId(selectedSpiritId);
        // The progress overlay stays up until the save callback hides it.
        findViewById(R.id.progress_bar_container).setVisibility(View.VISIBLE);
        final String outputPath = presenter.getOutputPath();
        controller.takePicture(outputPath, new CameraController.PictureSavedListener() {
            public void onPictureSaved()
            {
                findViewById(R.id.progress_bar_container).setVisibility(View.GONE);
                showToast(getString(R.string.picture_saved));
                // Asks the media scanner to index the new file so media apps can see it, then
                // opens the result screen with the path under IMAGE_PATH.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputPath))));
                Intent intent = new Intent(MainActivity.this, PictureResultActivity.class);
                intent.putExtra("IMAGE_PATH", outputPath);
                MainActivity.this.startActivity(intent);
            }
        });
    }
    @Override
    public void onBackPressed()
    {
        //while a list is open, back closes it instead of leaving
        if(panelState != 0) {
            hideLists();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        enableTranslucentBars();
        setContentView(R.layout.activity_main);
        GPUImageView cameraSurfaceView = findViewById(R.id.camera_surface_view);
        cameraSurfaceView.setRatio(previewRatio);
        LandmarkView landmarkView = findViewById(R.id.landmark_surface_view);
        landmarkView.setRatio(previewRatio);
        // Puts the landmark surface above the camera surface in Z order; with the transparent
        // pixel format set below, only drawn landmarks cover the preview.
        landmarkView.setZOrderMediaOverlay(true);
        panelState = 1;
        spiritList = findViewById(R.id.spirit_select_list);
        filterList = findViewById(R.id.filter_select_list);
        closeListButton = findViewById(R.id.close_list_view_button);
        // When a navigation bar height is reported, bottom padding keeps the handler view clear of
        // it.
        int navigationBarHeight = getNavigationBarHeight();
        if(navigationBarHeight > 0) {
            findViewById(R.id.handler_view).setPadding(0, 0, 0, navigationBarHeight);
        }
        landmarkView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        controller = new CameraController(this, cameraSurfaceView, landmarkView, this);
        loadFilters();
        // While the policy is not yet accepted, the dialog starts the camera on dismissal;
        // otherwise onResume starts it.
        if(!PrivacyPolicyStore.isAccepted()) {
            showPrivacyDialog();
        }
    }
    @Override
    protected void onDestroy()
    {
        // The camera controller and every filter model are released before the base teardown.
        controller.release();
        for(SpiritModel filter : filterItems) {
            filter.release();
        }
        super.onDestroy();
    }
    @Override
    protected void onPause()
    {
        controller.pause();
        super.onPause();
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // Until the policy is accepted the camera stays off on resume, and the privacy dialog
        // starts it instead.
        if(PrivacyPolicyStore.isAccepted()) {
            controller.startCamera();
        }
    }
    @Override
    public FilterResult createFilterResult()
    {
        // A null or empty path gives a FilterResult with a null filter, as does a failure to open
        // the asset.
        if(selectedFilterPath == null || selectedFilterPath.equals("")) {
            return new FilterResult(null);
        }
        try {
            InputStream is = getAssets().open(selectedFilterPath);
            Bitmap bmp = BitmapFactory.decodeStream(is);
            // The asset is decoded as the lookup-table bitmap of a two-input lookup filter.
            GPUImageTwoInputFilter filter = new GPUImageLookupFilter();
            filter.setBitmap(bmp);
            is.close();
            return new FilterResult(filter);
        } catch(IOException e) {
            e.printStackTrace();
            return new FilterResult(null);
        }
    }
    @Override
    public BasePresenter createPresenter()
    {
        presenter = MainPresenterContract.create(this, this);
        return presenter;
    }
    private void selectSpirit(SpiritItem item)
    {
        // The same value is saved, passed to the presenter and used to look up the filter config.
        selectedSpiritId = item.getId();
        AppSettings.saveSpiritId(selectedSpiritId);
        // The repository config for this spirit is pushed straight to the controller.
        FilterConfig config = ModelRepository.getInstance(this).loadConfig(selectedSpiritId);
        controller.setFilterConfig(config);
    }
    @Override
    public void onSpiritsLoaded(final List<SpiritItem> spirits)
    {
        runWhenResumed(new Runnable() {
            public void run() {
                spiritList = findViewById(R.id.spirit_select_list);
                // The list gets a new five-column adapter over the given list, replacing any
                // previous one.
                spiritList.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
                spiritList.setHasFixedSize(true);
                spiritItems = spirits;
                spiritAdapter = new SpiritListAdapter(MainActivity.this, spiritItems);
                spiritList.setAdapter(spiritAdapter);
                spiritAdapter.setSpiritClickListener(MainActivity.this);
                // The first spirit is selected automatically; an empty list leaves
                // selectedSpiritId as it was.
                if(spirits.size() > 0) {
                    selectSpirit(spirits.get(0));
                }
            }
        });
    }
    @Override
    public void onSpiritClick(SpiritItem item)
    {
        selectSpirit(item);
    }
}
