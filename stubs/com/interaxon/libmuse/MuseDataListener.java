/*
 * Stand-in for the headband SDK (the device can't be had here): told of each data packet of the
 * types it is registered for.
 */
package com.interaxon.libmuse;

public abstract class MuseDataListener {
	public abstract void receiveMuseDataPacket(MuseDataPacket packet);
}
