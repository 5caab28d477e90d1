/*
 * Shows a horizontally scrolling list of editing tools and reports the title of the tapped tool to
 * a ToolSelectListener. Titles and icons are parallel lists built in the same order by initItems,
 * so index i of each describes one tool, and the adapter reads both by position. A tap travels
 * from the item view to ToolViewHolder, then through the adapter's ItemClickListener, which turns
 * the position into a title for the outer listener; that listener therefore identifies tools by
 * their displayed, localized text.
 */
package com.example.editor.myapplication.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrario.pic.image.edit.R;

import java.util.ArrayList;
import java.util.List;

public class ToolFragment extends android.support.v4.app.Fragment{
    private ToolSelectListener listener;
    private List<String> titles;
    private List<Integer> icons;

    public RecyclerView toolList;
    private ToolAdapter adapter;

    public interface ToolSelectListener {
        public void onToolSelected(String title);
    }

    public void setListener(ToolSelectListener listener){
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_tool_fragment,container,false);
        toolList = (RecyclerView)view.findViewById(R.id.main_tool);
        // Must run before the adapter is created since binding and getItemCount read these lists;
        // it runs again on every onCreateView, rebuilding them.
        initItems();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.scrollToPosition(0);
        toolList.setLayoutManager(layoutManager);

        // Dividers follow the horizontal orientation and are drawn between adjacent items.
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL);
        toolList.addItemDecoration(decoration);

        adapter = new ToolAdapter();
        toolList.setAdapter(adapter);
        return view;
    }

    /**
     * Each title is added together with its icon so the two lists stay the same length and
     * aligned; getString needs the fragment to be attached to a context.
     */
    private void initItems(){
        titles = new ArrayList<>();
        icons = new ArrayList<>();

        titles.add(getString(R.string.smooth_face));
        icons.add(new Integer(R.drawable.btn_buffing));

        titles.add(getString(R.string.whiten_face));
        icons.add(new Integer(R.drawable.btn_whiten));

        titles.add(getString(R.string.thin_face));
        icons.add(new Integer(R.drawable.btn_slimming));

        titles.add(getString(R.string.remove_red_eye));
        icons.add(new Integer(R.drawable.btn_redeye));

        titles.add(getString(R.string.whiten_teeth));
        icons.add(new Integer(R.drawable.btn_teeth));

        titles.add(getString(R.string.remove_mole));
        icons.add(new Integer(R.drawable.btn_acne));

        titles.add(getString(R.string.enlarge_eyes));
        icons.add(new Integer(R.drawable.btn_enlarger));

        titles.add(getString(R.string.shrink_nose));
        icons.add(new Integer(R.drawable.btn_nose));
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Holds the title and icon views of one item and handles clicks on the whole row, passing the
     * holder's current adapter position rather than the position it was bound at.
     */
    class ToolViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        ImageView icon;
        ItemClickListener listener;
        public ToolViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            title = (TextView)itemView.findViewById(R.id.tool_title);
            icon = (ImageView)itemView.findViewById(R.id.tool_icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v,this.getAdapterPosition());
            }
        }
    }


    public class ToolAdapter extends RecyclerView.Adapter {
        /**
         * One click handler shared by all holders; it maps the position back to a title from the
         * same list the item was bound with.
         */
        ItemClickListener clickListener = new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if(listener!=null){
                    listener.onToolSelected(titles.get(position));
                }
            }
        };
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ToolViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.tool_item,parent,false),clickListener);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ToolViewHolder toolHolder = (ToolViewHolder)(holder);
            toolHolder.icon.setImageResource(icons.get(position));
            toolHolder.title.setText(titles.get(position));
        }

        @Override
        public int getItemCount() {
            // The count comes from icons alone, which matches titles only because initItems adds
            // to both in step.
            return icons.size();
        }
    }
}
