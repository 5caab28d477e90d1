/*
 * Runnable that calls saveImage on the FilterActivity captured at creation, so saving can be
 * passed wherever a Runnable is taken.
 */
package com.fenrario.pic.image.edit.page.filter;

final class SaveImageRunnable implements Runnable {
  private final FilterActivity activity;

  private SaveImageRunnable(FilterActivity activity) {
    this.activity = activity;
  }

  public static Runnable create(FilterActivity activity) {
    return new SaveImageRunnable(activity);
  }

  @Override
  public void run() {
    activity.saveImage();
  }
}
