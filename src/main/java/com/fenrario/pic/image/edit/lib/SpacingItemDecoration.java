/*
 * Gives each RecyclerView item a left inset and only the last item a right inset as well, so the
 * same gap, the mdp18 dimension in pixels, falls between items and at both ends.
 */
package com.fenrario.pic.image.edit.lib;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenrario.pic.image.edit.R;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int padding;

    public SpacingItemDecoration(Context context) {
        padding = context.getResources().getDimensionPixelOffset(R.dimen.mdp18);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.left = padding;
        if (position == parent.getAdapter().getItemCount() - 1) {
            outRect.right = padding;
        }
    }
}
