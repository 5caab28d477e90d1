package com.fenrario.pic.image.edit.page.filter;

import android.content.DialogInterface;

/**
 * Adapts a Runnable to a dialog button. The action, dialog and button index all go to
 * FilterActivity.handleExitDialogClick.
 */
final class RunnableClickListener implements DialogInterface.OnClickListener {
  private final Runnable action;

  private RunnableClickListener(Runnable action) {
    this.action = action;
  }

  public static DialogInterface.OnClickListener create(Runnable action) {
    return new RunnableClickListener(action);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    FilterActivity.handleExitDialogClick(action, dialog, which);
  }
}
