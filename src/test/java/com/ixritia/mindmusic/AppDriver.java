/*
 * Test helper: starts MainActivity as the app does and reaches its views the way a user would,
 * by the spiral layout's children (spiral, red spot, 25 note spots, then the gamma, beta, alpha,
 * theta and delta dots) and the buttons in the two grids.
 */
package com.ixritia.mindmusic;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.interaxon.libmuse.MuseDataPacket;
import com.interaxon.libmuse.MuseDataPacketType;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class AppDriver {
	static final int GAMMA = 0, BETA = 1, ALPHA = 2, THETA = 3, DELTA = 4;
	final ActivityController<MainActivity> controller;
	final MainActivity activity;

	AppDriver() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
	}

	static MuseDataPacket packet(MuseDataPacketType type, Double... values) {
		return new MuseDataPacket(type, new ArrayList<Double>(Arrays.asList(values)));
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void destroy() {
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	ViewGroup spiralLayout() {
		return activity.findViewById(R.id.spiral_relative_layout);
	}

	SpottedSpiral spiral() {
		return activity.findViewById(R.id.spiral_view);
	}

	Disc redSpot() {
		return (Disc) spiralLayout().getChildAt(1);
	}

	Disc spot(int index) {
		return (Disc) spiralLayout().getChildAt(2 + index);
	}

	Disc dot(int dot) {
		return (Disc) spiralLayout().getChildAt(27 + dot);
	}

	/** The grids' buttons, which the adapters moved out of their holder layout. */
	Button button(int id) {
		return activity.findViewById(id);
	}

	void click(View view) {
		view.performClick();
		idle();
	}

	static boolean isFilled(Disc disc) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(disc.getWidth(), disc.getHeight(), Bitmap.Config.ARGB_8888));
		disc.draw(canvas);
		ShadowCanvas shadowCanvas = Shadow.extract(canvas);
		return shadowCanvas.getDrawnCircle(0).paint.getStyle() == Paint.Style.FILL_AND_STROKE;
	}

	float spiralLength() {
		return (int) new PathMeasure(spiral().getSpiralPath(), false).getLength();
	}

	/** Where a disc's translation puts it when its centre stands at this distance along the spiral. */
	float[] translationAt(float distance, Disc disc) {
		float[] position = new float[2];
		new PathMeasure(spiral().getSpiralPath(), false).getPosTan(distance, position, new float[2]);
		int radius = disc.getLayoutParams().width / 2;
		return new float[] {position[0] - radius, position[1] - radius};
	}

	/**
	 * A moving disc is positioned by Disc.getRadius, which leaves out half the stroke, so it may
	 * stand a pixel off where placement, by half the diameter, put it.
	 */
	boolean isAt(Disc disc, float distance) {
		float[] expected = translationAt(distance, disc);
		return Math.abs(disc.getTranslationX() - expected[0]) <= 1
			&& Math.abs(disc.getTranslationY() - expected[1]) <= 1;
	}

	private List<Float> dotTranslations() {
		List<Float> translations = new ArrayList<Float>();
		for (int d = 0; d < 5; d++) {
			translations.add(dot(d).getTranslationX());
			translations.add(dot(d).getTranslationY());
		}
		return translations;
	}

	/**
	 * Waits, in real time, for the animation timer's next tick to move any dot, then lets the
	 * 4 s animations run to their end. A tick may have read the state just before a change, so
	 * the wait allows for the tick after it, with room for a slow machine.
	 */
	void runTick() throws InterruptedException {
		List<Float> before = dotTranslations();
		long end = System.currentTimeMillis() + 12000;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
			if (!before.equals(dotTranslations())) {
				// The other dots' moves of the same tick may be posted a moment later.
				Thread.sleep(300);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
				return;
			}
		}
		throw new AssertionError("no dot moved within a tick");
	}
}
