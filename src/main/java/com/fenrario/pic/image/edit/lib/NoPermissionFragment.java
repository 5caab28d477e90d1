/*
 * Shows the no_permission_fragment layout, inflated without attaching to the parent because the
 * fragment manager adds the returned view itself.
 */
package com.fenrario.pic.image.edit.lib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrario.pic.image.edit.R;

public class NoPermissionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.no_permission_fragment, parent, false);
    }
}
