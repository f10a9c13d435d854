/*
 * A custom View that draws one anti-aliased circle centered in its bounds, sized to fit the
 * smaller side. setColor, setShader and setStyle each update the one shared Paint and call
 * invalidate, so the next onDraw uses the new setting.
 */
package com.ixritia.mindmusic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Shader;
import android.view.View;

public class Disc extends View {
	private float radius;
	private PointF center;
	private Paint paint;
	private int color;
	private Shader shader;
	private Style style;
	private static float STROKE_WIDTH = 2f;
	
	/***
	 * @return the color
	 */
	public int getColor() {
		return color;
	}

	/***
	 * @return the radius
	 */
	public float getRadius() {
		return radius;
	}

	/***
	 * @param color the color to set
	 */
	public void setColor(int color) {
		this.color = color;
		
		if(paint == null) {
			initPaint();
		}
		
		paint.setColor(this.color);
		
		invalidate();
	}
	
	/***
	 * @param shader the shader to set
	 */
	public void setShader(Shader shader) {
		this.shader = shader;
		
		if (paint == null) {
			initPaint();
		}
		
		paint.setShader(this.shader);
		
		invalidate();
	}

	/***
	 * @param style the style of paint to set
	 */
	public void setStyle(Style style) {
		this.style = style;
		
		if (paint == null) {
			initPaint();
		}
		
		paint.setStyle(this.style);
		
		invalidate();
	}

	public Disc(Context context) {
		super(context);
		initPaint();
		this.setColor(Color.WHITE);
	}

	private void initPaint() {
		paint = new Paint();
		// The default style fills the circle and strokes its edge until setStyle replaces it.
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setDither(true);
		paint.setStrokeWidth(STROKE_WIDTH);
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// center stays null until onSizeChanged runs, so nothing is drawn before the view has a
		// size.
		if(center != null) {
			canvas.drawCircle(center.x, center.y, radius, paint);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {		
		super.onSizeChanged(w, h, oldw, oldh);
		
		radius = Disc.computeRadius(w, h);
		center = new PointF(w / 2.0f, h / 2.0f);
	}

	public static float computeRadius(int w, int h) {
		// Half the stroke is subtracted so the outline stays inside the view. The halving of the
		// side is integer division: for 81x100, 81/2 gives 40, and 40 - 1 gives 39.
		return Math.min(w, h) / 2 - STROKE_WIDTH / 2;
	}
}
