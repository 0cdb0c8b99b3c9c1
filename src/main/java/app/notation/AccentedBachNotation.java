/*
 * Builds, once at class load, one notation string per supported length, from 1/64 up to 24 whole
 * notes, by joining the texts that Companion.getString returns for resource ids. The shared
 * converter adds the accent to the first symbol, and the public getters hand out the built fields.
 * durationOf turns such a string back into its length with an if-chain that runs from longest to
 * shortest and compares text. notationOf goes the other way over the same order, comparing floats
 * with nearlyEquals. Both chains and the getters read the same fields, which is what keeps a round
 * trip consistent.
 */
package app.notation;

import ch.belleren.sevenmetronome.R;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the notation text for every supported note length, measured in whole notes, and maps
 * between that text and the float length. Each pattern is a tied sum of note symbols. breve_dot
 * counts 3, breve 2, 1_dot 1.5, 1 is 1, 2_dot 0.75 and 2 is 0.5. 4_dot counts 0.375, 4 is 0.25,
 * 8_dot 0.1875, 8 is 0.125, 16 is 0.0625, 32 is 0.03125 and 64 is 0.015625.
 */
public final class AccentedBachNotation extends AppHelpers {

	/**
	 * Declared before every pattern because the pattern initializers below call
	 * converter.bigAccentOf and smallAccentOf while the class initializes. Static fields
	 * initialize in textual order, so moving this field lower leaves it null at that point and
	 * class loading fails.
	 */
	public static final DurationConverter converter = new DurationConverter(null);

	/**
	 * Only the first symbol of a chain carries the accent. The rest are joined with tie symbols,
	 * and the chain is padded with one space at each end. 24 = 8 dotted breves of 3. Every pattern
	 * is computed once when the class loads, so a later change in what Companion.getString returns
	 * is not picked up.
	 */
	private static final String pattern24 = " " + converter.bigAccentOf(R.string.bach_breve_dot) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot)
			+ " ";

	/**
	 * From 6 upward, chains are dotted breves followed by at most one or two remainder symbols: 23
	 * = 7 × 3 + breve 2.
	 */
	private static final String pattern23 = " " + converter.bigAccentOf(R.string.bach_breve_dot) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve)
			+ " ";

	/**
	 * 22 = 7 × 3 + whole 1.
	 */
	private static final String pattern22 = " " + converter.bigAccentOf(R.string.bach_breve_dot) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_1)
			+ " ";

	/**
	 * 21 = 7 × 3, with no remainder symbol.
	 */
	private static final String pattern21 = " " + converter.bigAccentOf(R.string.bach_breve_dot) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot)
			+ " ";

	/**
	 * 20 = 6 × 3 + breve 2: six dotted breves, the first accented, then a breve, seven symbols
	 * joined by six ties.
	 */
	private static final String pattern20 = " " + converter.bigAccentOf(R.string.bach_breve_dot) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve)
			+ " ";

	/**
	 * 19 = 6 × 3 + whole 1. It has the same six dotted breves as 20, with a whole where the breve
	 * was.
	 */
	private static final String pattern19 = " " + converter.bigAccentOf(R.string.bach_breve_dot) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_1)
			+ " ";

	/**
	 * 18 = 6 × 3 with no remainder, so like 21 and 24 the chain ends on a dotted breve.
	 */
	private static final String pattern18 = " " + converter.bigAccentOf(R.string.bach_breve_dot) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot)
			+ " ";

	/**
	 * 17 = 5 × 3 + breve 2: six symbols and five ties.
	 */
	private static final String pattern17 = " " + converter.bigAccentOf(R.string.bach_breve_dot) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve)
			+ " ";

	/**
	 * 16 = 5 × 3 + whole 1.
	 */
	private static final String pattern16 = " " + converter.bigAccentOf(R.string.bach_breve_dot) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_1)
			+ " ";

	/**
	 * 15 = 5 × 3. From 6 upward, every multiple of 3 in the table ends on a dotted breve.
	 */
	private static final String pattern15 = " " + converter.bigAccentOf(R.string.bach_breve_dot) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot)
			+ " ";

	/**
	 * 14 = 4 × 3 + breve 2.
	 */
	private static final String pattern14 = " " + converter.bigAccentOf(R.string.bach_breve_dot) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve)
			+ " ";

	/**
	 * 13 = 4 × 3 + whole 1.
	 */
	private static final String pattern13 = " " + converter.bigAccentOf(R.string.bach_breve_dot) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_1)
			+ " ";

	/**
	 * 12 = 4 × 3. From 12 upward the table holds whole numbers only, while between 6 and 12 it
	 * also has half steps such as 11.5 and 6.5.
	 */
	private static final String pattern12 = " " + converter.bigAccentOf(R.string.bach_breve_dot) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot)
			+ " ";

	/**
	 * 11.5 = 3 × 3 + breve 2 + half 0.5. The remainder 2.5 has no single symbol, so it takes two.
	 */
	private static final String pattern11_5 = " " + converter.bigAccentOf(R.string.bach_breve_dot) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_2)
			+ " ";

	/**
	 * 11 = 3 × 3 + breve 2.
	 */
	private static final String pattern11 = " " + converter.bigAccentOf(R.string.bach_breve_dot) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve)
			+ " ";

	/**
	 * 10.5 = 3 × 3 + dotted whole 1.5.
	 */
	private static final String pattern10_5 = " " + converter.bigAccentOf(R.string.bach_breve_dot) + 
			Companion.getString(R.string.bach_tie) + 
			Companion.getString(R.string.bach_breve_dot) + 
			Companion.getString(R.string.bach_tie) + 
			Companion.getString(R.string.bach_breve_dot) + 
			Companion.getString(R.string.bach_tie) + 
			Companion.getString(R.string.bach_1_dot)
			+ " ";

	/**
	 * 10 = 3 × 3 + whole 1.
	 */
	private static final String pattern10 = " " + converter.bigAccentOf(R.string.bach_breve_dot) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_1)
			+ " ";

	/**
	 * 9.5 = 3 × 3 + half 0.5.
	 */
	private static final String pattern9_5 = " " + converter.bigAccentOf(R.string.bach_breve_dot) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_2)
			+ " ";

	/**
	 * 9 = 3 × 3: three dotted breves and two ties.
	 */
	private static final String pattern9 = " " + converter.bigAccentOf(R.string.bach_breve_dot) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot)
			+ " ";

	/**
	 * 8.5 = 2 × 3 + breve 2 + half 0.5.
	 */
	private static final String pattern8_5 = " " + converter.bigAccentOf(R.string.bach_breve_dot) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve) + 
			Companion.getString(R.string.bach_tie) + 
			Companion.getString(R.string.bach_2) 
			+ " ";

	/**
	 * 8 = 2 × 3 + breve 2.
	 */
	private static final String pattern8 = " " + converter.bigAccentOf(R.string.bach_breve_dot) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve)
			+ " ";

	/**
	 * 7.5 = 2 × 3 + dotted whole 1.5, the same tail as 10.5.
	 */
	private static final String pattern7_5 = " " + converter.bigAccentOf(R.string.bach_breve_dot) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_1_dot) 
			+ " ";

	/**
	 * 7 = 2 × 3 + whole 1.
	 */
	private static final String pattern7 = " " + converter.bigAccentOf(R.string.bach_breve_dot) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_1) 
			+ " ";

	/**
	 * 6.5 = 2 × 3 + half 0.5.
	 */
	private static final String pattern6_5 = " " + converter.bigAccentOf(R.string.bach_breve_dot) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_2) 
			+ " ";

	/**
	 * 6 = 2 × 3; this is the shortest chain built from dotted breves.
	 */
	private static final String pattern6 = " " + converter.bigAccentOf(R.string.bach_breve_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve_dot)
			+ " ";

	/**
	 * Below 6, chains start from breves instead of dotted breves: 5.75 = 2 + 2 + 1.5 + 0.25.
	 */
	private static final String pattern5_75 = " " + converter.bigAccentOf(R.string.bach_breve) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_1_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_4)
			+ " ";

	/**
	 * 5.5 = 2 + 2 + dotted whole 1.5, with the first breve accented.
	 */
	private static final String pattern5_5 = " " + converter.bigAccentOf(R.string.bach_breve) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_1_dot) 
			+ " ";

	/**
	 * 5.25 = 2 + 2 + 1 + quarter 0.25: four symbols and three ties.
	 */
	private static final String pattern5_25 = " " + converter.bigAccentOf(R.string.bach_breve) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_1) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_4)
			+ " ";

	/**
	 * 5 = 2 + 2 + whole 1.
	 */
	private static final String pattern5 = " " + converter.bigAccentOf(R.string.bach_breve) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_1) 
			+ " ";

	/**
	 * 4.75 = 2 + 2 + dotted half 0.75.
	 */
	private static final String pattern4_75 = " " + converter.bigAccentOf(R.string.bach_breve) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_2_dot) 
			+ " ";

	/**
	 * 4.5 = 2 + 2 + half 0.5.
	 */
	private static final String pattern4_5 = " " + converter.bigAccentOf(R.string.bach_breve) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_2)
			+ " "; 

	/**
	 * 4.25 = 2 + 2 + quarter 0.25.
	 */
	private static final String pattern4_25 = " " + converter.bigAccentOf(R.string.bach_breve) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_breve) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_4)
			+ " "; 

	/**
	 * 4 is written as two breves, not a dotted breve plus a whole. durationOf only recognizes
	 * this exact spelling, so another sum of the same length parses to 0.
	 */
	private static final String pattern4 = " " + converter.bigAccentOf(R.string.bach_breve) + 
			Companion.getString(R.string.bach_tie) + 
			Companion.getString(R.string.bach_breve)
			+ " ";

	/**
	 * 3.75 = 2 + dotted whole 1.5 + quarter 0.25.
	 */
	private static final String pattern3_75 = " " + converter.bigAccentOf(R.string.bach_breve) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_1_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_4)
			+ " ";

	/**
	 * 3.5 = 2 + 1.5: a single breve in front of a dotted whole.
	 */
	private static final String pattern3_5 = " " + converter.bigAccentOf(R.string.bach_breve) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_1_dot)
			+ " ";

	/**
	 * 3.25 = 2 + whole 1 + quarter 0.25.
	 */
	private static final String pattern3_25 = " " + converter.bigAccentOf(R.string.bach_breve) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_1) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_4)
			+ " ";

	/**
	 * 3 is breve plus whole, not one dotted breve, although a dotted breve counts 3 inside the
	 * longer chains.
	 */
	private static final String pattern3 = " " + converter.bigAccentOf(R.string.bach_breve) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_1)
			+ " ";

	/**
	 * 2.875 = 2 + 0.5 + dotted quarter 0.375.
	 */
	private static final String pattern2_875 = " " + converter.bigAccentOf(R.string.bach_breve) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_2) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_4_dot)
			+ " ";

	/**
	 * 2.75 = 2 + dotted half 0.75. Every chain from 2.125 to 2.875 opens with the accented breve.
	 */
	private static final String pattern2_75 = " " + converter.bigAccentOf(R.string.bach_breve) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_2_dot)
			+ " ";

	/**
	 * 2.625 = 2 + 0.5 + eighth 0.125.
	 */
	private static final String pattern2_625 = " " + converter.bigAccentOf(R.string.bach_breve) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_2) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_8)
			+ " ";

	/**
	 * 2.5 = 2 + half 0.5. The 2.625 and 2.875 chains extend this one with one more tie and symbol.
	 */
	private static final String pattern2_5 = " " + converter.bigAccentOf(R.string.bach_breve) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_2)
			+ " ";

	/**
	 * 2.375 = 2 + dotted quarter 0.375.
	 */
	private static final String pattern2_375 = " " + converter.bigAccentOf(R.string.bach_breve) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_4_dot)
			+ " ";

	/**
	 * 2.25 = 2 + quarter 0.25.
	 */
	private static final String pattern2_25 = " " + converter.bigAccentOf(R.string.bach_breve) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_4)
			+ " ";

	/**
	 * 2.125 = 2 + eighth 0.125. Between 2 and 3 the table steps by 1/8, with no sixteenth steps.
	 */
	private static final String pattern2_125 = " " + converter.bigAccentOf(R.string.bach_breve) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_8)
			+ " ";

	/**
	 * Single undotted notes carry no padding spaces, unlike the tied chains. durationOf
	 * compares these exactly, so any added space stops them from matching.
	 */
	private static final String pattern2 = converter.bigAccentOf(R.string.bach_breve);

	/**
	 * From 1.5 up to 1.875 the chain starts with a dotted whole: 1.875 = 1.5 + dotted quarter
	 * 0.375.
	 */
	private static final String pattern1_875 = " " + converter.bigAccentOf(R.string.bach_1_dot) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_4_dot)
			+ " ";

	/**
	 * 1.75 = 1.5 + quarter 0.25.
	 */
	private static final String pattern1_75 = " " + converter.bigAccentOf(R.string.bach_1_dot) +
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_4)
			+ " ";

	/**
	 * 1.625 = 1.5 + eighth 0.125.
	 */
	private static final String pattern1_625 = " " + converter.bigAccentOf(R.string.bach_1_dot) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_8)
			+ " ";

	/**
	 * Single dotted notes get only a leading space. Unlike 0.75, 0.375 and 0.1875, durationOf
	 * compares this one exactly, so its input must keep the space.
	 */
	private static final String pattern1_5 = " " + converter.bigAccentOf(R.string.bach_1_dot);

	/**
	 * 1.4375 = 1 + 0.25 + dotted eighth 0.1875.
	 */
	private static final String pattern1_4375 = " " + converter.bigAccentOf(R.string.bach_1) + 
			Companion.getString(R.string.bach_tie) + 
			Companion.getString(R.string.bach_4) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_8_dot)
			+ " ";

	/**
	 * 1.375 = 1 + dotted quarter 0.375.
	 */
	private static final String pattern1_375 = " " + converter.bigAccentOf(R.string.bach_1) + 
			Companion.getString(R.string.bach_tie) + 
			Companion.getString(R.string.bach_4_dot)
			+ " ";

	/**
	 * 1.3125 = 1 + 0.25 + sixteenth 0.0625.
	 */
	private static final String pattern1_3125 = " " + converter.bigAccentOf(R.string.bach_1) + 
			Companion.getString(R.string.bach_tie) + 
			Companion.getString(R.string.bach_4) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_16)
			+ " ";

	/**
	 * 1.25 = 1 + quarter 0.25.
	 */
	private static final String pattern1_25 = " " + converter.bigAccentOf(R.string.bach_1) + 
			Companion.getString(R.string.bach_tie) + 
			Companion.getString(R.string.bach_4)
			+ " ";

	/**
	 * 1.1875 = 1 + dotted eighth 0.1875.
	 */
	private static final String pattern1_1875 = " " + converter.bigAccentOf(R.string.bach_1) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_8_dot)
			+ " ";

	/**
	 * 1.125 = 1 + eighth 0.125.
	 */
	private static final String pattern1_125 = " " + converter.bigAccentOf(R.string.bach_1) + 
			Companion.getString(R.string.bach_tie) + 
			Companion.getString(R.string.bach_8)
			+ " ";

	/**
	 * 1.0625 = 1 + sixteenth 0.0625. Between 1 and 1.5 the table steps by 1/16, each entry a whole
	 * tied to one or two short notes.
	 */
	private static final String pattern1_0625 = " " + converter.bigAccentOf(R.string.bach_1) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_16)
			+ " ";

	/**
	 * The lowest length built with bigAccentOf; every pattern below it uses smallAccentOf.
	 */
	private static final String pattern1 = converter.bigAccentOf(R.string.bach_1);

	/**
	 * Lengths below a whole note use the small accent; the big accent is used from 1 upward.
	 * 0.9375 = dotted half 0.75 + dotted eighth 0.1875.
	 */
	private static final String pattern0_9375 = " " + converter.smallAccentOf(R.string.bach_2_dot) + 
			Companion.getString(R.string.bach_tie) + 
			Companion.getString(R.string.bach_8_dot) 
			+ " ";

	/**
	 * 0.875 = dotted half 0.75 + eighth 0.125.
	 */
	private static final String pattern0_875 = " " + converter.smallAccentOf(R.string.bach_2_dot) + 
			Companion.getString(R.string.bach_tie) + 
			Companion.getString(R.string.bach_8) 
			+ " ";

	/**
	 * 0.8125 = dotted half 0.75 + sixteenth 0.0625.
	 */
	private static final String pattern0_8125 = " " + converter.smallAccentOf(R.string.bach_2_dot) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_16)
			+ " ";

	/**
	 * durationOf strips spaces before comparing this pattern, so its leading space is optional
	 * on input.
	 */
	private static final String pattern0_75 = " " + converter.smallAccentOf(R.string.bach_2_dot);

	/**
	 * 0.6875 = half 0.5 + dotted eighth 0.1875.
	 */
	private static final String pattern0_6875 = " " + converter.smallAccentOf(R.string.bach_2) + 
			Companion.getString(R.string.bach_tie) + 
			Companion.getString(R.string.bach_8_dot) 
			+ " ";

	/**
	 * 0.625 = half 0.5 + eighth 0.125.
	 */
	private static final String pattern0_625 = " " + converter.smallAccentOf(R.string.bach_2) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_8)
			+ " ";

	/**
	 * 0.5625 = half 0.5 + sixteenth 0.0625.
	 */
	private static final String pattern0_5625 = " " + converter.smallAccentOf(R.string.bach_2) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_16)
			+ " ";

	/**
	 * The bare half. From 0.5625 up to 0.9375 the table steps by 1/16, each length a half or a
	 * dotted half tied to one shorter note.
	 */
	private static final String pattern0_5 = converter.smallAccentOf(R.string.bach_2);

	/**
	 * 0.4375 = quarter 0.25 + dotted eighth 0.1875. Between 0.25 and 0.5 the steps are also 1/16.
	 */
	private static final String pattern0_4375 = " " + converter.smallAccentOf(R.string.bach_4) + 
			Companion.getString(R.string.bach_tie) +
			Companion.getString(R.string.bach_8_dot)
			+ " ";

	/**
	 * Compared with spaces stripped, like 0.75.
	 */
	private static final String pattern0_375 = " " + converter.smallAccentOf(R.string.bach_4_dot);

	/**
	 * 0.3125 = quarter 0.25 + sixteenth 0.0625.
	 */
	private static final String pattern0_3125 = " " + converter.smallAccentOf(R.string.bach_4) + 
			Companion.getString(R.string.bach_tie) + 
			Companion.getString(R.string.bach_16)
			+ " ";

	/**
	 * The bare quarter. Below it only the dotted eighth and the single eighth, sixteenth,
	 * thirty-second and sixty-fourth remain, none of them tied.
	 */
	private static final String pattern0_25 = converter.smallAccentOf(R.string.bach_4);

	/**
	 * Compared with spaces stripped, like 0.75.
	 */
	private static final String pattern0_1875 = " " + converter.smallAccentOf(R.string.bach_8_dot);

	private static final String pattern0_125 = converter.smallAccentOf(R.string.bach_8);

	private static final String pattern0_0625 = converter.smallAccentOf(R.string.bach_16);

	private static final String pattern0_03125 = converter.smallAccentOf(R.string.bach_32);

	/**
	 * Shortest supported length, 1/64 of a whole note. Anything shorter has no pattern, so
	 * notationOf returns null for it.
	 */
	private static final String pattern0_015625 = converter.smallAccentOf(R.string.bach_64);

	/**
	 * Each getDurationN returns the pattern for N whole notes, with the underscore standing for
	 * the decimal point, so getDuration0_375 is 0.375. The getters are not in numeric order;
	 * durationOf and notationOf set the lookup order.
	 */
	public static final String getDuration19() {
		// Each getter returns the stored static field itself, so repeated calls give the same
		// String instance and no resource lookup happens after class load.
		return pattern19;
	}

	public static final String getDuration18() {
		return pattern18;
	}

	public static final String getDuration23() {
		return pattern23;
	}

	public static final String getDuration22() {
		return pattern22;
	}

	public static final String getDuration21() {
		return pattern21;
	}

	public static final String getDuration24() {
		return pattern24;
	}

	public static final String getDuration5_75() {
		return pattern5_75;
	}

	public static final String getDuration5_5() {
		return pattern5_5;
	}

	public static final String getDuration5_25() {
		return pattern5_25;
	}

	public static final String getDuration5() {
		return pattern5;
	}

	public static final String getDuration3_75() {
		return pattern3_75;
	}

	public static final String getDuration3_5() {
		return pattern3_5;
	}

	public static final String getDuration3_25() {
		return pattern3_25;
	}

	public static final String getDuration4_25() {
		return pattern4_25;
	}

	public static final String getDuration4_75() {
		return pattern4_75;
	}

	public static final String getDuration4_5() {
		return pattern4_5;
	}

	public static final String getDuration4() {
		return pattern4;
	}

	public static final String getDuration3() {
		return pattern3;
	}

	public static final String getDuration2() {
		return pattern2;
	}

	public static final String getDuration0_1875() {
		return pattern0_1875;
	}

	public static final String getDuration0_125() {
		return pattern0_125;
	}

	public static final String getDuration0_6875() {
		return pattern0_6875;
	}

	public static final String getDuration0_625() {
		return pattern0_625;
	}

	public static final String getDuration0_5625() {
		return pattern0_5625;
	}

	public static final String getDuration0_9375() {
		return pattern0_9375;
	}

	public static final String getDuration0_875() {
		return pattern0_875;
	}

	public static final String getDuration2_125() {
		return pattern2_125;
	}

	public static final String getDuration0_8125() {
		return pattern0_8125;
	}

	public static final String getDuration2_625() {
		return pattern2_625;
	}

	public static final String getDuration0_75() {
		return pattern0_75;
	}

	public static final String getDuration2_875() {
		return pattern2_875;
	}

	public static final String getDuration0_5() {
		return pattern0_5;
	}

	public static final String getDuration2_75() {
		return pattern2_75;
	}

	public static final String getDuration0_4375() {
		return pattern0_4375;
	}

	public static final String getDuration2_5() {
		return pattern2_5;
	}

	public static final String getDuration0_3125() {
		return pattern0_3125;
	}

	public static final String getDuration2_375() {
		return pattern2_375;
	}

	public static final String getDuration0_375() {
		return pattern0_375;
	}

	public static final String getDuration2_25() {
		return pattern2_25;
	}

	public static final String getDuration0_25() {
		return pattern0_25;
	}

	public static final String getDuration8_5() {
		return pattern8_5;
	}

	public static final String getDuration0_0625() {
		return pattern0_0625;
	}

	public static final String getDuration8() {
		return pattern8;
	}

	public static final String getDuration0_015625() {
		return pattern0_015625;
	}

	public static final String getDuration6_5() {
		return pattern6_5;
	}

	public static final String getDuration0_03125() {
		return pattern0_03125;
	}

	public static final String getDuration7_5() {
		return pattern7_5;
	}

	public static final String getDuration1_1875() {
		return pattern1_1875;
	}

	public static final String getDuration7() {
		return pattern7;
	}

	public static final String getDuration1_125() {
		return pattern1_125;
	}

	public static final String getDuration6() {
		return pattern6;
	}

	public static final String getDuration1_4375() {
		return pattern1_4375;
	}

	public static final String getDuration11_5() {
		return pattern11_5;
	}

	public static final String getDuration1_3125() {
		return pattern1_3125;
	}

	public static final String getDuration11() {
		return pattern11;
	}

	public static final String getDuration1_375() {
		return pattern1_375;
	}

	public static final String getDuration9_5() {
		return pattern9_5;
	}

	public static final String getDuration1_25() {
		return pattern1_25;
	}

	public static final String getDuration10_5() {
		return pattern10_5;
	}

	public static final String getDuration1_0625() {
		return pattern1_0625;
	}

	public static final String getDuration10() {
		return pattern10;
	}

	public static final String getDuration1_625() {
		return pattern1_625;
	}

	public static final String getDuration9() {
		return pattern9;
	}

	public static final String getDuration1_875() {
		return pattern1_875;
	}

	public static final String getDuration14() {
		return pattern14;
	}

	public static final String getDuration1_75() {
		return pattern1_75;
	}

	public static final String getDuration13() {
		return pattern13;
	}

	public static final String getDuration1_5() {
		return pattern1_5;
	}

	public static final String getDuration12() {
		return pattern12;
	}

	public static final String getDuration1() {
		return pattern1;
	}

	public static final String getDuration17() {
		return pattern17;
	}

	public static final String getDuration16() {
		return pattern16;
	}

	public static final String getDuration15() {
		return pattern15;
	}

	public static final String getDuration20() {
		return pattern20;
	}

	// Converts between note lengths (a whole note is 1) and their notation strings.
	public static final class DurationConverter {

		/**
		 * The class holds no fields, so the one instance in converter serves every caller. This
		 * constructor is private, so outside code has to go through the marker constructor.
		 */
		private DurationConverter(){
		}

		/**
		 * The outer class creates the converter through this constructor. The marker argument is
		 * ignored and may be null, as passed for converter.
		 */
		public DurationConverter(DefaultConstructorMarker marker){
			this();
		}

		/**
		 * Prefixes the big accent symbol to the symbol for resource id _value. Every pattern of 1
		 * whole note or more starts with it.
		 */
		private String bigAccentOf(int _value){
			// Makes two lookups per call, accent first and then symbol. Although private, it can
			// be called from the outer class's static initializers, because Java lets an enclosing
			// class use a nested class's private members.
			return Companion.getString(R.string.bach_big_accent) + Companion.getString(_value);  
		}
		/**
		 * Prefixes the small accent symbol to the symbol for resource id _value. Every pattern
		 * shorter than a whole note starts with it.
		 */
		private String smallAccentOf(int _value){
			// Same layout as bigAccentOf but with the small accent; the 17 patterns below 1 use
			// it.
			return Companion.getString(R.string.bach_small_accent) + Companion.getString(_value);
		}

		/**
		 * Returns the length in whole notes for a pattern string, or 0 when st matches none.
		 * Matching is exact except for the dotted single notes 0.75, 0.375 and 0.1875, so input
		 * must be spelled exactly as the getters return it. Checks run from longest to shortest
		 * and the first match wins; if two patterns ever render to the same text, the larger value
		 * is returned. Intrinsics.areEqual is null-safe, so a null st passes every exact check
		 * above the 0.75 branch and then throws NullPointerException at its replace call.
		 */
		public float durationOf(String st) {
			// Unrecognized text is compared against all 74 patterns before 0 comes back. The
			// getters return prebuilt fields, so each test is a plain String comparison with no
			// lookup.
			if (Intrinsics.areEqual( st, getDuration24())) {
				return 24;
			}
			else if (Intrinsics.areEqual(st,getDuration23())) {
				return 23;
			}
			else if (Intrinsics.areEqual(st,getDuration22())) {
				return 22;
			}
			else if (Intrinsics.areEqual(st,getDuration21())) {
				return 21;
			}
			else if (Intrinsics.areEqual(st,getDuration20())) {
				return 20;
			}
			else if (Intrinsics.areEqual(st,getDuration19())) {
				return 19;
			}
			else if (Intrinsics.areEqual(st,getDuration18())) {
				return 18;
			}
			else if (Intrinsics.areEqual(st,getDuration17())) {
				return 17;
			}
			else if (Intrinsics.areEqual(st,getDuration16())) {
				return 16;
			}
			else if (Intrinsics.areEqual(st,getDuration15())) {
				return 15;
			}
			else if (Intrinsics.areEqual(st,getDuration14())) {
				return 14;
			}
			else if (Intrinsics.areEqual(st,getDuration13())) {
				return 13;
			}
			else if (Intrinsics.areEqual(st,getDuration12())) {
				return 12;
			}
			else if (Intrinsics.areEqual(st,getDuration11_5())) {
				return 11.5f;
			}
			else if (Intrinsics.areEqual(st,getDuration11())) {
				return 11;
			}
			else if (Intrinsics.areEqual(st,getDuration10_5())) {
				return 10.5f;
			}
			else if (Intrinsics.areEqual(st,getDuration10())) {
				return 10;
			}
			else if (Intrinsics.areEqual(st,getDuration9_5())) {
				return 9.5f;
			}
			else if (Intrinsics.areEqual(st,getDuration9())) {
				return 9;
			}
			else if (Intrinsics.areEqual(st,getDuration8_5())) {
				return 8.5f;
			}
			else if (Intrinsics.areEqual(st,getDuration8())) {
				return 8;
			}
			else if (Intrinsics.areEqual(st,getDuration7_5())) {
				return 7.5f;
			}
			else if (Intrinsics.areEqual(st,getDuration7())) {
				return 7;
			}
			else if (Intrinsics.areEqual(st,getDuration6_5())) {
				return 6.5f;
			}
			else if (Intrinsics.areEqual(st,getDuration6())) {
				// Example: the text from getDuration6(), two tied dotted breves, fails the 24
				// checks above and returns 6 here.
				return 6;
			}
			else if (Intrinsics.areEqual(st,getDuration5_75())) {
				return 5.75f;
			}
			else if (Intrinsics.areEqual(st,getDuration5_5())) {
				return 5.5f;
			}
			else if (Intrinsics.areEqual(st,getDuration5_25())) {
				return 5.25f;
			}
			else if (Intrinsics.areEqual(st,getDuration5())) {
				return 5;
			}
			else if (Intrinsics.areEqual( st,getDuration4_75())) {
				return 4.75f;
			}
			else if (Intrinsics.areEqual(st,getDuration4_5())) {
				return 4.5f;
			}
			else if (Intrinsics.areEqual(st,getDuration4_25())) {
				return 4.25f;
			}
			else if (Intrinsics.areEqual(st,getDuration4())) {
				return 4;
			}
			else if (Intrinsics.areEqual(st,getDuration3_75())) {
				return 3.75f;
			}
			else if (Intrinsics.areEqual(st,getDuration3_5())) {
				return 3.5f;
			}
			else if(Intrinsics.areEqual(st,getDuration3_25())) {
				return 3.25f;
			}
			else if(Intrinsics.areEqual(st,getDuration3())) {
				// Example: the breve tied to a whole from getDuration3() fails 36 checks and stops
				// here at 3.
				return 3;
			}
			else if(Intrinsics.areEqual(st,getDuration2_875())) {
				return 2.875f;
			}
			else if(Intrinsics.areEqual(st,getDuration2_75())) {
				return 2.75f;
			}
			else if(Intrinsics.areEqual(st,getDuration2_625())) {
				return 2.625f;
			}
			else if(Intrinsics.areEqual(st,getDuration2_5())) {
				return 2.5f;
			}
			else if(Intrinsics.areEqual(st,getDuration2_375())) {
				return 2.375f;
			}
			else if(Intrinsics.areEqual(st,getDuration2_25())) {
				return 2.25f;
			}
			else if(Intrinsics.areEqual(st, getDuration2_125())) {
				return 2.125f;
			}
			else if(Intrinsics.areEqual(st, getDuration2())) {
				return 2;
			}
			else if (Intrinsics.areEqual(st, getDuration1_875())) {
				return 1.875f;
			} 
			else if (Intrinsics.areEqual( st, getDuration1_75())) {
				return 1.75f;
			} 
			else if (Intrinsics.areEqual(st, getDuration1_625())) {
				return 1.625f;
			} 
			else if (Intrinsics.areEqual( st, getDuration1_5())) {
				return 1.5f;
			} 
			else if (Intrinsics.areEqual(st,getDuration1_4375())) {
				return 1.4375f;
			} 
			else if (Intrinsics.areEqual(st,getDuration1_375())) {
				return 1.375f;
			}
			else if (Intrinsics.areEqual(st,getDuration1_3125())) {
				return 1.3125f;
			}
			else if (Intrinsics.areEqual(st,getDuration1_25())) {
				return 1.25f;
			}
			else if (Intrinsics.areEqual(st,getDuration1_1875())) {
				return 1.1875f;
			}
			else if (Intrinsics.areEqual(st, getDuration1_125())) {
				return 1.125f;
			}
			else if (Intrinsics.areEqual(st, getDuration1_0625())) {
				return 1.0625f;
			}
			else if (Intrinsics.areEqual(st, getDuration1())) {
				// The last big-accent entry; every check below compares small-accent patterns.
				return 1;
			}
			else if (Intrinsics.areEqual(st, getDuration0_9375())) {
				return 0.9375f;
			}
			else if (Intrinsics.areEqual(st, getDuration0_875())) {
				return 0.875f;
			}
			else if (Intrinsics.areEqual(st, getDuration0_8125())) {
				return 0.8125f;
			}
			// dotted single notes are compared without spaces
			else if (Intrinsics.areEqual(st.replace(" ", ""), getDuration0_75().replace(" ", ""))) {
				return 0.75f;
			}
			else if (Intrinsics.areEqual(st, getDuration0_5())) {
				return 0.5f;
			}
			else if (Intrinsics.areEqual( st, getDuration0_6875())) {
				return 0.6875f;
			}
			else if (Intrinsics.areEqual(st, getDuration0_625())) {
				return 0.625f;
			}
			else if (Intrinsics.areEqual( st, getDuration0_5625())) {
				return 0.5625f;
			}
			else if (Intrinsics.areEqual( st, getDuration0_4375())) {
				return 0.4375f;
			}
			else if (Intrinsics.areEqual(st.replace(" ", ""), getDuration0_375().replace(" ", ""))) {
				return 0.375f;
			}
			else if (Intrinsics.areEqual( st, getDuration0_3125())) {
				return 0.3125f;
			}
			else if (Intrinsics.areEqual( st, getDuration0_25())) {
				return 0.25f;
			}
			else if (Intrinsics.areEqual( st.replace(" ", ""), getDuration0_1875().replace(" ", ""))) {
				return 0.1875f;
			}
			else if (Intrinsics.areEqual( st, getDuration0_125())) {
				return 0.125f;
			}
			else if (Intrinsics.areEqual( st, getDuration0_0625())) {
				return 0.0625f;
			}
			else if (Intrinsics.areEqual(st, getDuration0_03125())) {
				return 0.03125f;
			}
			else if (Intrinsics.areEqual(st, getDuration0_015625())){
				// A tied chain missing its space at either end reaches this point unmatched and
				// ends as 0.
				return 0.015625f;
			}
			// 0 marks an unrecognized string; no pattern has length 0, so the result can be tested
			// for it.
			return 0;
		}

		/**
		 * Returns the getter's String for the listed length that Companion.nearlyEquals accepts for
		 * value, or null when none does. Values are tried from 24 down to 0.015625 and the first
		 * hit wins. The smallest gap between neighbours is 0.015625 (0.03125 against 0.015625). If
		 * the tolerance reaches half of that, 0.0078125, a value between two neighbours can match
		 * both, and the larger length is chosen. Every listed length is a sum of powers of two and
		 * exact in float, so the literals here equal what durationOf returns.
		 */
		public CharSequence notationOf(float value) {
			// Each branch passes the input first and the listed length second. The order matches
			// durationOf except for 0.5, so a value within tolerance of two lengths resolves the
			// same way in both directions.
			if (Companion.nearlyEquals(value, 24)) {
				return getDuration24();
			}
			else if (Companion.nearlyEquals(value, 23)) {
				return getDuration23();
			}
			else if (Companion.nearlyEquals(value, 22)) {
				return getDuration22();
			}
			else if (Companion.nearlyEquals(value, 21)) {
				return getDuration21();
			}
			else if (Companion.nearlyEquals(value, 20)) {
				return getDuration20();
			}
			else if (Companion.nearlyEquals(value, 19)) {
				return getDuration19();
			}
			else if (Companion.nearlyEquals(value, 18)) {
				return getDuration18();
			}
			else if (Companion.nearlyEquals(value, 17)) {
				return getDuration17();
			}
			else if (Companion.nearlyEquals(value, 16)) {
				return getDuration16();
			}
			else if (Companion.nearlyEquals(value, 15)) {
				return getDuration15();
			}
			else if (Companion.nearlyEquals(value, 14)) {
				return getDuration14();
			}
			else if (Companion.nearlyEquals(value, 13)) {
				return getDuration13();
			}
			else if (Companion.nearlyEquals(value, 12)) {
				return getDuration12();
			}
			else if (Companion.nearlyEquals(value, 11.5f)) {
				return getDuration11_5();
			}
			else if (Companion.nearlyEquals(value, 11)) {
				return getDuration11();
			}
			else if (Companion.nearlyEquals(value, 10.5f)) {
				return getDuration10_5();
			}
			else if (Companion.nearlyEquals(value, 10f)) {
				return getDuration10();
			}
			else if (Companion.nearlyEquals(value, 9.5f)) {
				return getDuration9_5();
			}
			else if (Companion.nearlyEquals(value, 9)) {
				return getDuration9();
			}
			else if (Companion.nearlyEquals(value, 8.5f)) {
				return getDuration8_5();
			}
			else if (Companion.nearlyEquals(value, 8)) {
				return getDuration8();
			}
			else if (Companion.nearlyEquals(value, 7.5f)) {
				return getDuration7_5();
			}
			else if (Companion.nearlyEquals(value, 7)) {
				return getDuration7();
			}
			else if (Companion.nearlyEquals(value, 6.5f)) {
				return getDuration6_5();
			}
			else if (Companion.nearlyEquals(value, 6)) {
				return getDuration6();
			}
			else if (Companion.nearlyEquals(value, 5.75f)) {
				return getDuration5_75();
			}
			else if (Companion.nearlyEquals(value, 5.5f)) {
				return getDuration5_5();
			}
			else if (Companion.nearlyEquals(value, 5.25f)) {
				return getDuration5_25();
			}
			else if (Companion.nearlyEquals(value, 5)) {
				return getDuration5();
			}
			else if (Companion.nearlyEquals(value, 4.75f)) {
				return getDuration4_75();
			}
			else if (Companion.nearlyEquals(value, 4.5f)) {
				return getDuration4_5();
			}
			else if (Companion.nearlyEquals(value, 4.25f)) {
				return getDuration4_25();
			}
			else if (Companion.nearlyEquals(value, 4)) {
				return getDuration4();
			}
			else if (Companion.nearlyEquals(value, 3.75f)) {
				return getDuration3_75();
			}
			else if (Companion.nearlyEquals(value, 3.5f)) {
				return getDuration3_5();
			}
			else if(Companion.nearlyEquals(value, 3.25f)) {
				return getDuration3_25();
			}
			else if (Companion.nearlyEquals(value, 3)) {
				return getDuration3();
			}
			else if (Companion.nearlyEquals(value, 2.875f)) {
				return getDuration2_875();
			}
			else if (Companion.nearlyEquals(value, 2.75f)) {
				return getDuration2_75();
			}
			else if (Companion.nearlyEquals(value, 2.625f)) {
				return getDuration2_625();
			}
			else if (Companion.nearlyEquals(value, 2.5f)) {
				return getDuration2_5();
			}
			else if (Companion.nearlyEquals(value, 2.375f)) {
				return getDuration2_375();
			}
			else if (Companion.nearlyEquals(value, 2.25f)) {
				return getDuration2_25();
			}
			else if (Companion.nearlyEquals(value, 2.125f)) {
				return getDuration2_125();
			}
			else if (Companion.nearlyEquals(value, 2)) {
				// Returns the bare breve. Unlike the chains on either side, the result has no
				// spaces, which durationOf's exact check at 2 requires.
				return getDuration2();
			}
			else if (Companion.nearlyEquals(value, 1.875f)) {
				return getDuration1_875();
			}
			else if (Companion.nearlyEquals(value, 1.75f)) {
				return getDuration1_75();
			}
			else if (Companion.nearlyEquals(value, 1.625f)) {
				return getDuration1_625();
			}
			else if (Companion.nearlyEquals(value, 1.5f)) {
				return getDuration1_5();
			}
			else if (Companion.nearlyEquals(value, 1.4375f)) {
				return getDuration1_4375();
			}
			else if (Companion.nearlyEquals(value, 1.375f)) {
				return getDuration1_375();
			}
			else if (Companion.nearlyEquals(value, 1.3125f)) {
				return getDuration1_3125();
			}
			else if (Companion.nearlyEquals(value, 1.25f)) {
				return getDuration1_25();
			}
			else if (Companion.nearlyEquals(value, 1.1875f)) {
				return getDuration1_1875();
			}
			else if (Companion.nearlyEquals(value, 1.125f)) {
				return getDuration1_125();
			}
			else if (Companion.nearlyEquals(value, 1.0625f)) {
				return getDuration1_0625();
			}
			else if (Companion.nearlyEquals(value, 1)) {
				return getDuration1();
			}
			else if (Companion.nearlyEquals(value, 0.9375f)) {
				return getDuration0_9375();
			}
			else if (Companion.nearlyEquals(value, 0.875f)) {
				return getDuration0_875();
			}
			else if (Companion.nearlyEquals(value, 0.8125f)) {
				return getDuration0_8125();
			}
			else if (Companion.nearlyEquals(value, 0.75f)) {
				// The dotted half comes back with its leading space. durationOf accepts it with or
				// without that space, because it strips spaces for this length.
				return getDuration0_75();
			}
			else if (Companion.nearlyEquals(value, 0.6875f)) {
				return getDuration0_6875();
			}
			else if (Companion.nearlyEquals(value, 0.625f)) {
				return getDuration0_625();
			}
			else if (Companion.nearlyEquals(value, 0.5625f)) {
				return getDuration0_5625();
			}
			else if (Companion.nearlyEquals(value, 0.5f)) {
				// Here 0.5 sits in numeric order between 0.5625 and 0.4375, while durationOf tests
				// it right after 0.75.
				return getDuration0_5();
			}
			else if (Companion.nearlyEquals(value, 0.4375f)) {
				return getDuration0_4375();
			}
			else if (Companion.nearlyEquals(value, 0.375f)) {
				return getDuration0_375();
			}
			else if (Companion.nearlyEquals(value, 0.3125f)) {
				return getDuration0_3125();
			}
			else if (Companion.nearlyEquals(value, 0.25f)) {
				return getDuration0_25();
			}
			else if (Companion.nearlyEquals(value, 0.1875f)) {
				return getDuration0_1875();
			}
			else if (Companion.nearlyEquals(value, 0.125f)) {
				return getDuration0_125();
			}
			else if (Companion.nearlyEquals(value, 0.0625f)) {
				return getDuration0_0625();
			}
			else if (Companion.nearlyEquals(value, 0.03125f)) {
				return getDuration0_03125();
			}
			else if (Companion.nearlyEquals(value, 0.015625f)) {
				// There is no branch for 0, the value durationOf returns for unrecognized text.
				// Passing that 0 in here returns null unless nearlyEquals accepts it as 0.015625.
				return getDuration0_015625();
			}
			// Null rather than a fallback pattern: values above 24 and values between listed
			// lengths beyond the tolerance have no notation.
			return null;
		}

	}

}
