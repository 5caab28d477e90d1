/*
 * ButterKnife binder for Previewer: bind looks up the required R.id.containerFl view in the
 * source, casts it into target.containerFl and returns an unbinder that holds the target.
 * Unbinding sets that field to null and drops the target, so a second unbind throws
 * IllegalStateException. createUnbinder and unbindViews are protected, so a subclass binder can
 * extend both steps.
 */
package com.fenrario.pic.image.edit.page.filter;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrario.pic.image.edit.R;

public class Previewer$$ViewBinder<T extends Previewer> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.containerFl, "field 'containerFl'");
    target.containerFl = finder.castView(view, R.id.containerFl, "field 'containerFl'");
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  protected static class ViewUnbinder<T extends Previewer> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);

      target = null;
    }

    protected void unbindViews(T target) {
      target.containerFl = null;
    }
  }
}
