/*
 * The seven rainbow colours, red through violet, as opaque ARGB ints.
 */
package com.ixritia.mindmusic;

public final class RainbowColors {
	public static final int RED = 0xFFFF0000;
	public static final int ORANGE = 0xFFFF7F00;
	public static final int YELLOW = 0xFFFFFF00;
	public static final int GREEN = 0xFF00FF00;
	public static final int BLUE = 0xFF0000FF;
	public static final int INDIGO = 0xFF4B0082;
	public static final int VIOLET = 0xFF8B00FF;
}
