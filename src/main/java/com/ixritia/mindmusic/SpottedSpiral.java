/*
 * Draws an Archimedean spiral of 5.25 turns centered in the view, in a flat color or a radial
 * rainbow, and exposes its geometry to other code. onSizeChanged sets the center and calls
 * prepareSpiralPath, which sizes the spiral to the view, derives the spot radius and radial gap,
 * rebuilds the Path and posts the OnSpiralPathPreparedListener callback. onDraw rebuilds the
 * shaders, strokes the path and draws a circle at each stored spot point. The geometry getters
 * hold real values only after the first size change.
 */
package com.ixritia.mindmusic;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class SpottedSpiral extends View {
	private Paint spiralPaint;
	private Paint spotPaint;
	private Paint dotPaint;
	private Path spiralPath;
	private int maxSpiralRadius;
	private ArrayList<PointF> spotPoints;
	private float spiralCenterX;
	private float spiralCenterY;
	private float spotRadius;
	private ArrayList<Integer> spotAngles;
	private ArrayList<Integer> spotSpiralDistances; 
	private OnSpiralPathPreparedListener spiralPathPreparedListener;
	/**
	 * Five full turns plus a quarter gives 1800 + 90 = 1890 degrees. Since 1890 mod 360 is 90 and
	 * screen y grows downward, the path ends straight below the center.
	 */
	private int maxSpiralAngleDegrees = (360 * 5) + (360 / 4);
	/**
	 * Growth per degree: the radius at theta degrees is spiralConstantA times theta.
	 */
	private float spiralConstantA;
	float strokeWidth;
	private boolean useRainbowColors = false;
	private int strokeColor = Color.GREEN;

	public SpottedSpiral(Context context) {
		super(context);
		init(null, 0);
	}

	public SpottedSpiral(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public SpottedSpiral(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private static int[] getRainbowColors() {
		return new int[] {
			RainbowColors.RED, RainbowColors.ORANGE, 
			RainbowColors.YELLOW, RainbowColors.GREEN, 
			RainbowColors.BLUE, RainbowColors.INDIGO, 
			RainbowColors.VIOLET
		};
	}

	private static float[] getGradientStops() {
		return null;
	}

	/**
	 * @return the useRainbowColors
	 */
	public boolean isUsingRainbowColors() {
		return useRainbowColors;
	}

	/**
	 * @param useRainbowColors the useRainbowColors to set
	 */
	public void setUseRainbowColors(boolean useRainbowColors) {
		this.useRainbowColors = useRainbowColors;
	}

	private void setShaders() {
		if (useRainbowColors) {
			spiralPaint.setShader(getRainbowShader());
		} else {
			spiralPaint.setShader(null);
			spiralPaint.setColor(strokeColor);
		}
		// Spots always use the rainbow gradient, whatever useRainbowColors is.
		spotPaint.setShader(getRainbowShader());
	}
	
	/**
	 * @param spiralPathPreparedListener the spiralPathPreparedListener to set
	 */
	public void setSpiralPathPreparedListener(
			OnSpiralPathPreparedListener spiralPathPreparedListener) {
		this.spiralPathPreparedListener = spiralPathPreparedListener;
	}

	/**
	 * @return the strokeColor
	 */
	public int getStrokeColor() {
		return strokeColor;
	}

	/**
	 * @param strokeColor the strokeColor to set
	 */
	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}

	/**
	 * @return the strokeWidth
	 */
	public float getStrokeWidth() {
		return strokeWidth;
	}

	/**
	 * @param strokeWidth the strokeWidth to set
	 */
	public void setStrokeWidth(float strokeWidth) {
		// Only the paint changes here. The spiral's size, which subtracts strokeWidth, is
		// recomputed only on the next size change.
		this.strokeWidth = strokeWidth;
		spiralPaint.setStrokeWidth(strokeWidth);
	}

	private void init(AttributeSet attrs, int defStyle) {
		// Load attributes
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SpottedSpiral, defStyle, 0);

		// Retrieve attributes by their index in the SpottedSpiral styleable
		strokeColor = a.getColor(0, strokeColor);
		// Stroke width comes from a dimension resource, not from the styleable attributes.
		strokeWidth = getResources().getDimension(R.dimen.spiral_stroke_width);
		useRainbowColors = a.getBoolean(1, useRainbowColors);

		// TypedArray instances are pooled by the framework and must be recycled once read.
		a.recycle();

		prepareSpiralPaint();
		prepareSpotPaint();
		prepareDotPaint();
		// This runs before the view has a size, so the rainbow gradient is centered at 0,0 with
		// radius 1. onDraw rebuilds it once the center and radius are known.
		setShaders();
	}

	private void prepareSpiralPaint() {
		spiralPaint = new Paint();
		spiralPaint.setStyle(Style.STROKE);
		spiralPaint.setStrokeWidth(strokeWidth);
		spiralPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		spiralPaint.setDither(true);
	}
	
	private void prepareSpotPaint() {		
		spotPaint = new Paint();
		spotPaint.setStyle(Style.FILL_AND_STROKE);
		spotPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		spotPaint.setDither(true);
	}

	private void prepareDotPaint() {		
		dotPaint = new Paint();
		dotPaint.setStyle(Style.FILL);
		dotPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		dotPaint.setDither(true);
		dotPaint.setColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Refresh paint shaders
		setShaders();

		// Draw spiral
		canvas.drawPath(spiralPath, spiralPaint);

		// Plot spots
		plotSpots(canvas);		
	}

	/* (non-Javadoc)
	 * @see android.view.View#dispatchDraw(android.graphics.Canvas)
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {		
		super.onSizeChanged(width, height, oldWidth, oldHeight);

		spiralCenterX = width / 2.0f;
		spiralCenterY = height / 2.0f;
		
		// Prepare spiral path
		prepareSpiralPath(width, height);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	private void prepareSpiralPath(int spiralWidth, int spiralHeight) {		
		int maxPadding = getMaximumPadding();
		// Worked example: a 600x800 view with stroke width 4 and largest padding 10 gives a
		// diameter of 600 - 4 - 20 = 576 and a radius of 288. That makes spiralConstantA =
		// 288/1890 ≈ 0.152, the radial gap ≈ 54.9 and the spot radius ≈ 13.7.
		int maxSpiralDiameter = Math.min(spiralWidth, spiralHeight) - (int)strokeWidth - (maxPadding * 2);
		maxSpiralRadius = maxSpiralDiameter / 2;		
		// The float cast keeps the fraction; integer division would give 0 for any radius under
		// 1890.
		spiralConstantA = (float)maxSpiralRadius / maxSpiralAngleDegrees; 
		
		// Spot radius is a quarter of the radial gap between adjacent curves
		spotRadius = spiralConstantA * 360 / 4;

		spotPoints = new ArrayList<PointF>();
		spotAngles = new ArrayList<Integer>();
		spotSpiralDistances = new ArrayList<Integer>();
		spiralPath = new Path();
		spiralPath.moveTo(
			this.spiralCenterX, 
			this.spiralCenterY
		);
		
		// One line segment per whole degree, 1891 points in all, starting from the center where r
		// is 0.
		for (int thetaDegrees = 0; thetaDegrees <= maxSpiralAngleDegrees; thetaDegrees++) {
			// Change to radians
			double thetaRadians = Math.toRadians(thetaDegrees);

			float r = spiralConstantA * thetaDegrees;
			float x = (float)(spiralCenterX + r * Math.cos(thetaRadians));
			float y = (float)(spiralCenterY + r * Math.sin(thetaRadians));
			
			spiralPath.lineTo(x, y);
		}

		// Notify the listener once the path is ready
		post(new Runnable() {			
			@Override
			public void run() {
				if (spiralPathPreparedListener != null) {
					spiralPathPreparedListener.onSpiralPathPrepared();
				}
			}
		});
	}
	
	private void plotSpots(Canvas canvas) {
		// Before the first size change the list is null, and an empty list draws nothing.
		if(spotPoints != null) {
			for (int i = 0; i < spotPoints.size(); i++) {
				PointF spot = spotPoints.get(i);
				canvas.drawCircle(spot.x, spot.y, spotRadius, spotPaint);
			}
		}
	}

	/**
	 * @return the spiralPath
	 */
	public Path getSpiralPath() {
		return spiralPath;
	}
	
	/**
	 * Get the maximum padding for this view
	 */
	public int getMaximumPadding() {
		// The largest padding is applied on every side by prepareSpiralPath, so the spiral stays
		// centered.
		return Math.max(getPaddingLeft(),	Math.max(getPaddingRight(),	Math.max(getPaddingTop(), getPaddingBottom())));
	}
	
	public Shader getRainbowShader() {
		// Seven colors with null positions are spread evenly from the center to just past the
		// outer radius, and CLAMP repeats violet beyond it.
		return new RadialGradient(
			spiralCenterX, spiralCenterY, maxSpiralRadius + 1, 
			getRainbowColors(), getGradientStops(), TileMode.CLAMP
		);
	}

	/**
	 * @return the spotRadius
	 */
	public float getSpotRadius() {
		return spotRadius;
	}

	/**
	 * @return the spotAngles
	 */
	public ArrayList<Integer> getSpotAngles() {
		return spotAngles;
	}

	/**
	 * @return the spotSpiralDistances
	 */
	public ArrayList<Integer> getSpotSpiralDistances() {
		return spotSpiralDistances;
	}

	/**
	 * @return the radialGap
	 */
	public float getRadialGap() {
		// The distance between neighbouring turns, since one full turn adds 360 times
		// spiralConstantA to the radius.
		return spiralConstantA * 360;
	}
	
	public int getColor(PointF position) {
        // Reads back a pixel of the rendered view from the drawing cache. Coordinates are
        // truncated to int and must fall inside the bitmap, or getPixel throws.
        setDrawingCacheEnabled(true);
        return getDrawingCache().getPixel((int)position.x, (int)position.y);
	}
}
