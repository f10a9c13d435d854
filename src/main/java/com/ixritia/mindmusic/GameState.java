/*
 * Names the game's states, from NOTREADY through OVER.
 */
package com.ixritia.mindmusic;

/**
 * Game state enumerations
 */
public enum GameState {
	NOTREADY,
	READY,
	STARTING,
	RUNNING,
	ENDING,
	OVER
}
