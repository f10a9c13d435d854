/*
 * Stand-in for the headband SDK (the device can't be had here): the headband's presets the app
 * chooses from.
 */
package com.interaxon.libmuse;

public enum MusePreset {
	PRESET_14
}
