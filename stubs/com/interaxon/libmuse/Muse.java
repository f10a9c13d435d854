/*
 * Stand-in for the headband SDK (the device can't be had here): a headband with no radio behind
 * it. It records its listeners, preset and whether data is on. runAsynchronously connects at once
 * on the caller's thread, as there is no link to wait for: CONNECTING, then CONNECTED, each change
 * sent to the connection listeners. To let a run play the headband, receiveDataPacket hands a
 * packet to the data listeners of its type while connected with data on, and disconnect ends the
 * connection the same way.
 */
package com.interaxon.libmuse;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public class Muse {
	private ConnectionState connectionState = ConnectionState.DISCONNECTED;
	private final List<MuseConnectionListener> connectionListeners = new ArrayList<MuseConnectionListener>();
	private final EnumMap<MuseDataPacketType, List<MuseDataListener>> dataListeners =
		new EnumMap<MuseDataPacketType, List<MuseDataListener>>(MuseDataPacketType.class);
	private MusePreset preset;
	private boolean dataTransmissionEnabled;

	public ConnectionState getConnectionState() {
		return connectionState;
	}

	public void registerConnectionListener(MuseConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void registerDataListener(MuseDataListener listener, MuseDataPacketType type) {
		if (!dataListeners.containsKey(type)) {
			dataListeners.put(type, new ArrayList<MuseDataListener>());
		}
		dataListeners.get(type).add(listener);
	}

	public void unregisterAllListeners() {
		connectionListeners.clear();
		dataListeners.clear();
	}

	public List<MuseConnectionListener> getConnectionListeners() {
		return connectionListeners;
	}

	public List<MuseDataListener> getDataListeners(MuseDataPacketType type) {
		return dataListeners.containsKey(type) ? dataListeners.get(type) : new ArrayList<MuseDataListener>();
	}

	public MusePreset getPreset() {
		return preset;
	}

	public void setPreset(MusePreset preset) {
		this.preset = preset;
	}

	public boolean isDataTransmissionEnabled() {
		return dataTransmissionEnabled;
	}

	public void enableDataTransmission(boolean enabled) {
		dataTransmissionEnabled = enabled;
	}

	public void runAsynchronously() {
		setConnectionState(ConnectionState.CONNECTING);
		setConnectionState(ConnectionState.CONNECTED);
	}

	public void disconnect() {
		setConnectionState(ConnectionState.DISCONNECTED);
	}

	public void receiveDataPacket(MuseDataPacket packet) {
		if (connectionState == ConnectionState.CONNECTED && dataTransmissionEnabled) {
			for (MuseDataListener listener: getDataListeners(packet.getPacketType())) {
				listener.receiveMuseDataPacket(packet);
			}
		}
	}

	private void setConnectionState(ConnectionState state) {
		connectionState = state;
		for (MuseConnectionListener listener: connectionListeners) {
			listener.receiveMuseConnectionPacket(new MuseConnectionPacket(state));
		}
	}
}
