package com.fenrario.pic.image.edit.lib;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the system picker for a picture. The chosen picture's Uri comes back as the result data
 * of requestCode in the activity's onActivityResult.
 */
public class EditorNavigator {

    public static void open(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }
}
