/*
 * Stand-in for the headband SDK (the device can't be had here): a headband's connection states.
 */
package com.interaxon.libmuse;

public enum ConnectionState {
	UNKNOWN,
	CONNECTING,
	CONNECTED,
	DISCONNECTED
}
