/*
 * Lists the four game modes, ordinals 0 through 3 as marked.
 */
package com.ixritia.mindmusic;

/**
 * Each of these represents a game mode
 */
public enum GameMode {
	SOLO, /* 0 */
	SAGE, /* 1 */
	DUET, /* 2 */
	DUEL	/* 3 */
}
