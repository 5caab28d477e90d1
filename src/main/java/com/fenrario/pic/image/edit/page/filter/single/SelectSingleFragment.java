/*
 * Lets the user pick a single-filter effect from a horizontal list of categories that expand in
 * place into their filters, and tune its intensity. Categories and their icons load on an io
 * thread at the first resume. Tapping a category renders its children's thumbnails by running each
 * child's effect over the category icon, then splices them in after it. Tapping a filter marks it
 * selected, sends its Effect to the previewer and logs it; tapping it again opens the seek-bar
 * panel. The previewer, renderer and factory setters must be called before taps or seeks happen,
 * because those paths call them directly.
 */
package com.fenrario.pic.image.edit.page.filter.single;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenrario.pic.image.edit.R;
import com.fenrario.pic.image.edit.lib.BitmapUtils;
import com.fenrario.pic.image.edit.lib.SpacingItemDecoration;
import com.fenrario.pic.image.edit.lib.b.AnalyticsEvents;
import com.fenrario.pic.image.edit.page.filter.Previewer;
import com.fenrario.pic.image.edit.page.filter.effect.Effect;
import com.fenrario.pic.image.edit.page.filter.effect.EffectProcessor;
import com.fenrario.pic.image.edit.page.filter.effect.EffectProcessorFactory;
import com.fenrario.pic.image.edit.page.filter.effect.EffectRenderer;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class SelectSingleFragment extends Fragment implements View.OnClickListener {

    @BindView(R.id.singleFilterRv)
    RecyclerView recyclerView;
    private SelectSingleAdapter adapter;

    @BindView(R.id.adjustLl)
    View adjustLl;
    @BindView(R.id.backIv)
    ImageView backIv;
    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.progressTv)
    TextView progressTv;
    @BindView(R.id.progressV)
    View progressV;

    /**
     * Created in onViewCreated; its category list is what taps are checked against and what the
     * list is rebuilt from.
     */
    private SingleFilterRepository filterManager;
    /**
     * The adapter's backing list, shared by reference: all categories, plus the expanded
     * category's children right after it.
     */
    private List<FilterItem> items = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private Previewer previewer;
    private EffectRenderer effectRenderer;
    private EffectProcessorFactory effectFactory;
    /**
     * Pixel size from the selector_thumb_size dimension, used as both width and height of category
     * icons.
     */
    private int thumbSize;
    /**
     * The child filter currently sent to the previewer; null until the first filter tap.
     */
    private FilterItem selectedFilter;
    /**
     * The category whose children were last rendered; read by getLogParams and onDestroy.
     */
    FilterItem selectedCategory;

    public void setPreviewer(Previewer previewer) {
        this.previewer = previewer;
    }

    public void setEffectRenderer(EffectRenderer effectRenderer) {
        this.effectRenderer = effectRenderer;
    }

    public void setEffectFactory(EffectProcessorFactory effectFactory) {
        this.effectFactory = effectFactory;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.filter_single_selector, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        thumbSize = getResources().getDimensionPixelSize(R.dimen.selector_thumb_size);

        filterManager = new SingleFilterRepository(getContext());

        recyclerView = view.findViewById(R.id.singleFilterRv);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter = new SelectSingleAdapter(items, this));
        recyclerView.addItemDecoration(new SpacingItemDecoration(getContext()));

        // Each progress change, whether from the user or from setProgress in selectFilter, updates
        // the label and sends progress / 100 to the previewer; progress 40 becomes intensity 0.4.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressTv.setText(String.valueOf(progress));
                previewer.setIntensity(progress / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        backIv.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Filters load only while the list is empty, so coming back to the fragment keeps the
        // current list and expansion.
        if (items.isEmpty()) {
            loadFilters();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Recycles every listed thumbnail and those of the selected category's children, listed or
     * not, then empties the list so the adapter holds no recycled bitmaps.
     */
    @Override
    public void onDestroy() {
        if (selectedCategory != null) {
            for (FilterItem child : selectedCategory.children) {
                child.thumbnail = BitmapUtils.recycleBitmap(child.thumbnail);
            }
        }
        selectedCategory = null;
        for (FilterItem item : items) {
            item.thumbnail = BitmapUtils.recycleBitmap(item.thumbnail);
        }
        items.clear();
        adapter.notifyDataSetChanged();
        super.onDestroy();
    }

    /**
     * On an io thread, gives category i the scaled icon of FILTER_SPECS[i], which matches because
     * the repository builds categories in that order. It then emits one null so that
     * LoadCompleteAction runs onFiltersLoaded on the main thread, where the spinner is hidden.
     */
    private void loadFilters() {
        progressV.setVisibility(View.VISIBLE);
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                List<FilterItem> filterItems = filterManager.getCategories();
                for (int i = 0; i < filterItems.size(); i++) {
                    FilterItem item = filterItems.get(i);
                    item.thumbnail = BitmapUtils.loadScaledResourceBitmap(SingleFilterRepository.FILTER_SPECS[i].iconRes, thumbSize, thumbSize, getContext());
                }
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(LoadCompleteAction.create(this));
    }

    @Override
    public void onClick(View v) {
        if (v == backIv) {
            recyclerView.setVisibility(View.VISIBLE);
            adjustLl.setVisibility(View.GONE);
        } else {
            // Rows are told apart by adapter position. An item counts as a category only if it is
            // an element of the repository's category list, matched by identity since FilterItem
            // does not override equals. Anything else is a child filter.
            final int index = recyclerView.getChildAdapterPosition(v);
            final FilterItem item = items.get(index);
            if (filterManager.getCategories().contains(item)) {
                selectParent(item);
            } else {
                selectFilter(item);
            }
        }
    }

    void onFiltersLoaded(Void aVoid) {
        // The list is empty at this point because loading starts only when it is, so this adds
        // exactly the categories.
        items.addAll(filterManager.getCategories());
        adapter.notifyDataSetChanged();
        progressV.setVisibility(View.GONE);
    }

    /**
     * On an io thread, each child's thumbnail is made by building an EffectProcessor from the
     * child's Effect and running the category thumbnail through it. Each processor is recycled
     * right after its single use. SelectedItemAction then calls onChildFiltersLoaded with this
     * category on the main thread.
     */
    private void loadChildFilters(final FilterItem parent) {
        progressV.setVisibility(View.VISIBLE);
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                List<FilterItem> filterItems = parent.children;
                for (int i = 0; i < filterItems.size(); i++) {
                    FilterItem item = filterItems.get(i);
                    EffectProcessor processor = effectFactory.createResult(filterManager.getFilter(item.key));
                    item.thumbnail = effectRenderer.process(parent.thumbnail, processor);
                    processor.recycle();
                }
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(SelectedItemAction.create(this, parent));
    }

    /**
     * Rebuilds the list from scratch so that it holds the categories with this category's children
     * inserted right after it, then scrolls the category to the leading edge. For example, with
     * the category at index 2 and 5 children, the children take positions 3 to 7, category 3 moves
     * to 8, and position 2 is scrolled to offset 0.
     */
    final void onChildFiltersLoaded(FilterItem category, Void aVoid) {
        items.clear();
        items.addAll(filterManager.getCategories());
        items.addAll(filterManager.getCategories().indexOf(category) + 1, category.children);
        adapter.notifyDataSetChanged();
        progressV.setVisibility(View.GONE);
        final int index = items.indexOf(category);
        layoutManager.scrollToPositionWithOffset(index, 0);
    }

    /**
     * There are three cases. The first category tap loads that category's children. Tapping a
     * different category drops and recycles the old children before loading the new ones. Tapping
     * the current category again toggles its children in or out without re-rendering, because
     * their thumbnails are kept.
     */
    private void selectParent(final FilterItem item) {
        if (selectedCategory == null) {
            loadChildFilters(item);
            selectedCategory = item;
        } else if (selectedCategory != item) {
            // Switching category takes the previous category's children out of the list, then
            // recycles their thumbnails before the new ones are rendered.
            items.removeAll(selectedCategory.children);
            adapter.notifyDataSetChanged();
            for (FilterItem child : selectedCategory.children) {
                child.thumbnail = BitmapUtils.recycleBitmap(child.thumbnail);
            }
            loadChildFilters(item);
            selectedCategory = item;
        } else {
            // When collapsed the list holds only categories, so a size equal to the category count
            // means expand: the children are re-inserted after the category with their existing
            // thumbnails.
            if (items.size() == filterManager.getCategories().size()) {
                items.addAll(filterManager.getCategories().indexOf(item) + 1, item.children);
                adapter.notifyDataSetChanged();
                final int index = items.indexOf(item);
                layoutManager.scrollToPositionWithOffset(index, 0);
            } else {
                // Collapse by rebuilding the list from the categories alone; the children keep
                // their thumbnails for a later expand.
                items.clear();
                items.addAll(filterManager.getCategories());
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the category name, the effect's class simple name and the effect name. Both
     * selectedFilter and selectedCategory must be non-null here.
     */
    public String[] getLogParams() {
        Effect effect = filterManager.getFilter(selectedFilter.key);
        return new String[]{this.selectedCategory.name, effect.getClass().getSimpleName(), effect.name};
    }

    private void selectFilter(final FilterItem item) {
        final Effect effect = filterManager.getFilter(item.key);
        // A second tap on the selected filter opens the intensity panel, but only while the panel
        // is hidden and the Effect is an IntensityFilterConfig. Any other tap takes the else
        // branch, including a repeat tap on a non-adjustable filter, which re-applies and re-logs
        // it.
        if (selectedFilter == item &&
                !adjustLl.isShown() &&
                effect instanceof Effect.IntensityFilterConfig) {
            adjustLl.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // The seek bar starts at the stored intensity times 100, so 0.75 shows as 75.
            seekBar.setProgress((int) (100 * ((Effect.IntensityFilterConfig) effect).intensity));
        } else {
            if (selectedFilter != null) {
                selectedFilter.selected = false;
                Effect selected = filterManager.getFilter(selectedFilter.key);
                // The filter being left has its stored intensity reset to 1.0, so reopening its
                // panel later starts the seek bar at 100.
                if (selected instanceof Effect.IntensityFilterConfig) {
                    ((Effect.IntensityFilterConfig) selected).intensity = 1.0f;
                }
            }
            item.selected = true;
            // Both rows are refreshed before selectedFilter is reassigned, so this call still
            // targets the previously selected row.
            adapter.notifyItemChanged(items.indexOf(selectedFilter));
            adapter.notifyItemChanged(items.indexOf(item));
            selectedFilter = item;
            previewer.applyConfig(effect);

            // getLogParams depends on selectedFilter, which is set just above, so this order
            // matters.
            String[] logParams = getLogParams();
            AnalyticsEvents.logFilterUsage(logParams[0], logParams[1], logParams[2]);
        }
    }
}
