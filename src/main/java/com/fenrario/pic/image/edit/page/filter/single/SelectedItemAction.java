/*
 * Pairs the fragment with one category, so the value emitted after that category's child
 * thumbnails are rendered calls onChildFiltersLoaded with it, cast to Void.
 */
package com.fenrario.pic.image.edit.page.filter.single;

final class SelectedItemAction implements rx.functions.Action1 {
  private final SelectSingleFragment fragment;

  private final FilterItem item;

  private SelectedItemAction(SelectSingleFragment fragment, FilterItem item) {
    this.fragment = fragment;
    this.item = item;
  }

  public static rx.functions.Action1 create(SelectSingleFragment fragment, FilterItem item) {
    return new SelectedItemAction(fragment, item);
  }

  @Override
  public void call(Object o) {
    fragment.onChildFiltersLoaded(item, (java.lang.Void) o);
  }
}
