/*
 * Inflates a two-button panel and forwards each button's click to one listener as either an auto
 * or a manual event. The listener is read at click time, so setListener may be called before or
 * after the view is created, and clicks are dropped while it is null.
 */
package com.example.editor.myapplication.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenrario.pic.image.edit.R;

public class AutoManualFragment extends android.support.v4.app.Fragment {
    private AutoManualListener listener;

    public interface AutoManualListener{
        public void onAutoClick();
        public void onManualClick();
    }

    public void setListener(AutoManualListener listener){
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.auto_button_manual_button_fragment,container,false);
        Button btnAuto = (Button)view.findViewById(R.id.main_tool_auto_btn);
        btnAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAutoClick();
                }
            }
        });

        Button btnManual = (Button)view.findViewById(R.id.main_tool_manual_btn);
        btnManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onManualClick();
                }
            }
        });
        return view;
    }
}
