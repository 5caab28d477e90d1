package com.fenrario.pic.image.edit.page.filter;

/**
 * Wraps performBackPressed as a Runnable so it can be run from a dialog button.
 */
final class DiscardChangesRunnable implements Runnable {
  private final FilterActivity activity;

  private DiscardChangesRunnable(FilterActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(FilterActivity activity) {
    return new DiscardChangesRunnable(activity);
  }

  @Override
  public void run() {
    activity.performBackPressed();
  }
}
