/*
 * Forwards both buttons of the storage rationale dialog to the activity, which decides by the
 * button id.
 */
package com.fenrario.pic.image.edit.page.entry;

import android.content.DialogInterface;

final class PermissionDialogListener implements DialogInterface.OnClickListener {

    private final EntryActivity activity;

    private PermissionDialogListener(EntryActivity activity) {
        this.activity = activity;
    }

    public static DialogInterface.OnClickListener create(EntryActivity activity) {
        return new PermissionDialogListener(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.handlePermissionDialogClick(dialog, which);
    }
}
