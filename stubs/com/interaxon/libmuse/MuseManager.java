/*
 * Stand-in for the headband SDK (the device can't be had here): the headbands paired with this machine.
 * There is no Bluetooth here, so none is paired unless a run pairs a stand-in Muse.
 */
package com.interaxon.libmuse;

import java.util.ArrayList;
import java.util.List;

public class MuseManager {
	private static final List<Muse> pairedMuses = new ArrayList<Muse>();

	/**
	 * Would read the paired devices afresh; with no Bluetooth the list is only what pair left.
	 */
	public static void refreshPairedMuses() {
	}

	public static List<Muse> getPairedMuses() {
		return new ArrayList<Muse>(pairedMuses);
	}

	public static void pair(Muse muse) {
		pairedMuses.add(muse);
	}

	public static void unpair(Muse muse) {
		pairedMuses.remove(muse);
	}
}
