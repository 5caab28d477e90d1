package com.zb.spiritface.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrario.pic.image.edit.R;

import java.util.List;

/**
 * Grid of picture thumbnails. Each cell is an item_file layout: a square AlbumItemView holding
 * an ImageView.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ViewHolder> {
    /**
     * Thumbnails are decoded with the largest power-of-two sample size that keeps both sides at
     * least this many pixels.
     */
    private static final int THUMB_SIZE = 256;

    private final Context context;
    private final List<FileItem> items;
    private FileClickListener listener;

    public interface FileClickListener {
        void onItemClick(FileItem item);
    }

    /**
     * The adapter shows the given list itself, not a copy.
     */
    public FileListAdapter(Context context, List<FileItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnFileClickListener(FileClickListener listener) {
        this.listener = listener;
    }

    /**
     * Tells the list that count items were added to the backing list at start.
     */
    public void notifyItemsInserted(int start, int count) {
        notifyItemRangeInserted(start, count);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_file, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(items.get(position));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.image.setImageBitmap(decodeThumbnail(items.get(position).getPath()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Decodes a downsampled copy of the picture; null when it cannot be decoded.
     */
    private static Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= THUMB_SIZE
                && options.outHeight / (sampleSize * 2) >= THUMB_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.file_image);
        }
    }
}
