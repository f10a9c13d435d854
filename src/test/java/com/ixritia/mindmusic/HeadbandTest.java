/*
 * Drives the app against a paired headband: each test builds the activity, pairs a Muse through
 * MuseManager and taps the power button, then checks toasts, the power image, listener
 * registration and what score packets do to the dots and the sun and moon buttons.
 * Muse.receiveDataPacket hands a packet on only while connected with data on, so connect must run
 * before any send. JUnit makes a new instance for each test, so every test starts with its own
 * unconnected headband.
 */
package com.ixritia.mindmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import com.interaxon.libmuse.ConnectionState;
import com.interaxon.libmuse.Muse;
import com.interaxon.libmuse.MuseDataPacketType;
import com.interaxon.libmuse.MuseManager;
import com.interaxon.libmuse.MusePreset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingSoundPool.class)
public class HeadbandTest {
	private AppDriver app;
	/**
	 * Replaced inside one test by a headband stuck in CONNECTING; the After method unpairs
	 * whichever one the field then holds.
	 */
	private Muse muse = new Muse();

	@Before
	public void start() {
		app = new AppDriver();
	}

	@After
	public void destroy() {
		MuseManager.unpair(muse);
		app.destroy();
	}

	private Button powerButton() {
		return app.button(R.id.muse_power_button);
	}

	private int powerImage() {
		// The resource the background drawable was made from, which tells the on and off images
		// apart.
		return shadowOf(powerButton().getBackground()).getCreatedFromResId();
	}

	/**
	 * Pairing comes first, since a tap with nothing paired only toasts that the headband is
	 * unreachable.
	 */
	private void connect() {
		MuseManager.pair(muse);
		app.click(powerButton());
	}

	private void send(MuseDataPacketType type, Double... values) {
		muse.receiveDataPacket(AppDriver.packet(type, values));
	}

	@Test
	public void powerButtonConnectsPairedHeadbandAndShowsItsState() {
		app.click(powerButton());
		assertEquals("Muse unreachable!", ShadowToast.getTextOfLatestToast());

		connect();
		assertEquals("Muse connected!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, muse.getConnectionListeners().size());
		for (MuseDataPacketType type: MuseDataPacketType.values()) {
			assertEquals(Arrays.asList(app.activity.museDataHandler), muse.getDataListeners(type));
		}
		assertEquals(MusePreset.PRESET_14, muse.getPreset());
		assertTrue(muse.isDataTransmissionEnabled());
		assertEquals(R.drawable.muse_power_on, powerImage());

		muse.disconnect();
		// Idling lets anything the connection listener left to the main thread run before the
		// toast and image are read.
		AppDriver.idle();
		assertEquals("Muse disconnected", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.muse_power_off, powerImage());
	}

	@Test
	public void powerButtonOnlyReportsHeadbandAlreadyConnectedOrConnecting() {
		connect();
		// A second tap on a connected headband only toasts its state and registers no second
		// listener.
		app.click(powerButton());
		assertEquals("Muse connected!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, muse.getConnectionListeners().size());

		MuseManager.unpair(muse);
		// This headband reports CONNECTING whatever is done to it, so the tap must register no
		// listener and set no preset.
		muse = new Muse() {
			@Override
			public ConnectionState getConnectionState() {
				return ConnectionState.CONNECTING;
			}
		};
		MuseManager.pair(muse);
		app.click(powerButton());
		assertEquals("Connecting to Muse...", ShadowToast.getTextOfLatestToast());
		assertTrue(muse.getConnectionListeners().isEmpty());
		assertEquals(null, muse.getPreset());
	}

	@Test
	public void powerButtonReconnectsDisconnectedHeadband() {
		connect();
		muse.disconnect();
		AppDriver.idle();
		app.click(powerButton());
		assertEquals(ConnectionState.CONNECTED, muse.getConnectionState());
		assertEquals("Muse connected!", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.muse_power_on, powerImage());
	}

	@Test
	public void destroyLetsGoOfTheConnectedHeadband() {
		connect();
		// AppDriver.destroy skips an activity already destroyed, so the After method's second call
		// does nothing more.
		app.destroy();
		assertEquals(ConnectionState.DISCONNECTED, muse.getConnectionState());
		assertTrue(muse.getConnectionListeners().isEmpty());
		assertTrue(muse.getDataListeners(MuseDataPacketType.ALPHA_SCORE).isEmpty());
	}

	@Test
	public void scoresSetDotTargetsAndAveragesShowOnSunAndMoon() throws Exception {
		connect();
		app.click(app.spot(0));
		app.click(app.spot(20));
		// The four alpha values average to 0.5 for the alpha dot; concentration 0.2 and 0.4
		// average to the sun's 30%, and mellow 0.55 is its only packet.
		send(MuseDataPacketType.ALPHA_SCORE, 0.4, 0.6, 0.5, 0.5);
		send(MuseDataPacketType.THETA_SCORE, 0.05);
		send(MuseDataPacketType.CONCENTRATION, 0.2);
		send(MuseDataPacketType.CONCENTRATION, 0.4);
		send(MuseDataPacketType.MELLOW, 0.55);
		app.click(app.redSpot());
		app.runTick();

		float length = app.spiralLength();
		assertTrue(app.isAt(app.dot(AppDriver.ALPHA), (int) (0.5 * length)));
		assertTrue(app.isAt(app.dot(AppDriver.THETA), (int) (0.05 * length)));
		// Beta, gamma and delta got no packets, so their value reads 0 and their dots stay at the
		// start.
		for (int dot: new int[] {AppDriver.BETA, AppDriver.GAMMA, AppDriver.DELTA}) {
			assertTrue(app.isAt(app.dot(dot), 0));
		}
		// Spot 0 passed by the theta dot (base 24) and the alpha dot (base 36); spot 20 by none.
		java.util.List<Integer> notes = RecordingSoundPool.latest.playedNotes();
		// Spot 0 stands at 1/26 ≈ 0.038 of the spiral, short of both 0.05 and 0.5, and spot 20 at
		// 21/26 ≈ 0.81 lies beyond both; sorting drops the order in which the two dots' notes
		// came.
		java.util.Collections.sort(notes);
		assertEquals(Arrays.asList(25, 37), notes);
		assertEquals("30%", app.button(R.id.sun_button).getText().toString());
		assertEquals("55%", app.button(R.id.moon_button).getText().toString());
	}

	@Test
	public void dotPlaysSwitchedOnSpotsInPassingOrderOutwardAndBack() throws Exception {
		connect();
		for (int spot: new int[] {2, 5, 10, 11}) {
			app.click(app.spot(spot));
		}
		send(MuseDataPacketType.ALPHA_SCORE, 0.44);
		app.click(app.redSpot());
		app.runTick();
		// The dot follows the latest value, not the mean: 0.2 pulls it back past spot 5 at 6/26 ≈
		// 0.23, which the mean 0.32 would not reach.
		send(MuseDataPacketType.ALPHA_SCORE, 0.2);
		app.runTick();
		// Spot i stands at i + 1 twenty-sixths of the spiral and plays n(36 + i + 1): 0.44 of the
		// spiral lies past spot 10, short of spot 11; on the way back, 0.2 lies between spots 4 and 5.
		assertEquals(Arrays.asList(39, 42, 47, 47, 42), RecordingSoundPool.latest.playedNotes());
	}
}
