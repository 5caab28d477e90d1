/*
 * Wires the fragment's six view fields to the layout by id: the filter list, the intensity panel,
 * its back button, seek bar, progress label and loading indicator. Each lookup is required, so a
 * layout missing any of these ids fails bind with the field named in the message. The returned
 * unbinder nulls all six fields once. A second unbind throws IllegalStateException.
 */
package com.fenrario.pic.image.edit.page.filter.single;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrario.pic.image.edit.R;

public class SelectSingleFragment$$ViewBinder<T extends SelectSingleFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    Unbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.singleFilterRv, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.singleFilterRv, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.adjustLl, "field 'adjustLl'");
    // adjustLl and progressV are typed View, so the found view is assigned without a cast.
    target.adjustLl = view;
    view = finder.findRequiredView(source, R.id.backIv, "field 'backIv'");
    target.backIv = finder.castView(view, R.id.backIv, "field 'backIv'");
    view = finder.findRequiredView(source, R.id.seekBar, "field 'seekBar'");
    target.seekBar = finder.castView(view, R.id.seekBar, "field 'seekBar'");
    view = finder.findRequiredView(source, R.id.progressTv, "field 'progressTv'");
    target.progressTv = finder.castView(view, R.id.progressTv, "field 'progressTv'");
    view = finder.findRequiredView(source, R.id.progressV, "field 'progressV'");
    target.progressV = view;
    return unbinder;
  }

  protected FragmentUnbinder<T> createUnbinder(T target) {
    return new FragmentUnbinder<T>(target);
  }

  protected static class FragmentUnbinder<T extends SelectSingleFragment> implements Unbinder {
    private T target;

    protected FragmentUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      // Dropping the target after release is what lets a repeated unbind be detected at the check
      // above.
      target = null;
    }

    protected void releaseViews(T target) {
      target.recyclerView = null;
      target.adjustLl = null;
      target.backIv = null;
      target.seekBar = null;
      target.progressTv = null;
      target.progressV = null;
    }
  }
}
