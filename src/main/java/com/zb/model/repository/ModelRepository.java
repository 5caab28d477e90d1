package com.zb.model.repository;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zb.model.data.SpiritItem;
import com.zb.model.data.SpiritModel;
import com.zb.model.render.FilterConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

/**
 * Reads the spirits and colour filters shipped in the assets: assets/spirit/<id>/icon.png and
 * sticker.png, and the lookup tables assets/spirit_filter/<name>.png.
 */
public class ModelRepository {
    private static final String SPIRIT_DIR = "spirit";
    private static final String FILTER_DIR = "spirit_filter";
    private static final int THUMB_WIDTH = 96;

    private static ModelRepository instance;

    private final Context context;

    private ModelRepository(Context context) {
        this.context = context;
    }

    /**
     * One instance per process, holding the application context.
     */
    public static synchronized ModelRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ModelRepository(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The spirits of the numbered folders under assets/spirit, in numeric order.
     */
    public List<SpiritItem> getSpirits() {
        List<Integer> ids = new ArrayList<>();
        for (String name : listAssets(SPIRIT_DIR)) {
            try {
                ids.add(Integer.parseInt(name));
            } catch (NumberFormatException e) {
                // not a spirit folder
            }
        }
        Collections.sort(ids);
        List<SpiritItem> spirits = new ArrayList<>();
        for (int id : ids) {
            spirits.add(new SpiritItem(id, SPIRIT_DIR + "/" + id + "/icon.png"));
        }
        return spirits;
    }

    /**
     * The sticker set of a spirit, or null when its sticker.png is missing or unreadable.
     */
    public FilterConfig loadConfig(int spiritId) {
        Bitmap sticker = decodeAsset(SPIRIT_DIR + "/" + spiritId + "/sticker.png");
        return sticker == null ? null : new FilterConfig(sticker);
    }

    /**
     * "No filter" (path "") first, then one filter per lookup table, sorted by name. Every
     * thumbnail is the sample scaled to 96 px wide, with the filter applied through GPUImage.
     */
    public List<SpiritModel> getFilters(Bitmap sample) {
        List<SpiritModel> filters = new ArrayList<>();
        filters.add(new SpiritModel("", scaleToThumb(sample)));
        String[] names = listAssets(FILTER_DIR);
        Arrays.sort(names);
        for (String name : names) {
            String path = FILTER_DIR + "/" + name;
            Bitmap table = decodeAsset(path);
            if (table == null) {
                continue;
            }
            GPUImageLookupFilter lookup = new GPUImageLookupFilter();
            lookup.setBitmap(table);
            GPUImage gpuImage = new GPUImage(context);
            gpuImage.setFilter(lookup);
            Bitmap scaled = scaleToThumb(sample);
            Bitmap thumbnail = gpuImage.getBitmapWithFilterApplied(scaled);
            if (thumbnail != scaled) {
                scaled.recycle();
            }
            table.recycle();
            filters.add(new SpiritModel(path, thumbnail));
        }
        return filters;
    }

    private String[] listAssets(String dir) {
        try {
            String[] names = context.getAssets().list(dir);
            return names == null ? new String[0] : names;
        } catch (IOException e) {
            return new String[0];
        }
    }

    private Bitmap decodeAsset(String path) {
        InputStream is = null;
        try {
            is = context.getAssets().open(path);
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    /**
     * A new bitmap, 96 px wide, keeping the sample's aspect ratio.
     */
    private static Bitmap scaleToThumb(Bitmap sample) {
        int height = Math.max(1, Math.round((float) THUMB_WIDTH * sample.getHeight() / sample.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(sample, THUMB_WIDTH, height, true);
        // createScaledBitmap hands back the sample itself when the size already matches.
        return scaled == sample ? sample.copy(Bitmap.Config.ARGB_8888, false) : scaled;
    }
}
