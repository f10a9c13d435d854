/*
 * Stand-in for the headband SDK (the device can't be had here): one packet of values of one type,
 * one per sensor for a band score, a single one for mellow and concentration.
 */
package com.interaxon.libmuse;

import java.util.ArrayList;

public class MuseDataPacket {
	private final MuseDataPacketType packetType;
	private final ArrayList<Double> values;

	public MuseDataPacket(MuseDataPacketType packetType, ArrayList<Double> values) {
		this.packetType = packetType;
		this.values = values;
	}

	public MuseDataPacketType getPacketType() {
		return packetType;
	}

	public ArrayList<Double> getValues() {
		return values;
	}
}
