/*
 * Shows each filter model's thumbnail in a list, keeps one selected index and reports taps. A
 * click moves the selection, rebinds the old and new cells so onBindViewHolder sets their selected
 * state, then passes the tapped model to the listener if one is set.
 */
package com.zb.spiritface.main;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrario.pic.image.edit.R;
import com.zb.model.data.SpiritModel;

import java.util.List;

/**
 * Shows each filter's thumbnail and reports a tapped filter. The selected item is marked with
 * setSelected; the first one ("no filter") starts selected, as both screens start with it.
 */
public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.FilterHolder> {
    private final List<SpiritModel> items;
    private FilterSelectListener listener;
    /**
     * Index into items of the marked cell; refresh does not change it, so after a change to the
     * list it marks whatever now sits at that index.
     */
    private int selectedPosition = 0;

    /**
     * The list is kept, not copied: change it and call refresh.
     */
    public FilterListAdapter(List<SpiritModel> items) {
        this.items = items;
    }

    public void setFilterSelectListener(FilterSelectListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
        final FilterHolder holder = new FilterHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // The holder has no adapter position while it is not bound to one, for example
                // during a removal; such a tap is ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                int previous = selectedPosition;
                selectedPosition = position;
                // Both cells are rebound so the old one loses and the new one gains the selected
                // state; tapping the selected cell notifies the same index twice and still reports
                // it.
                notifyItemChanged(previous);
                notifyItemChanged(position);
                if (listener != null) {
                    listener.onFilterSelected(items.get(position));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, int position) {
        holder.thumb.setImageBitmap(items.get(position).getThumbnail());
        // Set both ways on every bind, because a recycled view may still carry an earlier cell's
        // selected state.
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface FilterSelectListener {
        void onFilterSelected(SpiritModel filter);
    }

    public static class FilterHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;

        FilterHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.filter_thumb);
        }
    }
}
