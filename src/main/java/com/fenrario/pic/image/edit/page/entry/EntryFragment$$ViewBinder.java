/*
 * Binds EntryFragment's two view fields and routes clicks on the setting, edit, filter and beauty
 * views to its single onClick. It returns an unbinder that nulls those fields and detaches the
 * listeners.
 */
package com.fenrario.pic.image.edit.page.entry;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.fenrario.pic.image.edit.R;

public class EntryFragment$$ViewBinder<T extends EntryFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    EntryFragmentUnbinder<T> unbinder = createUnbinder(target);
    View view;

    // findRequiredView fails the binding when the layout lacks the id, so every id bound here must
    // exist in the fragment's layout.
    view = finder.findRequiredView(source, R.id.newPointV, "field 'newPointV'");
    target.newPointV = view;
    target.beautyFl = finder.castView(finder.findRequiredView(source, R.id.beautyFl, "field 'beautyFl'"), R.id.beautyFl, "field 'beautyFl'");

    view = finder.findRequiredView(source, R.id.settingIv, "method 'onClick'");
    unbinder.settingView = view;
    // DebouncingOnClickListener drops repeated clicks that arrive before the next frame, so a fast
    // double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });

    view = finder.findRequiredView(source, R.id.editIv, "method 'onClick'");
    unbinder.editView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });

    view = finder.findRequiredView(source, R.id.filterIv, "method 'onClick'");
    unbinder.filterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });

    view = finder.findRequiredView(source, R.id.beautyIv, "method 'onClick'");
    unbinder.beautyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    return unbinder;
  }

  protected EntryFragmentUnbinder<T> createUnbinder(T target) {
    return new EntryFragmentUnbinder<>(target);
  }

  /**
   * Holds the clicked views only so unbind can remove their listeners. The fields are set by bind
   * and must be filled before clearFields runs.
   */
  protected static class EntryFragmentUnbinder<T extends EntryFragment> implements Unbinder {
    private T target;

    View settingView;
    View editView;
    View filterView;
    View beautyView;
    protected EntryFragmentUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks an unbinder already used, so a second unbind throws instead of
      // clearing twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      target = null;
    }

    protected void clearFields(T target) {
      target.newPointV = null;
      target.beautyFl = null;

      settingView.setOnClickListener(null);
      editView.setOnClickListener(null);
      filterView.setOnClickListener(null);
      beautyView.setOnClickListener(null);
    }
  }
}
