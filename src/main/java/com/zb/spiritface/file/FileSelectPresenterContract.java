package com.zb.spiritface.file;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.zb.spiritface.base.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture picker's presenter: lists the device's pictures, newest first.
 */
public final class FileSelectPresenterContract {
    /**
     * Number of items handed to the view per onItemsLoaded call.
     */
    public static final int BATCH_SIZE = 24;

    private FileSelectPresenterContract() {
    }

    public interface FileSelectView {
        /**
         * Called on the main thread when there are no pictures at all.
         */
        void hideProgress();

        /**
         * Called from the loading thread with each batch of up to BATCH_SIZE items.
         */
        void onItemsLoaded(List<FileItem> items);
    }

    public static PresenterHolder<FileSelectView> create(Context context, FileSelectView view) {
        return new PresenterHolder<FileSelectView>(context, view);
    }

    public static class PresenterHolder<V extends FileSelectView> extends BasePresenter {
        private final Context context;
        private final V view;
        private volatile boolean destroyed = false;

        public PresenterHolder(Context context, V view) {
            this.context = context;
            this.view = view;
        }

        @Override
        public void onFirstResume() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (loadPictures() == 0 && !destroyed) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                view.hideProgress();
                            }
                        });
                    }
                }
            }).start();
        }

        @Override
        public void onDestroy() {
            destroyed = true;
        }

        /**
         * Queries MediaStore and passes the paths to the view in batches; returns how many were
         * found. Stops early once the presenter is destroyed.
         */
        private int loadPictures() {
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_TAKEN + " DESC");
            if (cursor == null) return 0;
            int total = 0;
            try {
                List<FileItem> batch = new ArrayList<>();
                while (cursor.moveToNext() && !destroyed) {
                    String path = cursor.getString(0);
                    if (path == null || path.isEmpty()) continue;
                    batch.add(new FileItem(path));
                    total++;
                    if (batch.size() == BATCH_SIZE) {
                        view.onItemsLoaded(batch);
                        batch = new ArrayList<>();
                    }
                }
                if (batch.size() > 0 && !destroyed) view.onItemsLoaded(batch);
            } finally {
                cursor.close();
            }
            return total;
        }
    }
}
