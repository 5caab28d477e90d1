package com.zb.spiritface.main;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.zb.model.data.SpiritItem;
import com.zb.model.repository.ModelRepository;
import com.zb.spiritface.base.BasePresenter;

import java.io.File;
import java.util.List;

/**
 * The camera screen's presenter: loads the spirit list and names the pictures taken.
 */
public final class MainPresenterContract {

    private MainPresenterContract() {
    }

    public interface MainView {
        /**
         * Called on the main thread once the spirits are loaded.
         */
        void onSpiritsLoaded(List<SpiritItem> spirits);
    }

    public static MainPresenterHolder<MainView> create(Context context, MainView view) {
        return new MainPresenterHolder<MainView>(context, view);
    }

    public static class MainPresenterHolder<V extends MainView> extends BasePresenter {
        private final Context context;
        private final V view;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private volatile boolean destroyed = false;
        /**
         * The spirit of the next picture; -1 until one is chosen.
         */
        private int spiritId = -1;

        public MainPresenterHolder(Context context, V view) {
            this.context = context;
            this.view = view;
        }

        /**
         * Loads the spirits on a background thread and hands them to the view on the main thread.
         */
        @Override
        public void onFirstResume() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<SpiritItem> spirits = ModelRepository.getInstance(context).getSpirits();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!destroyed) view.onSpiritsLoaded(spirits);
                        }
                    });
                }
            }).start();
        }

        @Override
        public void onDestroy() {
            destroyed = true;
        }

        public void setSpiritId(int spiritId) {
            this.spiritId = spiritId;
        }

        /**
         * A new file path for a picture: Pictures/SpiritFace_<time>.jpg on external storage. The
         * folder is created if missing.
         */
        public String getOutputPath() {
            File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
            dir.mkdirs();
            return new File(dir, "SpiritFace_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        }
    }
}
