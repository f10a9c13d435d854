/*
 * Stand-in for the headband SDK (the device can't be had here): told of each connection change.
 */
package com.interaxon.libmuse;

public abstract class MuseConnectionListener {
	public abstract void receiveMuseConnectionPacket(MuseConnectionPacket packet);
}
