/*
 * Adapts the RxJava Action1 interface so each emitted value reaches the fragment's
 * onFiltersLoaded, cast to Void; loadFilters passes it to subscribe.
 */
package com.fenrario.pic.image.edit.page.filter.single;

final class LoadCompleteAction implements rx.functions.Action1 {
  private final SelectSingleFragment fragment;

  private LoadCompleteAction(SelectSingleFragment fragment) {
    this.fragment = fragment;
  }

  public static rx.functions.Action1 create(SelectSingleFragment fragment) {
    return new LoadCompleteAction(fragment);
  }

  @Override
  public void call(Object o) {
    fragment.onFiltersLoaded((java.lang.Void) o);
  }
}
