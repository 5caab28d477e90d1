/*
 * Inflates a 0–100 seek bar and a manual button, and reports slider moves to the listener as a
 * fraction of the maximum. setProgress lets the host place the thumb from a fraction, and because
 * only user-driven changes are forwarded, such programmatic updates are not echoed back to the
 * listener.
 */
package com.example.editor.myapplication.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.fenrario.pic.image.edit.R;

public class AutoSliderFragment extends android.support.v4.app.Fragment {
    private final int maxProgress = 100;
    private final int defaultProgress = 50;
    private SeekBar seekBar;
    private AutoSliderListener listener;

    public interface AutoSliderListener {
        public void onManualClick();

        public void onAutoSliderChanged(double progress);
    }

    /**
     * Takes a fraction of the maximum, e.g. 0.25 × 100 = 25; only valid after onCreateView has
     * assigned seekBar.
     */
    public void setProgress(float progress){
        seekBar.setProgress((int)(seekBar.getMax()*progress));
    }

    public void setListener(AutoSliderListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.auto_slider_manual_button_fragment, container, false);
        seekBar = (SeekBar) view.findViewById(R.id.auto_seek_bar);
        seekBar.setMax(maxProgress);
        seekBar.setProgress(defaultProgress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out changes made by setProgress; a user drag to 30 reports 1.0
                // × 30 / 100 = 0.3, the double multiply keeping integer division from giving 0.
                if (listener != null && fromUser) {
                    listener.onAutoSliderChanged(1.0 * seekBar.getProgress() / seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        Button btnManual = (Button) view.findViewById(R.id.main_tool_manual_btn);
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
