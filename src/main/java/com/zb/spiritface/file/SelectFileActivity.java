/*
 * Screen that shows files in a four-column vertical staggered grid and opens the image editor for
 * whichever one is tapped. The adapter wraps the activity's own items list, so later batches are
 * appended to that list and the adapter is only told the inserted range. Batches arrive through
 * onItemsLoaded, and the first non-empty one hides the progress overlay.
 */
package com.zb.spiritface.file;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.fenrario.pic.image.edit.R;
import com.zb.spiritface.base.BaseActivity;
import com.zb.spiritface.base.BasePresenter;
import com.zb.spiritface.edit.ImageEditorActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectFileActivity extends BaseActivity
        implements FileSelectPresenterContract.FileSelectView,
        FileListAdapter.FileClickListener {

    private FileSelectPresenterContract.PresenterHolder<FileSelectPresenterContract.FileSelectView> presenter;
    private RecyclerView imageList;
    private FileListAdapter adapter;
    /**
     * Handed to the adapter by reference in onCreate; it is changed only inside the UI-thread
     * runnable in onItemsLoaded.
     */
    private List<FileItem> items = new ArrayList<>();
    public void clickBack(View view)
    {
        finish();
    }
    @Override
    public void hideProgress()
    {
        findViewById(R.id.progress_bar_container).setVisibility(View.GONE);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_file);
        adapter = new FileListAdapter(this, items);
        adapter.setOnFileClickListener(this);
        imageList = findViewById(R.id.image_list);
        StaggeredGridLayoutManager layoutManager =  new StaggeredGridLayoutManager(4,
                StaggeredGridLayoutManager.VERTICAL);
        imageList.setLayoutManager(layoutManager);
        imageList.setHasFixedSize(true);
        imageList.setAdapter(adapter);
    }
    @Override
    public void onItemClick(FileItem item)
    {
        ImageEditorActivity.start(this, item.getPath());
    }
    @Override
    public BasePresenter createPresenter()
    {
        presenter = FileSelectPresenterContract.create(this, this);
        return presenter;
    }
    @Override
    public void onItemsLoaded(final List<FileItem> newItems)
    {
        // An empty batch returns at once, leaving the grid and the progress overlay as they are.
        if(newItems.size() == 0) {
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                findViewById(R.id.progress_bar_container).setVisibility(View.GONE);
                // The start index is taken before addAll so the notification covers exactly the
                // new rows: with 12 items and 8 new ones, rows 12 to 19 are reported.
                int index = items.size();
                items.addAll(newItems);
                Log.i("SelectFileActivity", "notifyItemRangeInserted: start=" + index + ", count=" + newItems.size());
                adapter.notifyItemsInserted(index, newItems.size());
            }
        });
    }
}
