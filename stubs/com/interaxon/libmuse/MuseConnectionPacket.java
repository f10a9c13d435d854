/*
 * Stand-in for the headband SDK (the device can't be had here): one connection change.
 */
package com.interaxon.libmuse;

public class MuseConnectionPacket {
	private final ConnectionState currentConnectionState;

	public MuseConnectionPacket(ConnectionState currentConnectionState) {
		this.currentConnectionState = currentConnectionState;
	}

	public ConnectionState getCurrentConnectionState() {
		return currentConnectionState;
	}
}
