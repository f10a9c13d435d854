/*
 * Runs a spiral music screen: it builds the button bars, loads note, ring and drone sounds into
 * one SoundPool, and creates clickable spots and coloured dots inside the spiral layout. Once the
 * spiral view reports its path is ready, spots and dots are placed along it and Timer tasks start.
 * Every period each task picks a target distance along the spiral from a Muse score, a random
 * value, or zero. It then animates its dot there on the UI thread and plays a sound for each lit
 * spot it passes. The Timer thread and the UI thread share spots, the path measure, museState and
 * museDataHandler.
 */
package com.ixritia.mindmusic;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.interaxon.libmuse.ConnectionState;
import com.interaxon.libmuse.Muse;
import com.interaxon.libmuse.MuseConnectionListener;
import com.interaxon.libmuse.MuseConnectionPacket;
import com.interaxon.libmuse.MuseDataPacketType;
import com.interaxon.libmuse.MuseManager;
import com.interaxon.libmuse.MusePreset;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements	SelectRagaDialogFragment.SelectRagaDialogListener, 
														VolumeControlDialogFragment.VolumeControlDialogListener,
														AudioManager.OnAudioFocusChangeListener {

	// ================ Constants ================ //
	
	private static final long SIGNAL_AGGREGATION_TIME = 4000; //ms
	/**
	 * Serves both as the Timer period for every dot task and as each dot's animation duration, so
	 * a move lasts about one full period.
	 */
	private static final int NUMBER_OF_SPOTS = 25; 
	/**
	 * Offsets into spotSounds, twelve apart; adding a spot index picks that spot's sound in the
	 * chosen octave, e.g. base 36 plus spot 24 gives entry 60, the last of the 61 loaded sounds.
	 */
	private static final int[] OCTAVE_BASE_INDICES = { 0 /*b0*/, 12 /*b1*/, 24 /*b2*/, 36 /*b3*/, 48 /*b4*/ }; 

	// ================ Member variables ================ //
	
	private Context appContext;

	/**
	 * Set to NOTREADY in initVariables and to READY at the end of onCreate.
	 */
	private GameState gameState;
	private GameMode gameMode;

	private Resources resources;
	private String headphonesMessage;
	
	/**
	 * One Toast is kept and its text replaced, so each new message updates the same toast.
	 */
	private Toast toast;
	private Path spiralPath;
	private PathMeasure spiralPathMeasure;
	/**
	 * Truncated length of spiralPath; a score in the range zero to one is multiplied by it to get
	 * a target distance.
	 */
	private int fullSpiralLength;  // in pixels
	/**
	 * Derived from the spiral's radial gap in setSpiralDependentFields; dotRadius is derived from
	 * it in turn.
	 */
	private int spotRadius;  // in pixels
	private int dotRadius;  // in pixels
	
	private RelativeLayout spiralRelativeLayout;
	private SpottedSpiral spottedSpiral;
	
	private GridView topLineButtonGridView;
	private GridView baselineButtonGridView;
	private View buttonHolderView;
	private Button musePowerButton;
	private Button paletteButton;
	private Button headphonesButton;
	private Button volumeButton;
	private Button sunButton;
	private Button moonButton;
	
	/**
	 * Written on the Muse listener's thread and read by the timer tasks to choose between live
	 * scores and random targets.
	 */
	private ConnectionState museState;
	private Muse muse;
	
	/**
	 * Spot i sits at (i+1) gaps along the spiral, so list order matches increasing spiral
	 * distance; the dot tasks depend on that order.
	 */
	private ArrayList<Spot> spots;
	/**
	 * Spot at distance 0; while it is switched on, every musical dot is pulled back to the start.
	 */
	private Spot redSpot;

	private Disc alphaDot;
	private Disc betaDot;
	private Disc deltaDot;
	private Disc gammaDot;
	private Disc thetaDot;
	private Disc sageDot;
	
	private VolumeControlDialogFragment volumeControlDialogFragment;
	private SelectRagaDialogFragment selectRagaDialogFragment;
	private AudioManager audioManager;

	private SoundPool soundPool;
	/**
	 * Volumes are stored as fractions, e.g. a dialog value of 60 becomes 0.6f.
	 */
	private float pianoVolume;
	private float tanpuraVolume;
	/**
	 * Checked before each note is played; the tanpura loop is muted separately through its stream
	 * volume.
	 */
	private boolean mutePiano;
	
	/**
	 * Sound ids in load order, n1 at index 0 through n61 at index 60, indexed by octave base plus
	 * spot index.
	 */
	private ArrayList<Integer> spotSounds;
	private ArrayList<Integer> rangeSounds;
		
	private int tanpuraSoundId;
	/**
	 * Stream id of the looping tanpura; stopAudio resets it to -1 after stopping it.
	 */
	private int tanpuraStreamId;
	
	private Timer animationTimer;
	private MusicalDotAnimationHandler alphaDotAnimationHandler;
	private MusicalDotAnimationHandler betaDotAnimationHandler;
	private MusicalDotAnimationHandler gammaDotAnimationHandler;
	private MusicalDotAnimationHandler deltaDotAnimationHandler;
	private MusicalDotAnimationHandler thetaDotAnimationHandler;
	private MellowDotAnimationHandler mellowDotAnimationHandler;

	private MuseConnectionListener museConnectionListener;
	public MuseDataHandler museDataHandler;
	
	// ================ Callback methods ================ //

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Setup order matters: volumes exist before the dialogs copy them, views are found before
		// spots and dots are added to the spiral layout, the pool exists before sounds load, and
		// dots exist before their animators wrap them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initVariables();
		clearWindowBackground();
		prepareToast();
		prepareDialogs();
		getUIElementHandles();
		setToplineButtons();
		setBaselineButtons();
		prepareSoundPool();
		selectMode(GameMode.SOLO);
		prepareAnimationObjects();
		setupMuseListeners();
		
		// The spiral path exists only after the view has laid itself out, so anything measured
		// along it waits for this callback.
		spottedSpiral.setSpiralPathPreparedListener(new OnSpiralPathPreparedListener() {
			@Override
			public void onSpiralPathPrepared() {
				setSpiralDependentFields();
				placeRedSpot();
				placeSpots();
				placeDots();
				// Scheduling last means no task can read the spot distances or fullSpiralLength
				// before placement has set them.
				scheduleAnimations();
			}
		});
		
		gameState = GameState.READY;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// On stop, notes are suppressed through mutePiano and the looping tanpura is turned down
		// to zero; the stream keeps running so onRestart can bring it back.
		muteAudio();
		audioManager.abandonAudioFocus(this);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Restores the tanpura to its stored volume and allows notes again.
		unMuteAudio();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Timer and animators before the pool is released, so no task plays into a
		// released pool.
		haltGame();
		soundPool.release();
		soundPool = null;
		// muse is set only after a paired headband was found in checkConnectDisconnectMuse.
		if (muse != null) {
			muse.unregisterAllListeners();
			muse.disconnect();
		}
	}

	private void haltGame() {
		stopTimer();
		cancelAnimations();
		stopAudio();
	}

	private void cancelAnimations() {
		alphaDotAnimationHandler.cancel();
		betaDotAnimationHandler.cancel();
		gammaDotAnimationHandler.cancel();
		deltaDotAnimationHandler.cancel();
		thetaDotAnimationHandler.cancel();
	}

	private void stopTimer() {
		// animationTimer is created only in the spiral-ready callback, so it may still be null
		// here.
		if (animationTimer != null) {
			animationTimer.cancel();
		}
	}
	
	private void stopAudio() {
		// The -1 check makes a second call a no-op once the tanpura has been stopped.
		if (soundPool != null && tanpuraStreamId != -1) {
			soundPool.stop(tanpuraStreamId);
			tanpuraStreamId = -1;
		}		
	}
	
	// ================ Initialization methods ================ //

	private void initVariables() {

		appContext = getApplicationContext();
		resources = getResources();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		gameState = GameState.NOTREADY;
		museState = ConnectionState.UNKNOWN;
		// Resource integers are percentages; dividing by 100f turns them into SoundPool volumes
		// between 0 and 1.
		pianoVolume = resources.getInteger(R.integer.default_piano_volume) / 100f;
		tanpuraVolume = resources.getInteger(R.integer.default_tanpura_volume) / 100f;
		mutePiano = false;
		headphonesMessage = resources.getString(R.string.headphones_message);
	}

	private void prepareDialogs() {
		volumeControlDialogFragment = new VolumeControlDialogFragment();
		// The dialogs take whole percentages, so the fractions are scaled back up, e.g. 0.6f
		// becomes 60.
		volumeControlDialogFragment.setCurrentPianoVolume((int) (pianoVolume*100));
		volumeControlDialogFragment.setCurrentTanpuraVolume((int) (tanpuraVolume*100));
		selectRagaDialogFragment = new SelectRagaDialogFragment();
	}

	private void muteAudio() {
		mutePiano = true;
		changeTanpuraVolume (0f);
	}

	/**
	 * Affects only the tanpura stream; piano notes read pianoVolume each time they are played.
	 */
	private void changeTanpuraVolume(float volume) {
		if (soundPool != null) {
			soundPool.setVolume(tanpuraStreamId, volume, volume);
		}
	}

	private void unMuteAudio() {
		mutePiano = false;
		changeTanpuraVolume(tanpuraVolume);
	}

	@SuppressWarnings("deprecation")
	private void setBaselineButtons() {
		
		 // Order in the array is the left-to-right order in the grid, with one column per button.
		 Button[] baselineButtons = {
			 paletteButton,
			 headphonesButton,
			 volumeButton
		 }; 
		 baselineButtonGridView.setNumColumns(baselineButtons.length);
		 baselineButtonGridView.setAdapter(new ButtonAdapter(this, baselineButtons));
	}
	
	@SuppressWarnings("deprecation")
	private void setToplineButtons() {
		
		 Button[] toplineButtons = {
			 sunButton,
			 musePowerButton,
			 moonButton
		 }; 
		 topLineButtonGridView.setNumColumns(toplineButtons.length);
		 topLineButtonGridView.setAdapter(new ButtonAdapter(this, toplineButtons));
	}
	
	private void playTanpura() {
		// Priority 2 is above the notes' priority 1, so if the pool's stream limit is reached, a
		// note is stopped before the drone; loop -1 repeats it until stopped.
		tanpuraStreamId = soundPool.play(
				tanpuraSoundId,
				tanpuraVolume,
				tanpuraVolume,
				2 /*priority*/,
				-1 /*loop forever*/,
				1.0f  /*rate*/);			
	}		
	
	private void placeRedSpot() {
		// Distance 0 places the red spot at the very start of the spiral path.
		redSpot.setSpiralDistance(0);
		placeSpot(redSpot, spotRadius*2 /*diameter*/);
	}
	
	private void getUIElementHandles() {
		spiralRelativeLayout = findViewById(R.id.spiral_relative_layout);
		spottedSpiral = findViewById(R.id.spiral_view);
		topLineButtonGridView = findViewById(R.id.topline_button_grid_view);
		baselineButtonGridView = findViewById(R.id.baseline_button_grid_view);
		// The bar buttons live in a separate holder layout, not in the activity layout, so they
		// are looked up there.
		initGridViewButtonsFromHolderLayout();
	}
	
	private void initGridViewButtonsFromHolderLayout() {

		// Inflated with no parent; the buttons are taken from this view and later handed to the
		// grid adapters.
		buttonHolderView = getLayoutInflater().inflate(R.layout.gridview_button_holder, null);
		musePowerButton = getGridViewButton(R.id.muse_power_button);
		paletteButton = getGridViewButton(R.id.palette_button);
		volumeButton = getGridViewButton(R.id.volume_button);
		sunButton = getGridViewButton(R.id.sun_button);
		moonButton = getGridViewButton(R.id.moon_button);
		headphonesButton = getGridViewButton(R.id.headphones_button);
	}

	private Button getGridViewButton(int buttonId) {
		Button button = buttonHolderView.findViewById(buttonId);
		// Each button gets a listener keyed by its own id, which getButtonClickListener maps to a
		// handler.
		button.setOnClickListener(getButtonClickListener(buttonId));
		setAbsListViewLayoutParams(button);
		return button;
	}

	private static void setAbsListViewLayoutParams(Button button) {
		// GridView lays out its children with AbsListView.LayoutParams, so the width and height
		// from the holder layout are copied into that type.
		int width = button.getLayoutParams().width;
		int height = button.getLayoutParams().height;
		AbsListView.LayoutParams buttonLayoutParams = new AbsListView.LayoutParams(width, height);
		button.setLayoutParams(buttonLayoutParams);
	}
	
	private View.OnClickListener getButtonClickListener(final int buttonId) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ids without a case are ignored.
				switch(buttonId) {
				case R.id.muse_power_button: musePowerButtonOnClick(v); break;
				case R.id.palette_button: paletteButtonOnClick(v); break;
				case R.id.headphones_button: headphonesButtonOnClick(v); break;
				case R.id.volume_button: volumeButtonOnClick(v); break;
				case R.id.sun_button: sunButtonOnClick(v); break;
				case R.id.moon_button: moonButtonOnClick(v); break;
				}
			}
		};
	}

	private void headphonesButtonOnClick(View v) {
		showToast(headphonesMessage);
	}

	private void volumeButtonOnClick(View v) {
		launchVolumeControlDialog();
	}

	private void paletteButtonOnClick(View v) {
		launchSelectRagaDialog();
	}

	private void clearWindowBackground() {
		getWindow().setBackgroundDrawable(null);
	}

	private void selectMode(GameMode mode) {
		
		// The red spot is made in every mode; SOLO then loads the drone and note sounds, builds 25
		// spots, lights them for the default raga and makes five dots, while SAGE makes one dot
		// and the ring sounds.
		this.gameMode = mode;
		createRedSpot();
		
		switch (mode) {
		case SOLO:
			initiateTampura();
			loadSpotSounds();
			createMusicalSpots();
			selectRaga (RagaConfig.getDefaultRaga());
			createSoloDots();
			break;
		case SAGE:
			sageDot = createDot(-1);
			loadRangeSounds();
			break;
		default:
			break;
		}
	}

	private void initiateTampura() {
		loadTampuraSound();

		// Loading is asynchronous, so the drone starts only when the load of its own sample
		// reports status 0; loads of note and ring samples reach this listener too and are
		// ignored.
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				if (sampleId == tanpuraSoundId && status == 0 /*success*/) {
					playTanpura();
				}
			}
		});
	}

	private void loadTampuraSound() {
		tanpuraSoundId = soundPool.load(this, R.raw.tanpura, 2 /*priority*/);		
	}

	private void selectRaga(Raga raga) {
		setRaga(raga);
	}

	private void setRaga(Raga raga) {
		
		// Every spot is switched off first so lit spots from an earlier raga do not remain; an
		// empty raga leaves them all off.
		ArrayList<Note> notes = raga.getNotes();
		for (Spot spot: spots) {
			spot.turnOff();
		}
		
		// For a note of ordinal k, spots k and totalNoteCount+k are lit, and 2*totalNoteCount is
		// the top tonic; with a 12-note enum, ordinal 4 lights spots 4 and 16 and the top tonic is
		// spot 24.
		int totalNoteCount = Note.values().length;
		int ragaNoteCount = notes.size();
		
		if (ragaNoteCount > 0) {

			for (Note note: notes) {
				int noteOrdinal = note.ordinal();

				// turn on base notes from tonic to middle octave tonic
				checkTurnOnSpot(noteOrdinal);
				
				// turn on upper notes from middle octave to top tonic
				int spotIndex = totalNoteCount + noteOrdinal;
				checkTurnOnSpot (spotIndex);			
			}
			
			// turn on top tonic
			checkTurnOnSpot (totalNoteCount*2);
		}
	}
	
	private void checkTurnOnSpot(int spotIndex) {
		int spotCount = spots.size();
		// Indices past the end of the spot list are skipped, which keeps higher notes from
		// overrunning the 25 spots.
		if (spotIndex < spotCount) {
			spots.get(spotIndex).turnOn();
		}
	}

	private void createRedSpot() {
		// -1 is passed as the spot number; it is toggled once straight after creation.
		redSpot = createSpot(-1);
		redSpot.toggleOnOff();
	}

	private void launchSelectRagaDialog() {
		selectRagaDialogFragment.show(getFragmentManager(), "select_raga");
	}

	private void launchVolumeControlDialog() {
		volumeControlDialogFragment.show(getFragmentManager(), "volume_control");
	}

	private void loadRangeSounds() {
				
		// Eight ring sounds, indexed by the range number that getRange returns.
		rangeSounds = new ArrayList<Integer>();
		
		rangeSounds.add(soundPool.load(this, R.raw.ring1, 1 /*priority*/));		
		rangeSounds.add(soundPool.load(this, R.raw.ring2, 1 /*priority*/));		
		rangeSounds.add(soundPool.load(this, R.raw.ring3, 1 /*priority*/));		
		rangeSounds.add(soundPool.load(this, R.raw.ring4, 1 /*priority*/));		
		rangeSounds.add(soundPool.load(this, R.raw.ring5, 1 /*priority*/));		
		rangeSounds.add(soundPool.load(this, R.raw.ring6, 1 /*priority*/));		
		rangeSounds.add(soundPool.load(this, R.raw.ring7, 1 /*priority*/));		
		rangeSounds.add(soundPool.load(this, R.raw.ring8, 1 /*priority*/));		
	}
	
	private void loadSpotSounds() {

		// Sixty-one notes cover every octave base plus spot index the dots can ask for.
		spotSounds = new ArrayList<Integer>();
		
		spotSounds.add(soundPool.load(this, R.raw.n1, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n2, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n3, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n4, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n5, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n6, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n7, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n8, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n9, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n10, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n11, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n12, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n13, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n14, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n15, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n16, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n17, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n18, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n19, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n20, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n21, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n22, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n23, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n24, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n25, 1 /*priority*/));	
		spotSounds.add(soundPool.load(this, R.raw.n26, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n27, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n28, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n29, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n30, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n31, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n32, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n33, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n34, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n35, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n36, 1 /*priority*/));	
		spotSounds.add(soundPool.load(this, R.raw.n37, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n38, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n39, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n40, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n41, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n42, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n43, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n44, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n45, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n46, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n47, 1 /*priority*/));	
		spotSounds.add(soundPool.load(this, R.raw.n48, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n49, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n50, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n51, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n52, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n53, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n54, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n55, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n56, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n57, 1 /*priority*/));	
		spotSounds.add(soundPool.load(this, R.raw.n58, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n59, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n60, 1 /*priority*/));		
		spotSounds.add(soundPool.load(this, R.raw.n61, 1 /*priority*/));		
	}
	
	private void setupMuseListeners() {

		// One handler is registered for every data type, and the timer tasks read its current and
		// average values.
		museDataHandler = new MuseDataHandler();
		
		museConnectionListener = new MuseConnectionListener() {
			@Override
			public void receiveMuseConnectionPacket(MuseConnectionPacket museConnectionPacket) {

				// Called on the Muse library's thread, so the state is stored here and the toast
				// and button change are posted to the UI thread.
				museState = museConnectionPacket.getCurrentConnectionState();
				runOnUiThread(new Runnable() {
					public void run() {
						showMuseStatus(museState);
					}					
				});
			}
		};
	}

	private void showMuseStatus(ConnectionState state) {
		
		// Only CONNECTED and DISCONNECTED change the power button image; other states just show a
		// message.
		if (state == ConnectionState.CONNECTED) {

			showToast("Muse connected!");
			musePowerButton.setBackgroundResource(R.drawable.muse_power_on);
		} else if (state == ConnectionState.DISCONNECTED) {
			
			showToast("Muse disconnected");
			musePowerButton.setBackgroundResource(R.drawable.muse_power_off);
		} else if (state == ConnectionState.CONNECTING) {
			
			showToast("Connecting to Muse...");
		} else {
			
			showToast("Muse status unknown");
		}
	}

	private void prepareSoundPool() {
		// At most 8 streams play at once, all on the music stream.
		soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
	}
	
	private void setSpiralDependentFields() {
		spiralPath = spottedSpiral.getSpiralPath();
		spiralPathMeasure = new PathMeasure(spiralPath, false);
		// The sampling step turns the float length into whole pixels, which all later distance
		// maths uses.
		fullSpiralLength = (int) spiralPathMeasure.getLength();
		// Example: a radial gap of 60 gives spotRadius 20 and dotRadius 8.
		spotRadius = (int) (spottedSpiral.getRadialGap() / 3);
		dotRadius = (int) (spotRadius / 2.5f);
	}
	
	private void prepareAnimationObjects() {
		switch (gameMode) {
		case SOLO:
			prepareSoloModeDotAnimators();
			break;
		case SAGE:
			prepareSageModeDotAnimator();
			break;
		default:
			break;
		}
	}
	
	private void prepareSageModeDotAnimator() {
		mellowDotAnimationHandler = new MellowDotAnimationHandler(
			sageDot,
			MuseDataPacketType.MELLOW);
	}

	private void prepareSoloModeDotAnimators() {
		// Delta and theta notes play from base 24, alpha, beta and gamma from base 36, so the
		// faster bands sound one octave higher.
		deltaDotAnimationHandler = new MusicalDotAnimationHandler(
				deltaDot,
				MuseDataPacketType.DELTA_SCORE,
				OCTAVE_BASE_INDICES[2] /*B2*/);
		
		thetaDotAnimationHandler = new MusicalDotAnimationHandler(
				thetaDot,
				MuseDataPacketType.THETA_SCORE,
				OCTAVE_BASE_INDICES[2] /*B2*/);
		
		alphaDotAnimationHandler = new MusicalDotAnimationHandler(
				alphaDot,
				MuseDataPacketType.ALPHA_SCORE,
				OCTAVE_BASE_INDICES[3] /*B3*/);
		
		betaDotAnimationHandler = new MusicalDotAnimationHandler(
				betaDot,
				MuseDataPacketType.BETA_SCORE,
				OCTAVE_BASE_INDICES[3] /*B3*/);
		
		gammaDotAnimationHandler = new MusicalDotAnimationHandler(
				gammaDot,
				MuseDataPacketType.GAMMA_SCORE,
				OCTAVE_BASE_INDICES[3] /*B3*/);
	}

	private void checkPlaySpotSound(int spotIndex, int octaveBaseIndex) {
		if (spots.get(spotIndex).isSwitchedOn()) {
			// Only lit spots make a sound; the id comes from the octave base plus the spot index.
			int soundId = spotSounds.get(octaveBaseIndex + spotIndex);
			// soundPool is null after onDestroy and mutePiano is set while stopped; either case
			// skips the note.
			if (soundPool != null && ! mutePiano) {
				soundPool.play(
						soundId,
						pianoVolume,
						pianoVolume,
						1 /*priority*/,
						0 /*loop*/,
						1.0f /*rate*/);
			}
		}
	}

	private void playRangeSound(int rangeId) {
		// rangeId picks one of the loaded ring sounds; the ring plays at full volume, not at
		// pianoVolume.
		int soundId = rangeSounds.get(rangeId);
		soundPool.play(soundId,
			1.0f, /*leftVolume*/
			1.0f, /*rightVolume*/
			1 /*priority*/,
			0 /*loop*/,
			1.0f /*rate*/);
	}

	private void placeSpots() {
		int spotDiameter = spotRadius*2;
		switch (gameMode) {
		case SOLO:
			placeSpots(spotDiameter);
			break;
		default:
			break;
		}
	}

	private void placeSpots(int spotDiameter) {
		// Dividing by 26 leaves a gap before the first spot and after the last; a 2600-pixel
		// spiral gives a gap of 100 and spots at 100, 200, through 2500.
		int spotGap = fullSpiralLength/(NUMBER_OF_SPOTS + 1);
		int spiralDistance = spotGap;
		for (int i = 0; i < NUMBER_OF_SPOTS; i++) {
			Spot spot = spots.get(i);
			spot.setSpiralDistance(spiralDistance);
			placeSpot(spot, spotDiameter);
			spiralDistance += spotGap;
		}		
	}
	
	private void placeDots() {
		int dotDiameter = dotRadius*2;
		switch (gameMode) {
		case SOLO:
			placeDot(alphaDot, dotDiameter);
			placeDot(betaDot, dotDiameter);
			placeDot(gammaDot, dotDiameter);
			placeDot(deltaDot, dotDiameter);
			placeDot(thetaDot, dotDiameter);
			break;
		case SAGE:
			placeDot(sageDot, dotDiameter);
			break;
		default:
			break;
		}
	}
	
	private void placeSpot(Spot spot, int diameter) {
		// The disc's colour is sampled from the spiral at the spot's centre point, so each spot
		// matches the spiral beneath it.
		Disc disc = spot.getDisc();
		sizeDisc(disc, diameter);
		PointF spotPosition = positionDisc(disc, spot.getSpiralDistance(), diameter/2);
		disc.setColor(spottedSpiral.getColor(spotPosition));
		showDisc(disc);
	}

	private void placeDot(Disc dot, int diameter) {
		sizeDisc(dot, diameter);
		// Dots start at distance 0, where the red spot sits; currentDistance in the handlers
		// starts at 0 to match.
		positionDisc(dot, 0 /*distance*/, diameter/2);
		showDisc(dot);
	}

	private void showDisc(Disc disc) {
		disc.setVisibility(View.VISIBLE);
	}
	
	private void sizeDisc(Disc disc, int diameter) {
		disc.setLayoutParams(new RelativeLayout.LayoutParams(diameter, diameter));
	}
	
	private void positionDisc(Disc disc, int currentDistance) {
		// Uses the disc's own radius; the animation handlers call this on every frame.
		positionDisc(disc, currentDistance, (int) disc.getRadius());
	}

	private PointF positionDisc(Disc disc, int distance, int radius) {
		float[] position = new float[2];
		// getPosTan writes the x and y of the point that lies this many pixels along the path; the
		// tangent array is not used.
		spiralPathMeasure.getPosTan(distance, position, new float[2]);
		// Translation is set to the centre minus the radius so the disc is centred on the path
		// point, not corner-aligned to it.
		disc.setTranslationX(position[0] - radius);
		disc.setTranslationY(position[1] - radius);
		return new PointF(position[0], position[1]);
	}
	
	private int getRange(int spiralDistance) {
		int spotCount = spots.size();
		// beyond the last spot falls into the range after it
		int range = spotCount;
		// Returns the index of the first spot at or past the distance, e.g. with spots at 100,
		// 200, a distance of 150 gives 1 and exactly 200 also gives 1; past the last spot it
		// returns the spot count.
		for (int i = 0; i < spotCount; i++) {
			int spotDistance = spots.get(i).getSpiralDistance();
			if (spiralDistance <= spotDistance) {
				range = i;
				break;
			}
		}
		return range;
	}

	private void scheduleAnimations() {
		// A fresh Timer runs every task on one background thread; delay 0 makes the first move
		// start at once.
		animationTimer = new Timer();
		switch (gameMode) {
		case SOLO:
			animationTimer.scheduleAtFixedRate(alphaDotAnimationHandler, 0 /*delay*/, SIGNAL_AGGREGATION_TIME);
			animationTimer.scheduleAtFixedRate(betaDotAnimationHandler, 0 /*delay*/, SIGNAL_AGGREGATION_TIME);
			animationTimer.scheduleAtFixedRate(gammaDotAnimationHandler, 0 /*delay*/, SIGNAL_AGGREGATION_TIME);
			animationTimer.scheduleAtFixedRate(deltaDotAnimationHandler, 0 /*delay*/, SIGNAL_AGGREGATION_TIME);
			animationTimer.scheduleAtFixedRate(thetaDotAnimationHandler, 0 /*delay*/, SIGNAL_AGGREGATION_TIME);
			break;
		case SAGE:
			animationTimer.scheduleAtFixedRate(mellowDotAnimationHandler, 0 /*delay*/, SIGNAL_AGGREGATION_TIME);
			break;
		default:
			break;
		}
	}

	private void checkConnectDisconnectMuse() {

		try {
			// The paired list is refreshed before reading, and the first paired Muse is used.
			MuseManager.refreshPairedMuses();    	 
			List<Muse> pairedMuses = MuseManager.getPairedMuses();    	 
			if (pairedMuses.size() < 1) {
				showToast("Muse unreachable!");
			} else {
				muse = pairedMuses.get(0);
				ConnectionState state = muse.getConnectionState();
				// A headband already connected or connecting only gets its status shown, so a
				// second press does not register listeners and start it again.
				if (state == ConnectionState.CONNECTED || state == ConnectionState.CONNECTING) { 
					showMuseStatus(state);
				} else {
					showToast("Initiating connection to Muse...");
					registerMuseListeners();
					muse.setPreset(MusePreset.PRESET_14);
					muse.enableDataTransmission(true);
					// Connection runs on the library's own thread; progress comes back through
					// museConnectionListener.
					muse.runAsynchronously();
				}
			}
		} catch (Exception e) {
			// Any failure in this sequence ends with a toast and a log entry, and no Muse listener
			// is registered by the failed attempt.
			showToast("Error connecting to Muse");
			Log.e("Connection Error", e.toString());
		}
	}
	
	private void registerMuseListeners() {
		muse.registerConnectionListener(museConnectionListener);
		// The seven types are the mellow and concentration scores read by the score refreshes and
		// the five band scores the dots follow.
		muse.registerDataListener(museDataHandler, MuseDataPacketType.MELLOW);
		muse.registerDataListener(museDataHandler, MuseDataPacketType.CONCENTRATION);
		muse.registerDataListener(museDataHandler, MuseDataPacketType.ALPHA_SCORE);
		muse.registerDataListener(museDataHandler, MuseDataPacketType.BETA_SCORE);
		muse.registerDataListener(museDataHandler, MuseDataPacketType.GAMMA_SCORE);
		muse.registerDataListener(museDataHandler, MuseDataPacketType.DELTA_SCORE);
		muse.registerDataListener(museDataHandler, MuseDataPacketType.THETA_SCORE);
	}

	private void prepareToast() {
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0 /*xOffset*/, (int)getResources().getDimension(R.dimen.toast_y_offset));
	}

	private void showToast(String message) {
		toast.setText(message);
		toast.show();
	}

	private void createMusicalSpots() {
		spots = new ArrayList<Spot>();
		for (int i = 0; i < NUMBER_OF_SPOTS; i++) {
			// Spot numbers 0 to 24 follow list order, which placeSpots turns into increasing
			// spiral distance.
			spots.add(createSpot(i));
		}		
	}

	private Spot createSpot(final int spotNumber) {
		// create disc
		Disc disc = new Disc(appContext);
		// Zero size until placeSpot resizes it, so the disc stays invisible until the spiral path
		// is known.
		disc.setLayoutParams (new ViewGroup.LayoutParams(0, 0));
		disc.setStyle(Paint.Style.STROKE);
		spiralRelativeLayout.addView(disc);
		
		// associate disc with a spot object
		final Spot spot = new Spot(disc, false);
		
		// disc will toggle spot on/off when clicked
		disc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping a spot's disc flips it; a lit spot then plays its note when a dot passes
				// over it.
				spot.toggleOnOff();
			}
		});
		
		return spot;
	}

	private void createSoloDots() {
		gammaDot = createDot(Color.parseColor("#BBFE0CFF") /*light violet*/);
		betaDot = createDot(Color.parseColor("#BB0A81FF") /*light blue*/);
		alphaDot = createDot(Color.parseColor("#DD21FF12") /*light green*/);
		thetaDot = createDot(Color.parseColor("#DDFCFF10") /*light yellow*/);
		deltaDot = createDot(Color.parseColor("#BBFF7A0D") /*light orange*/);
	}

	private Disc createDot(int color) {
		
		Disc dot = new Disc(appContext);
		// Added at zero size and sized later by placeDot.
		dot.setLayoutParams (new ViewGroup.LayoutParams(0, 0));
		dot.setColor (color);
		spiralRelativeLayout.addView(dot);
		return dot;
	}
	
	// ================ OnClickListener callback functions ================ //
	
	public void musePowerButtonOnClick (View view) {
		checkConnectDisconnectMuse();
	}
	
	public void sunButtonOnClick (View view) {
		showToast("Concentration Score");
	}
	
	private void moonButtonOnClick(View v) {
		showToast("Relaxation Score");
	}
	
	// ================ Other helper functions ================ //

	private static boolean isBetween(int x, int a, int b) {
		// The product is zero or negative exactly when x lies between a and b inclusive, whichever
		// is larger: x=5, a=8, b=2 gives (-3)(3) = -9, so true.
		return (x - a)*(x - b) <= 0;
	}

	// ================ Dialog callback functions ================ //
	
	@Override
	public void onSelectRaga(DialogFragment dialog) {
		String ragaName = ((SelectRagaDialogFragment) dialog).getCurrentChoice();
		// The dialog reports a raga name, which RagaConfig turns into a Raga before the spots are
		// relit.
		Raga raga = RagaConfig.getRaga(ragaName);
		setRaga(raga);
	}
	
	@Override
	public void onPianoVolumeChanged(DialogFragment dialogFragment, int volume) {
		// Only stored; the new volume takes effect with the next note played.
		pianoVolume = volume/100f;
	}

	@Override
	public void onTanpuraVolumeChanged(DialogFragment dialogFragment, int volume) {
		// Applied at once because the tanpura is a single looping stream.
		tanpuraVolume = volume/100f;
		changeTanpuraVolume(tanpuraVolume);
	}

	
	// ================ AudioManager callback functions ================ //
	
	@Override
	public void onAudioFocusChange(int focusChange) {
				
	}

	// ================ Inner classes ================ //
	
	/**
	 * Class that handles movement of a dot based on MUSE parameters received during a period.
	 * Intermediate spots are played successively.
	 **/

	private class MusicalDotAnimationHandler extends TimerTask implements ValueAnimator.AnimatorUpdateListener {
		
		/**
		 * Each instance is a Timer task that moves one dot along the spiral and plays the lit
		 * spots it crosses, using the octave base given at construction.
		 */
		private Disc dot;
		private MuseDataPacketType dataType;
		private int octaveBaseIndex;
		
		Random random = new Random();
		/**
		 * Both are distances in pixels along the spiral; currentDistance is advanced by the
		 * animator and becomes the start of the next move.
		 */
		private int targetDistance = 0;
		private int currentDistance = 0;
		/**
		 * Spot indices crossed by the current move, in increasing distance; they are removed from
		 * one end as the dot passes each spot.
		 */
		private ArrayList<Integer> targetSpotIndices = new ArrayList<Integer>();
		private ValueAnimator animator = ValueAnimator.ofInt();
		/**
		 * 1 when moving outward and -1 when moving back, which tells the update callback which end
		 * of the list to check.
		 */
		private int direction;
		
		public MusicalDotAnimationHandler(Disc dot, MuseDataPacketType dataType, int octaveBaseIndex) {
			animator.addUpdateListener(this);
			this.dot = dot;
			this.dataType = dataType;
			this.octaveBaseIndex = octaveBaseIndex;
		}
		
		@Override
		public synchronized void run() {
			
			// update concentration and relaxation scores every time 
			if (museState == ConnectionState.CONNECTED) {
				// Scores are refreshed only while the headband is connected; the button labels
				// keep their last text otherwise.
				refreshConcentrationScore();
				refreshRelaxationScore();
			}
			
			if (redSpot.isSwitchedOn()) {
				targetDistance = 0;
			} else if (museState == ConnectionState.CONNECTED) {
				Double newScore = museDataHandler.getCurrentValue(dataType);
				// Scales the latest score to the spiral, e.g. 0.5 on a 2600-pixel spiral targets
				// distance 1300.
				targetDistance = (int) (newScore * fullSpiralLength);				
			} else {
				// With no headset connected, the dot moves to a random point so the music keeps
				// playing.
				targetDistance = (int) (random.nextFloat() * fullSpiralLength);				
			}
			
			// When the target equals the current position nothing moves and no spots are
			// collected.
			if (targetDistance != currentDistance) {

				// determine direction of movement
				if (targetDistance > currentDistance) {
					direction = 1;
				} else {
					direction = -1;
				}
				targetSpotIndices.clear();
				
				// determine the intermediate spots that need to be played
				for (int spotIndex = 0; spotIndex < spots.size(); spotIndex++) {
					int distance = spots.get(spotIndex).getSpiralDistance(); 
					if (isBetween(distance, currentDistance, targetDistance)) {
						targetSpotIndices.add (spotIndex);
					}
				}
				
				// ValueAnimator must be started on a thread with a Looper, so the move is posted
				// to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						animateDot();
					}
				});
			} 
		}
		
		@Override
		public boolean cancel() {
			boolean returnValue = super.cancel();
			// Stops the running animator as well as the Timer task, so the dot halts and plays no
			// more notes.
			if (animator != null && animator.isRunning()) {
				animator.cancel();
			}
			return returnValue;
		}
		
		private void animateDot() {
			// The move runs from wherever the dot is now, so a move cut short continues from its
			// partial position.
			animator.setIntValues(currentDistance, targetDistance);
			animator.setDuration(SIGNAL_AGGREGATION_TIME);
			animator.start();
		}

		@Override
		public synchronized void onAnimationUpdate(ValueAnimator animation) {
			// Runs on the UI thread each frame, in turn with run() on the Timer thread, which refills
			// the spot list and measures the next target from wherever the animation last got to.
			currentDistance = (Integer) animation.getAnimatedValue();
			
			// check spots to be played, if any
			int spotsRemaining = targetSpotIndices.size();
			if (spotsRemaining > 0) {

				if (direction == 1 /*outward along the spiral*/) {
					int nextTargetSpotIndex = targetSpotIndices.get(0);
					// Outward: the nearest spot is the lowest remaining one; it plays once the dot
					// reaches or passes it.
					if (currentDistance >= spots.get(nextTargetSpotIndex).getSpiralDistance()) {
						checkPlaySpotSound(nextTargetSpotIndex, octaveBaseIndex);
						// At most one spot is handled per frame; a frame that jumps past several
						// plays the rest on later frames.
						targetSpotIndices.remove(0);
					}				
				} else { /*back along the spiral*/
					// Backward: the nearest spot is the highest remaining one in the list.
					int nextTargetSpotIndex = targetSpotIndices.get(spotsRemaining - 1);
					if (currentDistance <= spots.get(nextTargetSpotIndex).getSpiralDistance()) {
						checkPlaySpotSound(nextTargetSpotIndex, octaveBaseIndex);
						targetSpotIndices.remove(spotsRemaining - 1);
					}
				}
			}
					
			positionDisc(dot, currentDistance);
		}
	}
	
	/**
	 * Single-dot task: each period moves the dot to the mellow score's point on the spiral, rings
	 * the sound for that distance range and puts the average mellow score on the sun button.
	 */
	private class MellowDotAnimationHandler extends TimerTask implements ValueAnimator.AnimatorUpdateListener {
		
		private Disc dot;
		private MuseDataPacketType dataType;
		private int currentDistance;
		private int targetDistance;
		private ValueAnimator animator;

		public MellowDotAnimationHandler(Disc dot, MuseDataPacketType dataType) {
			this.dot = dot;
			this.dataType = dataType;
			currentDistance = 0;
			targetDistance = 0;
			// Created empty; values are set in animateDot before each start.
			animator = ValueAnimator.ofInt();
			animator.addUpdateListener(this);
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			// Only moves the disc; no spot sounds are played in this mode.
			currentDistance = (Integer) animation.getAnimatedValue();
			positionDisc(dot, currentDistance);
		}
		
		@Override
		public void run() {
			Double currentScore = museDataHandler.getCurrentValue(dataType);
			targetDistance = (int) (currentScore * fullSpiralLength);
			// The range is the count of spots before the target, so the ring heard depends on how
			// far along the spiral the dot will end.
			int rangeId = getRange(targetDistance);
			playRangeSound(rangeId);
			// The average, not the current reading, is shown, e.g. 0.734 shows as 73%.
			final int percentageScore = (int) Math.round (100 * museDataHandler.getAverageValue(dataType));
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					sunButton.setText(percentageScore + "%");		
					// Posted to the UI thread together with the label change, since ValueAnimator
					// needs a Looper thread.
					animateDot();
				}
			});
		}
		
		private void animateDot() {
			animator.setIntValues(currentDistance, targetDistance);
			animator.setDuration(SIGNAL_AGGREGATION_TIME);
			animator.start();
		}
		
	}
	
	private void refreshConcentrationScore() {
		// Rounded percentage of the average concentration value, e.g. 0.734 becomes 73; the text
		// is set on the UI thread because this runs on the Timer thread.
		final int percentageConcentrationScore = (int) Math.round (100 * museDataHandler.getAverageValue(MuseDataPacketType.CONCENTRATION));
		runOnUiThread(new Runnable() {
			public void run() {
				sunButton.setText(percentageConcentrationScore + "%");
			}
		});
	}

	private void refreshRelaxationScore() {
		// Same rounding as the concentration score, shown on the moon button.
		final int percentageMellowScore = (int) Math.round (100 * museDataHandler.getAverageValue(MuseDataPacketType.MELLOW));
		runOnUiThread(new Runnable() {
			public void run() {
				moonButton.setText(percentageMellowScore + "%");
			}
		});
	}
	
	
}
