/*
 * Tints its image with a pressed color while pressed and leaves it unmodified otherwise. Each
 * drawable state change turns the current state into a color filter. Clicking is enabled so the
 * view receives the pressed state at all.
 */
package com.fenrario.pic.image.edit.lib.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenrario.pic.image.edit.R;

public class TintImageView extends ImageView{
    private ColorStateList tint;

    public TintImageView(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public TintImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public TintImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            setDefault(context);
        }

        // Pressed gets color_press_dark, every other state fully transparent. States match in
        // order, so the empty catch-all set must stay last.
        tint = new ColorStateList(
                new int[][]{
                        new int[]{ android.R.attr.state_pressed },
                        new int[]{}
                },
                new int[]{ context.getResources().getColor(R.color.color_press_dark), Color.TRANSPARENT }
        );

        setClickable(true);
    }

    private void setDefault(Context context) {
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // tint stays null until applyAttributes() has built it, and only a stateful list changes
        // with state.
        if (tint != null && tint.isStateful()) {
            applyTint();
        }
    }

    public void setColorFilter(ColorStateList colorFilter) {
        this.tint = colorFilter;
        // Replaces the state list and applies the color for the current state right away, rather
        // than waiting for the next state change.
        super.setColorFilter(colorFilter.getColorForState(getDrawableState(), Color.TRANSPARENT));
    }

    private void applyTint() {
        // The transparent fallback, applied through ImageView's default SRC_ATOP filter mode,
        // leaves the image unchanged.
        setColorFilter(tint.getColorForState(getDrawableState(), Color.TRANSPARENT));
    }
}
