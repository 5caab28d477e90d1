/*
 * Binds FilterActivity's header and ad container fields and sends clicks on back and share to its
 * onClick. The returned unbinder nulls those fields and detaches the two listeners.
 */
package com.fenrario.pic.image.edit.page.filter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrario.pic.image.edit.R;

public class FilterActivity$$ViewBinder<T extends FilterActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    FilterActivityUnbinder<T> unbinder = createUnbinder(target);
    View view;

    // Both views are required, so the filter layout must contain headIv and adFl or binding fails.
    view = finder.findRequiredView(source, R.id.headIv, "field 'headIv'");
    target.headIv = view;
    target.adFl = finder.castView(finder.findRequiredView(source, R.id.adFl, "field 'adFl'"), R.id.adFl, "field 'adFl'");

    view = finder.findRequiredView(source, R.id.backIv, "method 'onClick'");
    unbinder.backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });

    view = finder.findRequiredView(source, R.id.shareIv, "method 'onClick'");
    unbinder.shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    return unbinder;
  }

  protected FilterActivityUnbinder<T> createUnbinder(T target) {
    return new FilterActivityUnbinder<>(target);
  }

  /**
   * Keeps the back and share views only so unbind can remove their click listeners.
   */
  protected static class FilterActivityUnbinder<T extends FilterActivity> implements Unbinder {
    private T target;

    View backView;
    View shareView;
    protected FilterActivityUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A cleared target means unbind already ran, so calling it again throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      target = null;
    }

    protected void clearFields(T target) {
      target.headIv = null;
      target.adFl = null;

      backView.setOnClickListener(null);
      shareView.setOnClickListener(null);
    }
  }
}
