/*
 * Unit checks of rules the screen tests rely on: the raga table and its lookups, ButtonAdapter at
 * positions outside its buttons, Disc's radius, SpottedSpiral's geometry and stroke colour, and
 * MuseDataHandler's latest and mean values. Each test builds its object directly on Robolectric's
 * application, with no activity started.
 */
package com.ixritia.mindmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Canvas;
import android.widget.Button;

import com.interaxon.libmuse.MuseDataPacketType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void ragaConfigListsRagasInOrderWithTheirScales() {
		String[] scales = {
			"Silence=",
			"Mohanam=Sa Re2 Ga2 Pa Dha2",
			"Shivranjani=Sa Re2 Ga1 Pa Dha2",
			"Hindolam=Sa Ga1 Ma1 Dha1 Ni1",
			"Shudhasaveri=Sa Re2 Ma1 Pa Dha2",
			"Abhogi=Sa Re2 Ga1 Ma1 Dha2",
			"Hamsadwani=Sa Re2 Ga2 Pa Ni2",
			"Revathi=Sa Re1 Ma1 Pa Ni1",
			"Mayamalavagowla=Sa Re1 Ga2 Ma1 Pa Dha1 Ni2",
			"Shankarabharanam=Sa Re2 Ga2 Ma1 Pa Dha2 Ni2",
			"Kalyani=Sa Re2 Ga2 Ma2 Pa Dha2 Ni2",
			"Hamsanadam=Sa Re2 Ma2 Pa Ni2",
			"Hamsanandi=Sa Re1 Ga2 Ma2 Dha2 Ni2",
			"Shudhadhanyasi=Sa Ga1 Ma1 Pa Ni1"
		};
		List<String> found = new ArrayList<String>();
		// Each raga is rendered as name=notes, its notes' string forms joined by spaces, so the
		// names' order and every scale are checked in one comparison; Silence has no notes.
		for (String name: RagaConfig.getRagaNames()) {
			StringBuilder notes = new StringBuilder();
			for (Note note: RagaConfig.getRaga(name).getNotes()) {
				notes.append(notes.length() > 0 ? " " : "").append(note);
			}
			found.add(name + "=" + notes);
		}
		assertEquals(Arrays.asList(scales), found);
		// The default raga is the very Silence instance, and an unknown or null name finds
		// nothing.
		assertSame(RagaConfig.getRaga("Silence"), RagaConfig.getDefaultRaga());
		assertNull(RagaConfig.getRaga("Bhairavi"));
		assertNull(RagaConfig.getRaga(null));
	}

	@Test
	public void buttonAdapterGivesNothingOutsideItsButtons() {
		Button sun = new Button(RuntimeEnvironment.getApplication());
		sun.setId(R.id.sun_button);
		ButtonAdapter adapter = new ButtonAdapter(null, new Button[] {sun});
		assertSame(sun, adapter.getView(0, null, null));
		assertEquals(R.id.sun_button, adapter.getItemId(0));
		// Positions -1 and 1 lie outside the one-button array: no item, id -1 and no view.
		for (int position: new int[] {-1, 1}) {
			assertNull(adapter.getItem(position));
			assertEquals(-1, adapter.getItemId(position));
			assertNull(adapter.getView(position, null, null));
		}
		// A row view handed back for reuse still gives way to the position's own button.
		assertSame(sun, adapter.getView(0, new Button(RuntimeEnvironment.getApplication()), null));
		// Built with no button array, the adapter reports a count of -1.
		assertEquals(-1, new ButtonAdapter(null, null).getCount());
	}

	@Test
	public void discRadiusHalvesTheSmallerSideAsIntegerLessHalfTheStroke() {
		// Width 81 halves to 40 as an int and gives 39 less half the stroke, so half the stroke is
		// 1 px; in the second case the height 60 is the smaller side, giving 30 - 1.
		assertEquals(39f, Disc.computeRadius(81, 100), 0f);
		assertEquals(29f, Disc.computeRadius(100, 60), 0f);
	}

	@Test
	public void spiralGeometryFollowsViewSizeStrokeAndPadding() {
		SpottedSpiral spiral = new SpottedSpiral(RuntimeEnvironment.getApplication());
		spiral.setPadding(10, 0, 0, 0);
		spiral.layout(0, 0, 600, 800);
		// 600 - 4 (stroke) - 2 * 10 (padding) gives radius 288, grown over 1890 degrees.
		assertEquals(288f / 1890 * 360, spiral.getRadialGap(), 0.001f);
		assertEquals(288f / 1890 * 90, spiral.getSpotRadius(), 0.001f);
	}

	@Test
	public void spiralDropsTheRainbowWhenRainbowColorsTurnOff() {
		SpottedSpiral spiral = new SpottedSpiral(RuntimeEnvironment.getApplication());
		spiral.layout(0, 0, 600, 800);
		// Drawing once with rainbow colours first makes the check below see the shader taken off,
		// not one never set.
		spiral.setUseRainbowColors(true);
		spiral.draw(new Canvas());
		spiral.setUseRainbowColors(false);
		Canvas canvas = new Canvas();
		spiral.draw(canvas);
		ShadowCanvas drawn = Shadow.extract(canvas);
		assertNull(drawn.getDrawnPathPaint(0).getShader());
		assertEquals(spiral.getStrokeColor(), drawn.getDrawnPathPaint(0).getColor());
	}

	private static void send(MuseDataHandler handler, MuseDataPacketType type, Double... values) {
		handler.receiveMuseDataPacket(AppDriver.packet(type, values));
	}

	@Test
	public void museDataHandlerKeepsLatestAndMeanPacketValuePerType() {
		MuseDataHandler handler = new MuseDataHandler();
		assertEquals(0.0, handler.getCurrentValue(MuseDataPacketType.ALPHA_SCORE), 0);
		assertEquals(0.0, handler.getAverageValue(MuseDataPacketType.ALPHA_SCORE), 0);

		// The two alpha packets average to 0.5 and 0.1, so the latest is 0.1 and their mean 0.3; a
		// type never sent reads 0.
		send(handler, MuseDataPacketType.ALPHA_SCORE, 0.2, 0.4, 0.6, 0.8);
		send(handler, MuseDataPacketType.ALPHA_SCORE, 0.1, 0.1, 0.1, 0.1);
		send(handler, MuseDataPacketType.MELLOW, 0.9);
		assertEquals(0.1, handler.getCurrentValue(MuseDataPacketType.ALPHA_SCORE), 1e-9);
		assertEquals(0.3, handler.getAverageValue(MuseDataPacketType.ALPHA_SCORE), 1e-9);
		assertEquals(0.9, handler.getAverageValue(MuseDataPacketType.MELLOW), 1e-9);
		assertEquals(0.0, handler.getCurrentValue(MuseDataPacketType.BETA_SCORE), 0);
	}
}
