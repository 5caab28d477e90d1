/*
 * Fills a horizontal RecyclerView with the icons of apps that accept an image share, and reports
 * which one is tapped. The constructor does all the setup: it queries targets once through
 * ShareTargetFinder, adds spacing, installs a horizontal layout manager and attaches itself to the
 * view. Every item view uses the adapter itself as its click listener. That listener maps the
 * clicked view back to its adapter position and passes the matching ResolveInfo to the listener
 * given to setListener.
 */
package com.fenrario.pic.image.edit.page.share;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrario.pic.image.edit.R;

import java.util.List;

/**
 * 以横向列表显示系统中可分享的目标
 */
public class ShareTargetAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    Context context;
    OnTargetSelectedListener listener;
    /**
     * Filled once in the constructor; it is not refreshed if apps are installed or removed while
     * the screen is open.
     */
    List<ResolveInfo> targets;
    RecyclerView recyclerView;


    public ShareTargetAdapter(RecyclerView recyclerView) {
        this.recyclerView= recyclerView;
        this.context = recyclerView.getContext();
        ShareTargetFinder shareTargetFinder = new ShareTargetFinder(context);
        targets = shareTargetFinder.queryTargets();
        final int padding=context.getResources().getDimensionPixelSize(R.dimen.mdp64);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item gets left spacing and only the last also gets right spacing, so a row
                // of n items has n+1 equal gaps; for example, 3 icons get 4 gaps of mdp64.
                outRect.left=padding;
                if(parent.getChildAdapterPosition(view)==parent.getAdapter().getItemCount()-1){
                    outRect.right=padding;
                }
            }
        });
        // The layout manager is set before setAdapter, so the first layout pass already runs
        // horizontally.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.share_item, parent, false);
        // One listener is shared by all items; onClick tells them apart by adapter position, so
        // holders carry no per-item click state.
        view.setOnClickListener(this);
        return new ShareTargetViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShareTargetViewHolder shareTargetViewHolder = (ShareTargetViewHolder) holder;
        shareTargetViewHolder.iconView.setImageDrawable(targets.get(position).loadIcon(context.getPackageManager()));
    }

    @Override
    public int getItemCount() {
        return targets.size();
    }


    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Clicks made before setListener are ignored.
            listener.onTargetSelected(targets.get(recyclerView.getChildAdapterPosition(v)));
        }
    }

    public void setListener(OnTargetSelectedListener listener) {
        this.listener = listener;
    }

    interface OnTargetSelectedListener {
        void onTargetSelected(ResolveInfo target);
    }

    private static class ShareTargetViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;

        public ShareTargetViewHolder(View itemView) {
            super(itemView);
            // The item layout's root view must be an ImageView, or this cast throws.
            this.iconView = (ImageView) itemView;
        }
    }
}
