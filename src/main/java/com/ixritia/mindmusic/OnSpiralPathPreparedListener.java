/*
 * Callback that SpottedSpiral posts once its spiral path is built.
 */
package com.ixritia.mindmusic;

public interface OnSpiralPathPreparedListener {
	public abstract void onSpiralPathPrepared();
}
