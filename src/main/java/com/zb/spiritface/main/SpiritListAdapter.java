/*
 * Binds a list of spirit items to a RecyclerView, decoding each item's icon from the app assets on
 * every bind and marking one row as selected. A tap on a row moves the selection, rebinds the old
 * and new rows so their selected state updates, then passes the tapped item to the registered
 * listener, if any. The adapter holds the caller's list, so getItemCount and the click lookup
 * reflect whatever the list holds at that moment.
 */
package com.zb.spiritface.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrario.pic.image.edit.R;
import com.zb.model.data.SpiritItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Shows the spirits' icons (decoded from the assets) and reports a tapped spirit. The selected
 * item is marked with setSelected; the first one starts selected, as both screens apply it.
 */
public class SpiritListAdapter extends RecyclerView.Adapter<SpiritListAdapter.SpiritHolder> {
    private final Context context;
    private final List<SpiritItem> items;
    private SpiritClickListener listener;
    /**
     * Starts at 0, so the first row shows as selected before any tap; with an empty list no row
     * matches it.
     */
    private int selectedPosition = 0;

    /**
     * The list is kept, not copied: change it and call refresh.
     */
    public SpiritListAdapter(Context context, List<SpiritItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setSpiritClickListener(SpiritClickListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public SpiritHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_spirit, parent, false);
        final SpiritHolder holder = new SpiritHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not when the row was bound, since rows can
                // move after binding; NO_POSITION means the row has no current adapter position,
                // so the tap is ignored.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                int previous = selectedPosition;
                selectedPosition = position;
                // Both rows are rebound: the previous one to clear its selected state, the new one
                // to set it. Tapping the row that is already selected notifies the same position
                // twice, which changes nothing.
                notifyItemChanged(previous);
                notifyItemChanged(position);
                if (listener != null) {
                    listener.onSpiritClick(items.get(position));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(SpiritHolder holder, int position) {
        // The icon is decoded on the calling thread at every bind; a null bitmap leaves the
        // ImageView empty.
        holder.icon.setImageBitmap(decodeIcon(items.get(position).getIconPath()));
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Opens the path relative to the assets folder and returns whatever BitmapFactory decodes from
     * it, which is null for data it cannot decode; an asset that cannot be opened also gives null,
     * so one bad path blanks only that icon.
     */
    private Bitmap decodeIcon(String path) {
        try {
            InputStream is = context.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    public interface SpiritClickListener {
        void onSpiritClick(SpiritItem item);
    }

    public static class SpiritHolder extends RecyclerView.ViewHolder {
        final ImageView icon;

        SpiritHolder(View itemView) {
            super(itemView);
            // The icon view is looked up once per holder, so binds do not search the layout again.
            icon = itemView.findViewById(R.id.spirit_icon);
        }
    }
}
