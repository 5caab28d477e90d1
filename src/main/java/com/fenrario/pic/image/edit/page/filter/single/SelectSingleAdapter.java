/*
 * Shows FilterItems in a RecyclerView, each row with a name, a thumbnail, a selector frame and an
 * adjust icon that appears only for a selected adjustable item. The adapter reads the caller's
 * list directly, so the owner must send a notify call after every change to it. Row clicks all go
 * to the single listener given at construction, which has to work out the clicked position itself,
 * for example with getChildAdapterPosition.
 */
package com.fenrario.pic.image.edit.page.filter.single;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenrario.pic.image.edit.R;

import java.util.List;

public class SelectSingleAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private List<FilterItem> items;
    private View.OnClickListener clickListener;

    public SelectSingleAdapter(List<FilterItem> items, View.OnClickListener onClickListener) {
        this.items = items;
        this.clickListener = onClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_single_filter_item, parent, false);
        // The click listener is set once per inflated view rather than per bind, so recycled rows
        // keep it.
        v.setOnClickListener(this);
        return new SelectItemHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectItemHolder iconHolder = (SelectItemHolder) holder;
        FilterItem item = items.get(position);
        iconHolder.nameTv.setText(item.name);
        iconHolder.iconIv.setImageBitmap(item.thumbnail);
        // The selector state and the adjust icon change only when the item's selected flag differs
        // from the view's current state. A row that is already shown as selected keeps its icon
        // visibility even if the item's adjustable flag is different.
        if (item.selected != iconHolder.selectorView.isSelected()) {
            iconHolder.selectorView.setSelected(item.selected);
            if (item.selected && item.adjustable) {
                iconHolder.adjustIv.setVisibility(View.VISIBLE);
            } else {
                iconHolder.adjustIv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        // With a null listener, clicks are ignored.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    static class SelectItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.filterIv)
        public ImageView iconIv;
        @BindView(R.id.titleTv)
        public TextView nameTv;
        @BindView(R.id.effectSelectorV)
        public FrameLayout selectorView;
        @BindView(R.id.adjustIv)
        public View adjustIv;

        public SelectItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
