/*
 * Receives the headband's data packets for the types it is registered for. The values of one
 * packet (one per sensor for a band score, a single one for mellow and concentration) are averaged
 * into that type's current value, which also joins the type's running average. Packets arrive on
 * the headband's thread and the values are read on the timer's, so access is synchronized.
 */
package com.ixritia.mindmusic;

import com.interaxon.libmuse.MuseDataListener;
import com.interaxon.libmuse.MuseDataPacket;
import com.interaxon.libmuse.MuseDataPacketType;

import java.util.ArrayList;
import java.util.EnumMap;

public class MuseDataHandler extends MuseDataListener {
	private EnumMap<MuseDataPacketType, Double> currentValues = new EnumMap<MuseDataPacketType, Double>(MuseDataPacketType.class);
	private EnumMap<MuseDataPacketType, Double> valueSums = new EnumMap<MuseDataPacketType, Double>(MuseDataPacketType.class);
	private EnumMap<MuseDataPacketType, Integer> packetCounts = new EnumMap<MuseDataPacketType, Integer>(MuseDataPacketType.class);

	@Override
	public synchronized void receiveMuseDataPacket(MuseDataPacket packet) {
		ArrayList<Double> values = packet.getValues();
		double sum = 0;
		for (Double value: values) {
			sum += value;
		}
		double currentValue = sum / values.size();

		MuseDataPacketType type = packet.getPacketType();
		currentValues.put(type, currentValue);
		valueSums.put(type, getOrZero(valueSums, type) + currentValue);
		packetCounts.put(type, packetCounts.containsKey(type) ? packetCounts.get(type) + 1 : 1);
	}

	/**
	 * @return the value of the latest packet of this type, 0 before any
	 */
	public synchronized Double getCurrentValue(MuseDataPacketType type) {
		return getOrZero(currentValues, type);
	}

	/**
	 * @return the mean of all packets of this type received, 0 before any
	 */
	public synchronized Double getAverageValue(MuseDataPacketType type) {
		return packetCounts.containsKey(type) ? valueSums.get(type) / packetCounts.get(type) : 0.0;
	}

	private static Double getOrZero(EnumMap<MuseDataPacketType, Double> map, MuseDataPacketType type) {
		return map.containsKey(type) ? map.get(type) : 0.0;
	}
}
