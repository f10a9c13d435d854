/*
 * Holds a static, ordered table of ragas keyed by name, each built from its list of Note values,
 * plus a default entry named Silence. The static initializer fills the table when the class is
 * first used, so getRagaNames, getRaga and getDefaultRaga always see it. SelectRagaDialogFragment
 * lists these names for the user to pick from.
 */
package com.ixritia.mindmusic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class RagaConfig {
	private static Raga defaultRaga;
	/**
	 * LinkedHashMap keeps insertion order, so the name list starts with Silence and then follows
	 * the order of the puts below.
	 */
	private static LinkedHashMap<String, Raga> ragas;
	
	/**
	 * The default must be read after InitRagas, or it would be null. Calling this again replaces
	 * the map and the default with new Raga objects.
	 */
	public static void Init() {
		InitRagas();
		RagaConfig.defaultRaga = RagaConfig.ragas.get("Silence");
	}
		
	static {
		Init();
	}
	
	private static void InitRagas() {
		ragas = new LinkedHashMap<String, Raga>();

		// Built with the no-argument constructor, unlike the named entries below.
		ragas.put("Silence", new Raga());

		// Each key repeats the name given to its Raga, and every scale starts at Sa and has five
		// to seven notes.
		ragas.put(
			"Mohanam",
			new Raga(
				"Mohanam", 
				new ArrayList<Note>(Arrays.asList(Note.Sa, Note.Re2, Note.Ga2, Note.Pa, Note.Dha2)) 
			)
		);
		ragas.put(
			"Shivranjani",
			new Raga(
				"Shivranjani", 
				new ArrayList<Note>(Arrays.asList(Note.Sa, Note.Re2, Note.Ga1, Note.Pa, Note.Dha2)) 
			)
		);
		ragas.put(
			"Hindolam",
			new Raga(
				"Hindolam", 
				new ArrayList<Note>(Arrays.asList(Note.Sa, Note.Ga1, Note.Ma1, Note.Dha1, Note.Ni1)) 
			)
		);
		ragas.put(
			"Shudhasaveri",
			new Raga(
				"Shudhasaveri", 
				new ArrayList<Note>(Arrays.asList(Note.Sa, Note.Re2, Note.Ma1, Note.Pa, Note.Dha2)) 
			)
		);
		ragas.put(
			"Abhogi",
			new Raga(
				"Abhogi", 
				new ArrayList<Note>(Arrays.asList(Note.Sa, Note.Re2, Note.Ga1, Note.Ma1, Note.Dha2)) 
			)
		);
		ragas.put(
			"Hamsadwani",
			new Raga(
				"Hamsadwani", 
				new ArrayList<Note>(Arrays.asList(Note.Sa, Note.Re2, Note.Ga2, Note.Pa, Note.Ni2)) 
			)
		);
		ragas.put(
			"Revathi",
			new Raga(
				"Revathi", 
				new ArrayList<Note>(Arrays.asList(Note.Sa, Note.Re1, Note.Ma1, Note.Pa, Note.Ni1)) 
			)
		);
		ragas.put(
			"Mayamalavagowla",
			new Raga(
				"Mayamalavagowla", 
				new ArrayList<Note>(
					Arrays.asList(Note.Sa, Note.Re1, Note.Ga2, Note.Ma1, Note.Pa, Note.Dha1, Note.Ni2)
				) 
			)
		);
		ragas.put(
			"Shankarabharanam",
			new Raga(
				"Shankarabharanam", 
				new ArrayList<Note>(
					Arrays.asList(Note.Sa, Note.Re2, Note.Ga2, Note.Ma1, Note.Pa, Note.Dha2, Note.Ni2)
				) 
			)
		);
		ragas.put(
			"Kalyani",
			new Raga(
				"Kalyani", 
				new ArrayList<Note>(
					Arrays.asList(Note.Sa, Note.Re2, Note.Ga2, Note.Ma2, Note.Pa, Note.Dha2, Note.Ni2)
				) 
			)
		);
		ragas.put(
			"Hamsanadam",
			new Raga(
				"Hamsanadam", 
				new ArrayList<Note>(Arrays.asList(Note.Sa, Note.Re2, Note.Ma2, Note.Pa, Note.Ni2)) 
			)
		);
		ragas.put(
			"Hamsanandi",
			new Raga(
				"Hamsanandi", 
				new ArrayList<Note>(Arrays.asList(Note.Sa, Note.Re1, Note.Ga2, Note.Ma2, Note.Dha2, Note.Ni2)) 
			)
		);
		ragas.put(
			"Shudhadhanyasi",
			new Raga(
				"Shudhadhanyasi", 
				new ArrayList<Note>(Arrays.asList(Note.Sa, Note.Ga1, Note.Ma1, Note.Pa, Note.Ni1)) 
			)
		);
	}

	public static List<String> getRagaNames() {
		String[] ragaNames = new String[ragas.size()];
		// Arrays.asList wraps the copied key array in a fixed-size list, so adding or removing
		// names throws UnsupportedOperationException and leaves the map unchanged.
		return Arrays.asList(ragas.keySet().toArray(ragaNames));
	}

	public static Raga getDefaultRaga() {
		return defaultRaga;
	}

	public static Raga getRaga(String ragaName) {
		// Unknown names, including null, return null.
		return ragas.get(ragaName);
	}
}
