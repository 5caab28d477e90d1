/*
 * Displays an image that can be panned and pinch-zoomed through its image matrix, and turns
 * single-finger gestures into taps, drags or moves for a TouchListener, depending on the drag
 * purpose set by the host. saveBaseState records the fitted matrix and image size; pan limits, the
 * zoom test and the snap back on release all compare against that saved state. Tap and drag-end
 * points are mapped through the inverse matrix into image coordinates.
 */
package com.example.zb.myapplication.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class MatrixImageView extends android.support.v7.widget.AppCompatImageView {
    /**
     * The fitted matrix from saveBaseState, restored whenever a gesture ends below its scale.
     */
    private Matrix baseMatrix;
    /**
     * Image width and height in drawable units, so multiplying by the current scale gives the
     * on-screen size used by the pan limits.
     */
    private float baseWidth;
    private float baseHeight;
    private TouchListener listener;

    public void setListener(TouchListener listener){
        this.listener = listener;
    }
    private TouchHandler touchHandler;
    /**
     * Brush radius in view pixels; getProcessRadius converts it to image pixels.
     */
    private double radius = 20;

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseMatrix = new Matrix();
        touchHandler = new TouchHandler();
        setOnTouchListener(touchHandler);
        this.setBackgroundColor(Color.BLACK);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setRadius(double radius){
        this.radius = radius;
    }

    public double getRadius(){
        return radius ;
    }

    /**
     * Divides by the x scale of the current matrix, e.g. radius 20 at zoom 2 gives 10 image
     * pixels, so the effect covers what the user saw on screen.
     */
    private double getProcessRadius(){
        Matrix currentMatrix = getImageMatrix();
        float[] values = new float[9];
        currentMatrix.getValues(values);
        float zoom = values[0];
        return radius/zoom;
    }

    /**
     * Call after the image is fitted; later zoom checks and resets refer to this matrix. Assumes
     * the fitted image is centred: view height 1000, top offset 200 and scale 0.5 give a base
     * height of 1200, and the base width is found the same way.
     */
    public void saveBaseState() {
        baseMatrix.set(getImageMatrix());

        float[] values = new float[9];
        baseMatrix.getValues(values);

        baseWidth = (getWidth() - values[Matrix.MTRANS_X] * 2) / values[Matrix.MSCALE_X];
        baseHeight = (getHeight() - values[Matrix.MTRANS_Y] * 2) / values[Matrix.MSCALE_Y];
        Log.e("drawable bounds",getDrawable().getBounds().toString());
    }


    public class TouchHandler implements OnTouchListener {
        /**
         * Finger spacing at the previous zoom step, updated each step so every scale factor is
         * relative to the last move.
         */
        public float pinchDistance;
        /**
         * Set only by pinch-zoom moves; it makes a tap or drag gesture that included a pinch end
         * with a matrix reset instead of a report.
         */
        private boolean moved = false;
        // 1: single pointer, 2: pinch zoom, 3: touch handling disabled for CENTER scale type
        public int touchState;
        public Matrix workMatrix;
        private PointF lastPoint;
        private PointF currentPoint;
        // -1: pan the image, 0: report a drag, 1: report a tap, 2: no action
        public int dragPurpose = -1;
        /**
         * Upper bound on the matrix x scale; there is no lower bound during a gesture, and
         * resetMatrix restores the base scale on release instead.
         */
        float maxScale = 6;

        public TouchHandler() {
            touchState = 0;
            workMatrix = new Matrix();
            lastPoint = new PointF();
            currentPoint = new PointF();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // State 1 is set before prepareTouch, which may replace it with 3 for the
                    // CENTER scale type so later pinches and moves are ignored.
                    touchState = 1;
                    moved = false;
                    lastPoint.set(event.getX(), event.getY());
                    prepareTouch();
                    isBelowBaseScale();
                    if(listener!=null){
                        listener.onTouchDown(lastPoint);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if(listener!=null){
                        listener.onTouchEnd();
                    }
                    // onTouchEnd is sent before handleUp, so the listener learns the touch ended
                    // before any tap or drag-end report.
                    handleUp(event);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if(touchState != 3){
                        // A second finger switches to pinch mode and tells the listener the
                        // single-finger touch has ended; the midpoint replaces lastPoint so the
                        // pinch can also pan.
                        touchState = 2;
                        pinchDistance = pointerDistance(event);
                        lastPoint =  pointerMidpoint(event);
                        if(listener!=null){
                            listener.onTouchEnd();
                        }
                    }
                    break;
                // Lifting one of two fingers keeps state 2, and zoomImage needs two pointers, so
                // the remaining finger does nothing until it is lifted.
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // State 3 matches neither branch, so moves are ignored while touch handling is
                    // disabled.
                    if (touchState == 2)
                    {
                        moved = true;
                        zoomImage(event);
                    }
                    else if(touchState == 1)
                        handleMove(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if(listener!=null){
                        listener.onTouchEnd();
                    }
                    // A cancelled gesture gets no tap or drag report, only the snap back when
                    // zoomed below base.
                    resetMatrix();
                    break;
            }
            return true;
        }

        /**
         * In every mode a gesture that included a pinch only resets the matrix, and resetMatrix
         * acts only below base scale.
         */
        private void handleUp(MotionEvent event) {
            switch (dragPurpose){
                case -1:
                    resetMatrix();
                    break;
                case 0:{
                    if(moved){
                        resetMatrix();
                        break;
                    }
                    if(listener != null){
                        float x = event.getX();
                        float y = event.getY();
                        PointF crntPoint = new PointF(x,y);
                        crntPoint =mapToImage(crntPoint);
                        // Single-finger moves in drag mode leave lastPoint alone, so the start is
                        // normally the down position, mapped into image coordinates like the end.
                        PointF startPoint = mapToImage(lastPoint);
                        double r = getProcessRadius();
                        listener.onDragEnd(startPoint,crntPoint, r);
                    }
                    break;

                }
                case 1 :
                    if(moved){
                        resetMatrix();
                        break;
                    }
                    if(listener != null){
                        float x = event.getX();
                        float y = event.getY();
                        PointF crntPoint = new PointF(x,y);
                        crntPoint =mapToImage(crntPoint);
                        double r = getProcessRadius();
                        listener.onTap(crntPoint,r);;
                    }
                    break;
                case 2:
                    if(moved){
                        resetMatrix();
                    }
                    break;
            }
        }

        private void handleMove(MotionEvent event) {
           switch (dragPurpose){
               case -1:
                   dragImage(event);
                   break;
               case 0:
               case 1:
                   notifyPointMoved(event);

           }
        }


        public void dragImage(MotionEvent event) {
            // Panning is allowed only when the scale differs from the base, so a fitted image
            // cannot be moved.
            if (isZoomed()) {
                float dx = event.getX() - lastPoint.x;
                float dy = event.getY() - lastPoint.y;

                // Moves of 10 px or less are ignored and lastPoint is not updated, so small steps
                // accumulate until they pass the threshold.
                if (Math.sqrt(dx * dx + dy * dy) > 10) {
                    lastPoint.set(event.getX(), event.getY());

                    workMatrix.set(getImageMatrix());

                    float[] matrixValues = new float[9];
                    workMatrix.getValues(matrixValues);

                    dx = clampTranslateX(matrixValues, dx);
                    dy = clampTranslateY(matrixValues, dy);

                    workMatrix.postTranslate(dx, dy);
                    setImageMatrix(workMatrix);
                }
            }
        }

        public void notifyPointMoved(MotionEvent event){
            currentPoint.x = event.getX();
            currentPoint.y = event.getY();
            if(listener != null){
                listener.onMove(currentPoint);
            }

        }

        private boolean isZoomed() {

            float[] values = new float[9];
            Matrix curent = getImageMatrix();
            curent.getValues(values);
            float currentScale = values[Matrix.MSCALE_X];
            baseMatrix.getValues(values);
            float baseScale = values[Matrix.MSCALE_X];
            return currentScale != baseScale;
        }

        private float clampTranslateY(float[] matrixValues, float dy) {
            float height = getHeight();
            // Content shorter than the view cannot pan vertically; otherwise translation stays
            // between 0 and −(content − view). Base height 1200 at scale 1 in a 1000 px view
            // allows −200 to 0, so transY −150 with dy −100 is cut to −50.
            if (baseHeight * matrixValues[Matrix.MSCALE_Y] < height)
            {
                dy = 0;
            }
            else if (matrixValues[Matrix.MTRANS_Y] + dy > 0)
                dy = -matrixValues[Matrix.MTRANS_Y];
            else if (matrixValues[Matrix.MTRANS_Y] + dy < -(baseHeight * matrixValues[Matrix.MSCALE_Y] - height))
                dy = -(baseHeight * matrixValues[Matrix.MSCALE_Y] - height) - matrixValues[Matrix.MTRANS_Y];
            return dy;
        }

        private float clampTranslateX(float[] matrixVlaues, float dx) {
            float width = getWidth();
            if (baseWidth * matrixVlaues[Matrix.MSCALE_X] < width)
            {
                dx = 0;
            }
            else if (matrixVlaues[Matrix.MTRANS_X] + dx > 0)
                dx = -matrixVlaues[Matrix.MTRANS_X];
            else if (matrixVlaues[Matrix.MTRANS_X] + dx < -(baseWidth * matrixVlaues[Matrix.MSCALE_X] - width))
                dx = -(baseWidth * matrixVlaues[Matrix.MSCALE_X] - width) - matrixVlaues[Matrix.MTRANS_X];
            return dx;
        }

        private void zoomImage(MotionEvent event) {

            if (event.getPointerCount() >= 2) {
                float currentPinchDistance = pointerDistance(event);
                // Spreads of 10 px or less are skipped and pinchDistance keeps its old value, so
                // the next step compares against it.
                if (currentPinchDistance > 10) {

                    // Incremental ratio: fingers going from 200 to 220 px apart give 1.1.
                    float scale = currentPinchDistance / pinchDistance;
                    pinchDistance = currentPinchDistance;

                    workMatrix.set(getImageMatrix());
                    float[] matrixValues = new float[9];
                    workMatrix.getValues(matrixValues);

                    scale = applyScale(scale, matrixValues);
                    // Values are read again because scaling about the centre changed both scale
                    // and translation, which the clamps need.
                    workMatrix.getValues(matrixValues);

                    PointF currentMidpoint = pointerMidpoint(event);
                    float dx = currentMidpoint.x - lastPoint.x;
                    float dy = currentMidpoint.y - lastPoint.y;
                    lastPoint.set(currentMidpoint);

                    dx = clampTranslateX(matrixValues, dx);
                    dy = clampTranslateY(matrixValues, dy);

                    workMatrix.postTranslate(dx, dy);
                    setImageMatrix(workMatrix);
                }
            }
        }

        private float applyScale(float scale, float[] matrixValues) {

            // A scale of 5 asked to grow by 1.5 would reach 7.5, so the factor becomes 6 / 5 =
            // 1.2; scaling is about the view centre, not the pinch midpoint.
            if (matrixValues[Matrix.MSCALE_X] * scale > maxScale)
                scale = maxScale / matrixValues[Matrix.MSCALE_X];

            workMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
            return scale;
        }


        private void resetMatrix() {
            // Zoomed-in states survive release; only a scale below base is replaced by the saved
            // base matrix.
            if (isBelowBaseScale()) {
                workMatrix.set(baseMatrix);
                setImageMatrix(workMatrix);
            }
        }

        private boolean isBelowBaseScale() {

            float[] values = new float[9];
            Matrix current = getImageMatrix();
            current.getValues(values);
            float currentScale = values[Matrix.MSCALE_X];
            baseMatrix.getValues(values);
            float baseScale = values[Matrix.MSCALE_X];
            return currentScale < baseScale;
        }

        private void prepareTouch() {
            // ImageView uses the matrix set by setImageMatrix only in MATRIX scale type; a CENTER
            // image is left as is and its gestures are disabled through state 3.
            if (getScaleType() != ScaleType.CENTER)
                setScaleType(ScaleType.MATRIX);
            else
                touchState = 3;
        }

        private float pointerDistance(MotionEvent event) {
            float x = event.getX(1) - event.getX(0);
            float y = event.getY(1) - event.getY(0);
            return (float) Math.sqrt(x * x + y * y);
        }

        private PointF pointerMidpoint(MotionEvent event) {

            float x = (event.getX(1) + event.getX(0)) * 0.5f;
            float y = (event.getY(1) + event.getY(0)) * 0.5f;
            return new PointF(x, y);
        }

    }

    public void setDragPurpose(int dragPurpose){
        if(touchHandler != null)
            touchHandler.dragPurpose = dragPurpose;
    }

    /**
     * Inverts the current matrix to turn view coordinates into image coordinates: with scale 2 and
     * translation (100, 50), view point (300, 250) maps to (100, 100).
     */
    private PointF mapToImage(PointF src){
        Matrix currentMatrix = getImageMatrix();
        Matrix invertMatrix = new Matrix();
        currentMatrix.invert(invertMatrix);
        float[] targetPoint = {src.x,src.y};
        invertMatrix.mapPoints(targetPoint);
        return new PointF(targetPoint[0],targetPoint[1]);
    }
    public interface TouchListener{
        /**
         * onTouchDown and onMove receive view coordinates; onTap and onDragEnd receive image
         * coordinates and a radius already divided by the zoom.
         */
        void onTouchEnd();
        void onMove(PointF p);
        void onTouchDown(PointF p);
        void onTap(PointF p,double radius);
        void onDragEnd(PointF start,PointF end, double radius);
    }
}
