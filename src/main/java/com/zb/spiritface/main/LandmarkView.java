/*
 * Surface view that, once given a width-to-height ratio, forces its height to its width divided by
 * that ratio; with the default ratio of zero it measures normally.
 */
package com.zb.spiritface.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class LandmarkView extends SurfaceView {

    private float ratio;
    public LandmarkView(Context context) {
        super(context);
        ratio = 0.0f;
    }

    public LandmarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ratio = 0.0f;
    }

    public LandmarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ratio = 0.0f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if(ratio != 0.0f) {
            int side = MeasureSpec.getSize(widthMeasureSpec);
            // With a width of 1080 and a ratio of 0.5625, the height is round(1920.0) = 1920. Both
            // sizes are made EXACTLY so the parent cannot change them.
            int height = Math.round(side/ratio);
            super.onMeasure(MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setRatio(float ratio)
    {
        this.ratio = ratio;
    }
}
