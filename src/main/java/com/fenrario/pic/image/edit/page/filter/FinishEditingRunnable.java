/*
 * Runnable that calls finishEditing on the FilterActivity captured at creation, so that step can
 * be passed wherever a Runnable is expected.
 */
package com.fenrario.pic.image.edit.page.filter;

final class FinishEditingRunnable implements Runnable {
  private final FilterActivity activity;

  private FinishEditingRunnable(FilterActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(FilterActivity activity) {
    return new FinishEditingRunnable(activity);
  }

  @Override
  public void run() {
    activity.finishEditing();
  }
}
