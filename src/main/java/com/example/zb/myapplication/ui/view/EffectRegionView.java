/*
 * Draws a white ring of a given radius at the view centre, plus a translucent dark rounded
 * rectangle around it, and can fade itself out. setRegion sets both: the ring uses the radius as
 * given, the rectangle an enlarged half-size with a lower limit. show resets and reveals the view,
 * and fadeOut hides it after a delay.
 */
package com.example.zb.myapplication.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class EffectRegionView extends View {
    Paint strokePaint;
    Paint fillPaint;
    float radius;
    RectF region = new RectF();
    public EffectRegionView(Context context) {
        super(context);
        initPaints();
    }

    public EffectRegionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public EffectRegionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EffectRegionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    void initPaints(){
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(4);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        // Alpha 0x50 over black gives a translucent dark fill.
        fillPaint.setColor(Color.parseColor("#50000000"));
    }

    public void setRegion(float radius){
        this.radius = radius;
        // The rectangle needs the laid-out size, so before layout only the ring radius changes and
        // region keeps its previous bounds.
        if(getWidth()>0){
           float centerX = getWidth()*0.5f;
           float centerY = getHeight()*0.5f;
            float minRadius = 200;
            // The rectangle's half-size is 1.3 × radius with a floor of 200: radius 100 gives 130,
            // raised to 200; radius 200 gives 260.
            if(radius*1.3f<minRadius)
                radius = minRadius;
            else
                radius = radius*1.3f;
            region.set(centerX-radius,centerY-radius,centerX+radius,centerY+radius);
        }
        invalidate();
    }

    public void show(){
        // A fade still pending or running would hide the view again, so it is cancelled first.
        animate().cancel();
        // Radius 0 collapses the ring to a point until setRegion is next called.
        radius = 0;
        setVisibility(VISIBLE);
        setAlpha(1);
        invalidate();
    }

    public void fadeOut(){
        // Waits 500 ms, animates alpha to 0, then sets GONE so the view stops taking part in
        // layout.
        animate().alpha(0).setStartDelay(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
            }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth()*0.5f,getHeight()*0.5f,radius,strokePaint);
        // Corner radii are 10% of the rectangle's width and height.
        canvas.drawRoundRect(region, region.width()*0.1f, region.height()*0.1f, fillPaint);
    }
}
