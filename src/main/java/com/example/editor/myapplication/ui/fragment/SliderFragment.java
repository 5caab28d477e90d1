/*
 * Hosts a 0–100 seek bar and relays its start, change and stop events to one listener, skipping
 * each when none is set. The listener is attached after the default progress of 50 is applied, so
 * that initial value produces no callback.
 */
package com.example.editor.myapplication.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.fenrario.pic.image.edit.R;

public class SliderFragment extends android.support.v4.app.Fragment {

    private final int maxProgress =100;
    private final int defaultProgress = 50;
    private SeekBar seekBar;
    private SliderListener listener;

    /**
     * onSliderChanged receives a fraction of max; onStartTracking and onStopTracking receive
     * the raw progress, from 0 to 100.
     */
    public interface SliderListener {

        public void onStartTracking(double progress);

        public void onSliderChanged(double progress);

        public void onStopTracking(double progress);

    }

    public void setListener(SliderListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view=inflater.inflate(R.layout.slider_fragment,container,false);
        seekBar = (SeekBar) view.findViewById(R.id.slider_seekbar);
         seekBar.setMax(maxProgress);
        seekBar.setProgress(defaultProgress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // There is no fromUser check here, so any later progress change, including
                // programmatic ones, reaches the listener; progress 75 gives 1.0 × 75 / 100 =
                // 0.75.
                if (listener != null) {
                    listener.onSliderChanged(1.0*progress/seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar){
                if (listener != null) {
                    // Reports the progress at the moment the touch begins, before any movement, so
                    // the listener can remember the value the drag started from.
                    listener.onStartTracking(seekBar.getProgress());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTracking(seekBar.getProgress());
                }
            }
        });
        return view;
    }
}
