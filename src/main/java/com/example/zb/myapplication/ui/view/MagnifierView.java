/*
 * Draws a circular magnifier with a triangular pointer above or below it. onSizeChanged sets the
 * radius and circle bounds from the view size. drawMagnifier, called from onDraw, joins two
 * triangle edges and an arc into one path and clips to it. It then draws srcView shifted so
 * magnifierCenter sits at the view centre, and strokes the path in white. srcView and
 * magnifierCenter must both be set before the first draw.
 */
package com.example.zb.myapplication.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

public class MagnifierView extends View {

	private View srcView;
	private Paint borderPaint = new Paint();
	private Path circlePath;
	private Point magnifierCenter;  //放大区域的中心点位置
	private int radius = 80;
	private Point defaultCenter = new Point(radius, radius);
	private Paint trianglePaint;
	private boolean showTriangleInTop = true;
	private int triangleOffset = 30;
	/**
	 * Half the angle of the gap left in the circle for the pointer; the arc skips twice this, so
	 * 36 of the 360 degrees.
	 */
	private double wedgeAngle = 0.3141592653589793; // 18 degrees, in radians
	private Path trianglePath;
	float leftX, rightX, apexY, baseY, centerX;

	private RectF circleBounds;

	public MagnifierView(Context context) {
		super(context);
		trianglePath = new Path();
		circleBounds = new RectF();
		trianglePaint = new Paint();
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(5);
		borderPaint.setAntiAlias(true);
		borderPaint.setDither(true);

		trianglePaint.setColor(Color.WHITE);
		trianglePaint.setStrokeWidth(5);
		trianglePaint.setStyle(Paint.Style.STROKE);

	}

	public void setSrcView(View srcView) {
		this.srcView = srcView;
		invalidate();
	}



	public void setMagnifierCenter(Point center) {
		this.magnifierCenter = center;
		this.invalidate();
	}



	public void setShowTriangleInTop(boolean showTriangleInTop) {
		this.showTriangleInTop = showTriangleInTop;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float halfWidth = w / 2.0f;
		float halfHeight = h / 2.0f;
		final int padding = 3;
		centerX = halfWidth;
		// Example: a 200x200 view gives (200 - 3) / 2 = 98 by integer division, minus 30 = 68,
		// which leaves room for the pointer tip.
		radius = (Math.min(getWidth(), getHeight()) - padding) / 2 - triangleOffset;
		circleBounds.set(centerX - radius, halfHeight - radius, centerX + radius, halfHeight + radius);
		if (circlePath == null) {
			circlePath = new Path();
		}
		circlePath.rewind();
		circlePath.addCircle(centerX, halfHeight, radius, Path.Direction.CW);
	}

	// Clips to a circle with a triangular pointer and draws the source view, shifted to the magnifier center, inside it.
	public void drawMagnifier(Canvas canvas) {
		trianglePath.rewind();
		float angle = (float) (wedgeAngle / Math.PI * 180);
		float sweepAngle = 360 - 2 * angle;
		leftX = 0.5f * getWidth();
		rightX = 0.5f * getWidth();
		double extraX = radius * Math.sin(wedgeAngle);
		leftX = (float) (leftX - extraX);
		rightX = (float) (rightX + extraX);
		double extraY = Math.cos(wedgeAngle);
		if (showTriangleInTop) {
			// Arc angles start at 3 o'clock and grow clockwise, so -90 is the top. The arc runs
			// from -72 to 252, starting at the right base point and ending at the left one, which
			// leaves the 36-degree gap that the triangle fills.
			angle -= 90;
			apexY = 0.5f * getHeight() - radius - triangleOffset;
			baseY = (float) (0.5f * getHeight() - extraY * radius);
			trianglePath.moveTo(leftX, baseY);
			trianglePath.lineTo(centerX, apexY);
			trianglePath.lineTo(rightX, baseY);
		} else {
			angle += 90;
			apexY = 0.5f * getHeight() + radius + triangleOffset;
			baseY = (float) (0.5f * getHeight() + extraY * radius);
			trianglePath.moveTo(leftX, baseY);
			trianglePath.lineTo(centerX, apexY);
			trianglePath.lineTo(rightX, baseY);
		}
		trianglePath.addArc(circleBounds, angle, sweepAngle);
		canvas.save();
		canvas.clipPath(trianglePath);
		// Example: width 200, height 200 and centre (300, 150) shift the canvas by (-200, -50), so
		// source point (300, 150) is drawn at (100, 100).
		canvas.translate(-(magnifierCenter.x - getWidth() / 2), -(magnifierCenter.y - getHeight() / 2));
		srcView.draw(canvas);
		canvas.restore();
		canvas.drawPath(trianglePath, borderPaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawMagnifier(canvas);
	}

}
