/*
 * Stand-in for the headband SDK (the device can't be had here): the kinds of data packet the app
 * listens for.
 */
package com.interaxon.libmuse;

public enum MuseDataPacketType {
	MELLOW,
	CONCENTRATION,
	ALPHA_SCORE,
	BETA_SCORE,
	GAMMA_SCORE,
	DELTA_SCORE,
	THETA_SCORE
}
