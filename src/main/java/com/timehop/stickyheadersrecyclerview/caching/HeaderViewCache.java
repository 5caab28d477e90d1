/*
 * Creates, binds, measures and lays out a sticky header view the first time its header id is
 * requested, and returns that same view for later positions with the id. Because the cache is
 * keyed by header id, the adapter position that first asks for an id decides what is bound into
 * the header, and no method here removes entries.
 */
package com.timehop.stickyheadersrecyclerview.caching;

import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.util.OrientationProvider;

public class HeaderViewCache implements HeaderProvider {

  private final StickyRecyclerHeadersAdapter adapter;
  private final LongSparseArray<View> headerCache = new LongSparseArray<>();
  private final OrientationProvider orientation;

  public HeaderViewCache(StickyRecyclerHeadersAdapter adapter, OrientationProvider orientation) {
    this.adapter = adapter;
    this.orientation = orientation;
  }

  @Override public View getHeader(RecyclerView parent, int adapterPos) {
    long headerId = adapter.getHeaderId(adapterPos);
    View headerView = headerCache.get(headerId);
    if (headerView == null) {
      RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
      adapter.onBindHeaderViewHolder(holder, adapterPos);
      headerView = holder.itemView;

      if (headerView.getLayoutParams() == null) {
        headerView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
      }

      final int widthSpec, heightSpec;

      // In a vertical list the header fills the parent width and chooses its own height; a
      // horizontal list is the reverse.
      if (orientation.getOrientation(parent) == LinearLayoutManager.VERTICAL) {
        widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        heightSpec =
            View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
      } else {
        widthSpec =
            View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.UNSPECIFIED);
        heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY);
      }

      // getChildMeasureSpec subtracts the padding: a parent 1080 wide with 16 px on each side
      // gives a MATCH_PARENT header exactly 1048 and a WRAP_CONTENT header at most 1048.
      int childWidthSpec =
          ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(),
              headerView.getLayoutParams().width);
      int childHeightSpec =
          ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(),
              headerView.getLayoutParams().height);

      headerView.measure(childWidthSpec, childHeightSpec);
      // Laid out at the origin, so whatever draws the header must translate it into place.
      headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());

      headerCache.put(headerId, headerView);
    }
    return headerView;
  }
}
