/*
 * Names the twelve notes, declared in order from Sa to Ni2.
 */
package com.ixritia.mindmusic;

public enum Note {
	Sa,  Re1, Re2, Ga1, Ga2, Ma1, Ma2, Pa, Dha1, Dha2, Ni1, Ni2
}
