/*
 * Test shadow of SoundPool: records, in order, which resource each play used and at what volume,
 * and the volume, stop and release calls that Robolectric's own shadow leaves out.
 */
package com.ixritia.mindmusic;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseIntArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(SoundPool.class)
public class RecordingSoundPool extends ShadowSoundPool {
	static RecordingSoundPool latest;
	final SparseIntArray resources = new SparseIntArray();
	final List<Integer> playedResources = new ArrayList<Integer>();
	final List<Float> playedVolumes = new ArrayList<Float>();
	final Map<Integer, Float> streamVolumes = new HashMap<Integer, Float>();
	final List<Integer> stoppedStreams = new ArrayList<Integer>();
	boolean released;

	@Implementation
	protected int load(Context context, int resId, int priority) {
		latest = this;
		int soundId = super.load(context, resId, priority);
		resources.put(soundId, resId);
		return soundId;
	}

	@Implementation
	protected int _play(int soundId, float left, float right, int priority, int loop, float rate) {
		synchronized (playedResources) {
			playedResources.add(resources.get(soundId));
			playedVolumes.add(left);
		}
		return super._play(soundId, left, right, priority, loop, rate);
	}

	@Implementation
	protected void setVolume(int streamId, float left, float right) {
		streamVolumes.put(streamId, left);
	}

	@Implementation
	protected void stop(int streamId) {
		stoppedStreams.add(streamId);
	}

	@Implementation
	protected void release() {
		released = true;
	}

	/** The note samples played so far, as the numbers in their names (n1 gives 1). */
	List<Integer> playedNotes() {
		List<Integer> notes = new ArrayList<Integer>();
		synchronized (playedResources) {
			for (int resId: playedResources) {
				String name = AppDriver.context().getResources().getResourceEntryName(resId);
				if (name.startsWith("n")) {
					notes.add(Integer.parseInt(name.substring(1)));
				}
			}
		}
		return notes;
	}
}
