/*
 * Square container for album grid cells. Its height always equals the width it is offered, and
 * every child is placed over the whole cell, so children stack on top of one another.
 */
package com.zb.spiritface.file;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class AlbumItemView extends ViewGroup {

    public AlbumItemView(Context context)
    {
        super(context);
    }

    public AlbumItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AlbumItemView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int count  = this.getChildCount();
        if(count == 0) {
            return;
        }

        for(int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            childView.layout(0, 0, r - l, b - t);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Only the width spec's size is used and the height spec is ignored, so a width of 270
        // gives a 270×270 cell.
        int side = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(side, side);
    }
}
