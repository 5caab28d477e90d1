/*
 * RxJava Action1 that casts each emitted value to Uri and passes it, with the progress dialog
 * captured at creation, to FilterActivity.saveFinished; a value that is not a Uri throws
 * ClassCastException.
 */
package com.fenrario.pic.image.edit.page.filter;

import android.app.ProgressDialog;
import android.net.Uri;

import rx.functions.Action1;

final class UriSaveAction implements Action1 {
  private final FilterActivity activity;
  private final ProgressDialog dialog;

  private UriSaveAction(FilterActivity activity, ProgressDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  public static Action1 create(FilterActivity activity, ProgressDialog dialog) {
    return new UriSaveAction(activity, dialog);
  }

  @Override
  public void call(Object uri) {
    activity.saveFinished(dialog, (Uri) uri);
  }
}
