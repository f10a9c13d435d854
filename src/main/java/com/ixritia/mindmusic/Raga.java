/*
 * A named scale: the notes a raga uses, from Sa upward. The no-argument form is the silent raga,
 * with no name and no notes, so it switches every spot off.
 */
package com.ixritia.mindmusic;

import java.util.ArrayList;

public class Raga {
	private String name;
	private ArrayList<Note> notes;

	public Raga() {
		this(null, new ArrayList<Note>());
	}

	public Raga(String name, ArrayList<Note> notes) {
		this.name = name;
		this.notes = notes;
	}

	/**
	 * @return the notes
	 */
	public ArrayList<Note> getNotes() {
		return notes;
	}
}
