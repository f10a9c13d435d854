/*
 * Checks the activity's screen and controls through AppDriver, with SoundPool shadowed by
 * RecordingSoundPool so plays, stream volumes, stops and release can be read back. Each test
 * builds a fresh activity and keeps the pool it loaded its sounds into; spots and buttons are
 * clicked as a user would, and runTick waits for the dots' timer. No headband is paired here, and
 * the drone only plays in tests that report its sample loaded.
 */
package com.ixritia.mindmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingSoundPool.class)
public class MainActivityTest {
	private AppDriver app;
	private RecordingSoundPool sounds;

	@Before
	public void start() {
		app = new AppDriver();
		// The pool's load sets latest, so it is read only after the activity has loaded its
		// sounds.
		sounds = RecordingSoundPool.latest;
	}

	@After
	public void destroy() {
		app.destroy();
	}

	/**
	 * Indices of the note spots drawn filled, which is how a switched-on spot shows.
	 */
	private List<Integer> litSpots() {
		List<Integer> lit = new ArrayList<Integer>();
		for (int i = 0; i < 25; i++) {
			if (AppDriver.isFilled(app.spot(i))) {
				lit.add(i);
			}
		}
		return lit;
	}

	@Test
	public void startShowsSpiralSpotsDotsButtonsAndLoopsDroneOnceLoaded() {
		// The spiral, the red spot, 25 note spots and 5 dots, in the order AppDriver's child
		// indices assume.
		assertEquals(1 + 1 + 25 + 5, app.spiralLayout().getChildCount());
		// A spot is two thirds of the radial gap across, halved to an int first; the spiral's
		// length is split into 26 gaps, with the red spot at 0 and spot i at gap i + 1.
		int spotDiameter = 2 * (int) (app.spiral().getRadialGap() / 3);
		int spotGap = (int) app.spiralLength() / 26;
		assertTrue(AppDriver.isFilled(app.redSpot()));
		assertTrue(app.isAt(app.redSpot(), 0));
		for (int i = 0; i < 25; i++) {
			assertEquals(spotDiameter, app.spot(i).getLayoutParams().width);
			assertTrue("spot " + i, app.isAt(app.spot(i), spotGap * (i + 1)));
		}
		assertEquals(Arrays.asList(), litSpots());
		for (int d = 0; d < 5; d++) {
			assertEquals(View.VISIBLE, app.dot(d).getVisibility());
			// A dot's diameter comes from the spot's: a spot 30 px across gives 15 / 2.5 = 6, so
			// 12 px.
			assertEquals(2 * (int) (spotDiameter / 2 / 2.5f), app.dot(d).getLayoutParams().width);
			assertTrue(app.isAt(app.dot(d), 0));
		}
		ViewGroup top = app.activity.findViewById(R.id.topline_button_grid_view);
		ViewGroup bottom = app.activity.findViewById(R.id.baseline_button_grid_view);
		assertEquals(R.id.sun_button, top.getChildAt(0).getId());
		assertEquals(R.id.muse_power_button, top.getChildAt(1).getId());
		assertEquals(R.id.moon_button, top.getChildAt(2).getId());
		assertEquals(R.id.palette_button, bottom.getChildAt(0).getId());
		assertEquals(R.id.headphones_button, bottom.getChildAt(1).getId());
		assertEquals(R.id.volume_button, bottom.getChildAt(2).getId());

		// Nothing plays until the drone's sample is loaded; then it plays once at volume 0.1 with
		// loop -1, which SoundPool repeats without end.
		assertTrue(sounds.playedResources.isEmpty());
		sounds.notifyResourceLoaded(R.raw.tanpura, true);
		assertEquals(Arrays.asList(R.raw.tanpura), sounds.playedResources);
		assertEquals(0.1f, sounds.getResourcePlaybacks(R.raw.tanpura).get(0).leftVolume, 0.001f);
		assertEquals(-1, sounds.getResourcePlaybacks(R.raw.tanpura).get(0).loop);
	}

	@Test
	public void tappingNoteSpotTogglesIt() {
		app.click(app.spot(3));
		app.click(app.spot(7));
		assertEquals(Arrays.asList(3, 7), litSpots());
		app.click(app.spot(3));
		assertEquals(Arrays.asList(7), litSpots());
	}

	@Test
	public void redSpotOffLetsDotsPlaySwitchedOnSpotsAndOnPullsThemBack() throws Exception {
		// Switches on the even spots 0 to 24, thirteen of them.
		for (int i = 0; i < 25; i += 2) {
			app.click(app.spot(i));
		}
		app.click(app.redSpot());
		app.runTick();
		List<Integer> notes = sounds.playedNotes();
		assertFalse(notes.isEmpty());
		for (int note: notes) {
			// n(base + index + 1) with base 24 or 36 is odd exactly for the even, switched-on spots.
			assertEquals("n" + note, 1, note % 2);
			// 25 and 61 are n(24 + 0 + 1) and n(36 + 24 + 1), the lowest and highest notes those
			// two bases can give.
			assertTrue(note >= 25 && note <= 61);
		}
		// No drone was loaded in this test, so every recorded play is a note, each at full volume.
		for (float volume: sounds.playedVolumes) {
			assertEquals(1f, volume, 0f);
		}

		// A second tap on the red spot brings every dot back to the start.
		app.click(app.redSpot());
		app.runTick();
		for (int d = 0; d < 5; d++) {
			assertTrue(app.isAt(app.dot(d), 0));
		}
	}

	private ListView openRagaList() {
		app.click(app.button(R.id.palette_button));
		return ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
	}

	private void pick(ListView list, String raga) {
		int position = RagaConfig.getRagaNames().indexOf(raga);
		// Positions follow RagaConfig's name order, which the dialog's list shows.
		list.performItemClick(list.getChildAt(position), position, position);
		AppDriver.idle();
	}

	@Test
	public void paletteListsRagasAndLightsTheChosenOnesNotes() {
		ListView list = openRagaList();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(14, list.getCount());
		assertEquals("Silence", list.getItemAtPosition(0));
		assertEquals("Shudhadhanyasi", list.getItemAtPosition(13));
		assertEquals(ListView.INVALID_POSITION, list.getCheckedItemPosition());

		// Mohanam's steps of 0, 2, 4, 7 and 9 semitones above Sa repeat every 12 spots, so 25
		// spots hold two octaves and the top Sa at 24; Kalyani adds 6 and 11, each pick replaces
		// the lit set, and Silence clears it.
		pick(list, "Mohanam");
		assertEquals(Arrays.asList(0, 2, 4, 7, 9, 12, 14, 16, 19, 21, 24), litSpots());
		pick(list, "Kalyani");
		assertEquals(Arrays.asList(0, 2, 4, 6, 7, 9, 11, 12, 14, 16, 18, 19, 21, 23, 24), litSpots());
		pick(list, "Silence");
		assertEquals(Arrays.asList(), litSpots());

		((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppDriver.idle();
		assertFalse(dialog.isShowing());
	}

	private static void drag(SeekBar bar, int progress) {
		Bundle arguments = new Bundle();
		// Sets progress through the accessibility action, as an accessibility service would move
		// the bar, so the bar's change listener hears of it.
		arguments.putFloat(AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE, progress);
		bar.performAccessibilityAction(android.R.id.accessibilityActionSetProgress, arguments);
		AppDriver.idle();
	}

	@Test
	public void volumeDialogSetsNotesVolumeAndDroneVolumeAtOnce() throws Exception {
		sounds.notifyResourceLoaded(R.raw.tanpura, true);
		app.click(app.button(R.id.volume_button));
		Dialog dialog = ShadowDialog.getLatestDialog();
		SeekBar piano = dialog.findViewById(R.id.piano_volume_control);
		SeekBar tanpura = dialog.findViewById(R.id.tanpura_volume_control);
		// The bars start at 100 for notes and 10 for the drone, the drone's 0.1 start volume; a
		// bar's progress maps to volume as progress / 100.
		assertEquals(100, piano.getProgress());
		assertEquals(10, tanpura.getProgress());

		drag(tanpura, 40);
		// Stream 1 is the drone's, as the stop test also shows, and its volume changes at once.
		assertEquals(0.4f, sounds.streamVolumes.get(1), 0.001f);
		drag(piano, 50);
		for (int i = 0; i < 25; i++) {
			app.click(app.spot(i));
		}
		app.click(app.redSpot());
		app.runTick();
		assertFalse(sounds.playedNotes().isEmpty());
		// The drone's own play came first, at its starting volume.
		for (float volume: sounds.playedVolumes.subList(1, sounds.playedVolumes.size())) {
			assertEquals(0.5f, volume, 0.001f);
		}
	}

	@Test
	public void headphonesSunAndMoonButtonsShowTheirToasts() {
		app.click(app.button(R.id.headphones_button));
		assertEquals(app.activity.getString(R.string.headphones_message), ShadowToast.getTextOfLatestToast());
		app.click(app.button(R.id.sun_button));
		assertEquals("Concentration Score", ShadowToast.getTextOfLatestToast());
		app.click(app.button(R.id.moon_button));
		assertEquals("Relaxation Score", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stopMutesRestartRestoresAndDestroyHaltsDotsDroneAndPool() throws Exception {
		sounds.notifyResourceLoaded(R.raw.tanpura, true);
		app.controller.pause().stop();
		// Stopping mutes the drone's stream to 0 rather than stopping it; restarting brings back
		// 0.1, and only destroy stops stream 1 and releases the pool.
		assertEquals(0f, sounds.streamVolumes.get(1), 0f);
		app.controller.restart().resume();
		assertEquals(0.1f, sounds.streamVolumes.get(1), 0.001f);
		app.controller.pause().stop().destroy();
		assertEquals(Arrays.asList(1), sounds.stoppedStreams);
		assertTrue(sounds.released);
		// With the timer cancelled, no tick comes to move the dots that the red spot releases.
		app.click(app.redSpot());
		// 4.5 s of real time and 5 s on the looper outlast the 4 s animations runTick allows for,
		// so a move would have shown.
		Thread.sleep(4500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		for (int d = 0; d < 5; d++) {
			assertTrue(app.isAt(app.dot(d), 0));
		}
	}
}
