/*
 * Fills the row holder's four view fields from a row view by id and hands back an unbinder that
 * clears them. Each lookup is required, so a row layout lacking any of these ids fails bind with
 * the target field named in the message. The unbinder nulls all four fields and then forgets its
 * target, so a second unbind throws IllegalStateException.
 */
package com.fenrario.pic.image.edit.page.filter.single;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrario.pic.image.edit.R;

public class SelectSingleAdapter$SelectItemHolder$$ViewBinder<T extends SelectSingleAdapter.SelectItemHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    Unbinder unbinder = createUnbinder(target);
    View view;
    // The message string names the receiving field: iconIv is filled from the filterIv view,
    // nameTv from titleTv and selectorView from effectSelectorV.
    view = finder.findRequiredView(source, R.id.filterIv, "field 'iconIv'");
    target.iconIv = finder.castView(view, R.id.filterIv, "field 'iconIv'");
    view = finder.findRequiredView(source, R.id.titleTv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.titleTv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.effectSelectorV, "field 'selectorView'");
    target.selectorView = finder.castView(view, R.id.effectSelectorV, "field 'selectorView'");
    view = finder.findRequiredView(source, R.id.adjustIv, "field 'adjustIv'");
    // adjustIv is typed View, so the found view is stored without a cast.
    target.adjustIv = view;
    return unbinder;
  }

  protected ItemHolderUnbinder<T> createUnbinder(T target) {
    return new ItemHolderUnbinder<T>(target);
  }

  protected static class ItemHolderUnbinder<T extends SelectSingleAdapter.SelectItemHolder> implements Unbinder {
    private T target;

    protected ItemHolderUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      target = null;
    }

    protected void releaseViews(T target) {
      target.iconIv = null;
      target.nameTv = null;
      target.selectorView = null;
      target.adjustIv = null;
    }
  }
}
