/*
 * Draws a 3 px white stroked circle of a settable radius at the view centre, solid or dashed.
 */
package com.example.zb.myapplication.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.View;

public class DashedCircleView extends View {

    private Paint paint = new Paint();
    private boolean dashed = false;
    private int radius = 5;

    public DashedCircleView(Context context) {
        super(context);
         paint.setColor(Color.WHITE);
    }

    public void setDash(boolean dashed){
        this.dashed = dashed;
        if(this.dashed){
            // Alternating 10 px dashes and 10 px gaps from phase 0; neither this method nor
            // setRadius calls invalidate, so changes appear at the next redraw.
            paint.setPathEffect(new DashPathEffect(new float[]{10, 10, 10, 10, 10, 10, 10, 10}, 0));
        }else{
            paint.setPathEffect(null);
        }
    }

    public void setRadius(int radius){
        this.radius = radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Style, width and flags are reapplied on every draw; the colour is set once in the
        // constructor.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);          //设置画笔为抗锯齿
        paint.setDither(true);             //设置画笔为抖动
        canvas.drawCircle(getWidth()/2,getHeight()/2,radius,paint);  //画小圆
    }
}
