/*
 * Shows the dialog_loading layout in a dialog themed by the loading_dialog style; it keeps no
 * state and adds no methods, so callers show and dismiss it directly.
 */
package com.example.editor.myapplication.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.fenrario.pic.image.edit.R;

public class LoadingDialog extends Dialog{
    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
    }
}
