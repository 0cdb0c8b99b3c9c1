/*
 * Builds the text for musical rests out of string resources and converts between that text and a
 * length in beats, where a whole rest counts 1 and a breve rest counts 2. When the class loads,
 * each static field joins resource symbols through the single shared Converter, so converter has
 * to be set before any field that calls it. Converter.durationOf turns a symbol string back into
 * beats by exact comparison with the values the getters return. Converter.notationOf turns a beat
 * count into one of the same fields by way of nearlyEquals. The two methods list the same pairs of
 * length and field, so for each listed length one undoes the other, as long as no two fields hold
 * equal text.
 */
package app.notation;

import static ch.belleren.sevenmetronome.R.string.*;

/**
 * Holds no instance state. Every field and getter is static, and conversion runs through the
 * nested Converter, whose methods read the private fields directly because they are nested in this
 * class.
 */
public final class RestSymbols extends AppHelpers {


	/**
	 * Stateless. Its methods only read RestSymbols' static fields, so the one shared instance
	 * gives the same answers to every caller. The private constructor means only RestSymbols can
	 * create an instance.
	 */
	public static final class Converter {

		private Converter() {}

		/**
		 * Puts one space on each side of the resource text. Two padded symbols joined in a field
		 * therefore end up two spaces apart, and a field built only from padded parts starts and
		 * ends with a single space. durationOf recognises a string only if it has exactly that
		 * spacing.
		 */
		private String paddedSymbol(int resource){
			return ' ' + AppHelpers.Companion.getString(resource) + ' ';
		}
		/**
		 * Adds a leading space only. It is used just for restQuarter and restDottedEighth, so
		 * those two strings lack the trailing space that every other single-symbol field carries.
		 */
		private String unpaddedSymbol(int resource){
			return ' ' + AppHelpers.Companion.getString(resource);
		}


		// Length in beats of a rest symbol string, 0 if it is not one of the known rests.
		public float durationOf(String st){

			// String.equals compares exactly, spaces included, so trimmed or re-spaced text
			// returns 0. A null argument throws NullPointerException at this first check. Each
			// value is the sum of its parts. The breve rest counts 2, the whole rest 1, and each
			// smaller rest half the one above, so restBreve5WholeHalf is 5 × 2 + 1 + 0.5 = 11.5.
			// The checks run from 1/64 up to 24 beats.
			if (st.equals(getRestBreve12())) return 24;
			// Each breve count from 11 down to 1 also has a variant with a whole rest, one beat
			// above the plain breves, so 11 × 2 + 1 = 23. Twelve breves is the only string without
			// one.
			if (st.equals(getRestBreve11Whole())) return 23;
			if (st.equals(getRestBreve11())) return 22;
			if (st.equals(getRestBreve10Whole())) return 21;
			if (st.equals(getRestBreve10())) return 20;
			if (st.equals(getRestBreve9Whole())) return 19;
			if (st.equals(getRestBreve9())) return 18;
			if (st.equals(getRestBreve8Whole())) return 17;
			if (st.equals(getRestBreve8())) return 16;
			if (st.equals(getRestBreve7Whole())) return 15;
			if (st.equals(getRestBreve7())) return 14;
			if (st.equals(getRestBreve6Whole())) return 13;
			if (st.equals(getRestBreve6())) return 12;
			// Half-rest variants appear only from five breves down. Above 11.5, every matching
			// string is a whole number of beats.
			if (st.equals(getRestBreve5WholeHalf())) return 11.5f;
			if (st.equals(getRestBreve5Whole())) return 11;
			if (st.equals(getRestBreve5Half())) return 10.5f;
			if (st.equals(getRestBreve5())) return 10;
			if (st.equals(getRestBreve4WholeHalf())) return 9.5f;
			if (st.equals(getRestBreve4Whole())) return 9;
			if (st.equals(getRestBreve4Half())) return 8.5f;
			if (st.equals(getRestBreve4())) return 8;
			if (st.equals(getRestBreve3WholeHalf())) return 7.5f;
			if (st.equals(getRestBreve3Whole())) return 7;
			if (st.equals(getRestBreve3Half())) return 6.5f;
			if (st.equals(getRestBreve3())) return 6;
			// Quarter-rest variants start at two breves: 2 × 2 + 1 + 0.5 + 0.25 = 5.75. Between 4
			// and 6 the lengths step by 0.25.
			if (st.equals(getRestBreve2WholeHalfQuarter())) return 5.75f;
			if (st.equals(getRestBreve2WholeHalf())) return 5.5f;
			if (st.equals(getRestBreve2WholeQuarter())) return 5.25f;
			if (st.equals(getRestBreve2Whole())) return 5;
			if (st.equals(getRestBreve2HalfQuarter())) return 4.75f;
			if (st.equals(getRestBreve2Half())) return 4.5f;
			if (st.equals(getRestBreve2Quarter())) return 4.25f;
			if (st.equals(getRestBreve2())) return 4;
			if (st.equals(getRestBreveWholeHalfQuarter())) return 3.75f;
			if (st.equals(getRestBreveWholeHalf())) return 3.5f;
			if (st.equals(getRestBreveWholeQuarter())) return 3.25f;
			if (st.equals(getRestBreveWhole())) return 3;
			// A dotted quarter counts 1.5 × 0.25 = 0.375, so breve, half and dotted quarter give 2
			// + 0.5 + 0.375 = 2.875. Between 2 and 3 every eighth step has a string.
			if (st.equals(getRestBreveHalfDottedQuarter())) return 2.875f;
			if (st.equals(getRestBreveHalfQuarter())) return 2.75f;
			if (st.equals(getRestBreveHalfEighth())) return 2.625f;
			if (st.equals(getRestBreveHalf())) return 2.5f;
			if (st.equals(getRestBreveDottedQuarter())) return 2.375f;
			if (st.equals(getRestBreveQuarter())) return 2.25f;
			if (st.equals(getRestBreveEighth())) return 2.125f;
			if (st.equals(getRestBreve())) return 2;
			if (st.equals(getRestWholeHalfDottedQuarter())) return 1.875f;
			if (st.equals(getRestWholeHalfQuarter())) return 1.75f;
			if (st.equals(getRestWholeHalfEighth())) return 1.625f;
			if (st.equals(getRestWholeHalf())) return 1.5f;
			if (st.equals(getRestWholeQuarterDottedEighth())) return 1.4375f;
			if (st.equals(getRestWholeDottedQuarter())) return 1.375f;
			// 1 + 0.25 + 0.0625 = 1.3125. The sixteenth rest enters the combinations only below
			// two beats.
			if (st.equals(getRestWholeQuarterSixteenth())) return 1.3125f;
			if (st.equals(getRestWholeQuarter())) return 1.25f;
			if (st.equals(getRestWholeDottedEighth())) return 1.1875f;
			if (st.equals(getRestWholeEighth())) return 1.125f;
			if (st.equals(getRestWholeSixteenth())) return 1.0625f;
			// The whole rest is the unit. Every result above this line is a sum of breves and
			// whole rests plus at most a few shorter rests.
			if (st.equals(getRestWhole())) return 1f;
			// 0.5 + 0.25 + 0.1875 = 0.9375, the longest length below one beat. From here down to
			// 0.0625, every multiple of 1/16 has a string.
			if (st.equals(getRestHalfQuarterDottedEighth())) return 0.9375f;
			if (st.equals(getRestHalfQuarterEighth())) return 0.875f;
			if (st.equals(getRestHalfQuarterSixteenth())) return 0.8125f;
			if (st.equals(getRestHalfQuarter())) return 0.75f;
			if (st.equals(getRestHalfDottedEighth())) return 0.6875f;
			if (st.equals(getRestHalfEighth())) return 0.625f;
			if (st.equals(getRestHalfSixteenth())) return 0.5625f;
			if (st.equals(getRestHalf())) return 0.5f;
			if (st.equals(getRestQuarterDottedEighth())) return 0.4375f;
			if (st.equals(getRestDottedQuarter())) return 0.375f;
			if (st.equals(getRestQuarterSixteenth())) return 0.3125f;
			if (st.equals(getRestQuarter())) return 0.25f;
			if (st.equals(getRestDottedEighth())) return 0.1875f;
			if (st.equals(getRestEighth())) return 0.125f;
			if (st.equals(getRestSixteenth())) return 0.0625f;
			// The thirty-second and sixty-fourth rests appear only alone, never inside a
			// combination, so 0.03125 and 0.015625 are the only results off the 1/16 grid.
			if (st.equals(getRestThirtySecond())) return 0.03125f;
			// No listed rest has length 0, so a 0f result always means the text matched none of
			// the strings.
			if (st.equals(getRestSixtyFourth())) return 0.015625f;
			else return 0f;
		}

		// Rest symbol string for a length in beats, null if there is none.
		public CharSequence notationOf(float beats) {
			// Only the listed values map to a symbol. Anything else returns null, including 0,
			// negatives, values above 24, and gaps inside the range such as 2.0625. Every listed
			// value is a multiple of 1/64 and is exact in a float. Which nearby inputs count as
			// equal is decided by nearlyEquals.
			if (AppHelpers.Companion.nearlyEquals(beats, 24)) return restBreve12;
			// Checks run from longest to shortest and the first match returns. If nearlyEquals
			// ever accepted one input for two listed values, the longer rest would be the one
			// returned.
			if (AppHelpers.Companion.nearlyEquals(beats, 23)) return restBreve11Whole;
			if (AppHelpers.Companion.nearlyEquals(beats, 22)) return restBreve11;
			if (AppHelpers.Companion.nearlyEquals(beats, 21)) return restBreve10Whole;
			if (AppHelpers.Companion.nearlyEquals(beats, 20)) return restBreve10;
			if (AppHelpers.Companion.nearlyEquals(beats, 19)) return restBreve9Whole;
			if (AppHelpers.Companion.nearlyEquals(beats, 18)) return restBreve9;
			if (AppHelpers.Companion.nearlyEquals(beats, 17)) return restBreve8Whole;
			if (AppHelpers.Companion.nearlyEquals(beats, 16)) return restBreve8;
			if (AppHelpers.Companion.nearlyEquals(beats, 15)) return restBreve7Whole;
			if (AppHelpers.Companion.nearlyEquals(beats, 14)) return restBreve7;
			if (AppHelpers.Companion.nearlyEquals(beats, 13)) return restBreve6Whole;
			if (AppHelpers.Companion.nearlyEquals(beats, 12)) return restBreve6;
			// From 11.5 down to 6, lengths step by 0.5. Quarter values such as 11.25 or 7.75 match
			// nothing here and reach null.
			if (AppHelpers.Companion.nearlyEquals(beats, 11.5f)) return restBreve5WholeHalf;
			if (AppHelpers.Companion.nearlyEquals(beats, 11)) return restBreve5Whole;
			if (AppHelpers.Companion.nearlyEquals(beats, 10.5f)) return restBreve5Half;
			if (AppHelpers.Companion.nearlyEquals(beats, 10)) return restBreve5;
			if (AppHelpers.Companion.nearlyEquals(beats, 9.5f)) return restBreve4WholeHalf;
			if (AppHelpers.Companion.nearlyEquals(beats, 9)) return restBreve4Whole;
			if (AppHelpers.Companion.nearlyEquals(beats, 8.5f)) return restBreve4Half;
			if (AppHelpers.Companion.nearlyEquals(beats, 8)) return restBreve4;
			if (AppHelpers.Companion.nearlyEquals(beats, 7.5f)) return restBreve3WholeHalf;
			if (AppHelpers.Companion.nearlyEquals(beats, 7)) return restBreve3Whole;
			if (AppHelpers.Companion.nearlyEquals(beats, 6.5f)) return restBreve3Half;
			if (AppHelpers.Companion.nearlyEquals(beats, 6)) return restBreve3;
			// From 5.75 down to 3, the steps are quarters. An input such as 5.625 or 3.125 has no
			// string and returns null.
			if (AppHelpers.Companion.nearlyEquals(beats, 5.75f)) return restBreve2WholeHalfQuarter;
			if (AppHelpers.Companion.nearlyEquals(beats, 5.5f)) return restBreve2WholeHalf;
			if (AppHelpers.Companion.nearlyEquals(beats, 5.25f)) return restBreve2WholeQuarter;
			if (AppHelpers.Companion.nearlyEquals(beats, 5)) return restBreve2Whole;
			if (AppHelpers.Companion.nearlyEquals(beats, 4.75f)) return restBreve2HalfQuarter;
			if (AppHelpers.Companion.nearlyEquals(beats, 4.5f)) return restBreve2Half;
			if (AppHelpers.Companion.nearlyEquals(beats, 4.25f)) return restBreve2Quarter;
			if (AppHelpers.Companion.nearlyEquals(beats, 4)) return restBreve2;
			if (AppHelpers.Companion.nearlyEquals(beats, 3.75f)) return restBreveWholeHalfQuarter;
			if (AppHelpers.Companion.nearlyEquals(beats, 3.5f)) return restBreveWholeHalf;
			if (AppHelpers.Companion.nearlyEquals(beats, 3.25f)) return restBreveWholeQuarter;
			if (AppHelpers.Companion.nearlyEquals(beats, 3)) return restBreveWhole;
			// Between 2 and 3, every eighth step from 2.875 down to 2.125 maps to a symbol. This
			// is the only band above one beat where that holds.
			if (AppHelpers.Companion.nearlyEquals(beats, 2.875f)) return restBreveHalfDottedQuarter;
			if (AppHelpers.Companion.nearlyEquals(beats, 2.75f)) return restBreveHalfQuarter;
			if (AppHelpers.Companion.nearlyEquals(beats, 2.625f)) return restBreveHalfEighth;
			if (AppHelpers.Companion.nearlyEquals(beats, 2.5f)) return restBreveHalf;
			if (AppHelpers.Companion.nearlyEquals(beats, 2.375f)) return restBreveDottedQuarter;
			if (AppHelpers.Companion.nearlyEquals(beats, 2.25f)) return restBreveQuarter;
			if (AppHelpers.Companion.nearlyEquals(beats, 2.125f)) return restBreveEighth;
			if (AppHelpers.Companion.nearlyEquals(beats, 2)) return restBreve;
			if (AppHelpers.Companion.nearlyEquals(beats, 1.875f)) return restWholeHalfDottedQuarter;
			if (AppHelpers.Companion.nearlyEquals(beats, 1.75f)) return restWholeHalfQuarter;
			if (AppHelpers.Companion.nearlyEquals(beats, 1.625f)) return restWholeHalfEighth;
			if (AppHelpers.Companion.nearlyEquals(beats, 1.5f)) return restWholeHalf;
			// From 1.0625 to 1.5, every sixteenth step has a symbol. Above 1.5, only the eighth
			// steps 1.625, 1.75 and 1.875 do.
			if (AppHelpers.Companion.nearlyEquals(beats, 1.4375f)) return restWholeQuarterDottedEighth;
			if (AppHelpers.Companion.nearlyEquals(beats, 1.375f)) return restWholeDottedQuarter;
			if (AppHelpers.Companion.nearlyEquals(beats, 1.3125f)) return restWholeQuarterSixteenth;
			if (AppHelpers.Companion.nearlyEquals(beats, 1.25f)) return restWholeQuarter;
			if (AppHelpers.Companion.nearlyEquals(beats, 1.1875f)) return restWholeDottedEighth;
			if (AppHelpers.Companion.nearlyEquals(beats, 1.125f)) return restWholeEighth;
			if (AppHelpers.Companion.nearlyEquals(beats, 1.0625f)) return restWholeSixteenth;
			if (AppHelpers.Companion.nearlyEquals(beats, 1)) return restWhole;
			// Below one beat, every multiple of 1/16 from 0.9375 down to 0.0625 returns a symbol.
			// The lengths 1/32 and 1/64 follow as the last two single cases.
			if (AppHelpers.Companion.nearlyEquals(beats, 0.9375f)) return restHalfQuarterDottedEighth;
			if (AppHelpers.Companion.nearlyEquals(beats, 0.875f)) return restHalfQuarterEighth;
			if (AppHelpers.Companion.nearlyEquals(beats, 0.8125f)) return restHalfQuarterSixteenth;
			if (AppHelpers.Companion.nearlyEquals(beats, 0.75f)) return restHalfQuarter;
			if (AppHelpers.Companion.nearlyEquals(beats, 0.6875f)) return restHalfDottedEighth;
			if (AppHelpers.Companion.nearlyEquals(beats, 0.625f)) return restHalfEighth;
			if (AppHelpers.Companion.nearlyEquals(beats, 0.5625f)) return restHalfSixteenth;
			if (AppHelpers.Companion.nearlyEquals(beats, 0.5f)) return restHalf;
			if (AppHelpers.Companion.nearlyEquals(beats, 0.4375f)) return restQuarterDottedEighth;
			if (AppHelpers.Companion.nearlyEquals(beats, 0.375f)) return restDottedQuarter;
			if (AppHelpers.Companion.nearlyEquals(beats, 0.3125f)) return restQuarterSixteenth;
			if (AppHelpers.Companion.nearlyEquals(beats, 0.25f)) return restQuarter;
			if (AppHelpers.Companion.nearlyEquals(beats, 0.1875f)) return restDottedEighth;
			if (AppHelpers.Companion.nearlyEquals(beats, 0.125f)) return restEighth;
			if (AppHelpers.Companion.nearlyEquals(beats, 0.0625f)) return restSixteenth;
			// 0.03125 and 0.015625 are the only accepted values smaller than a sixteenth. Lengths
			// such as 0.09375 are not listed and reach null.
			if (AppHelpers.Companion.nearlyEquals(beats, 0.03125f)) return restThirtySecond;
			if (AppHelpers.Companion.nearlyEquals(beats, 0.015625f)) {
				return restSixtyFourth;
			}
			else {
				// The caller gets null rather than empty text, so it has to check for null before
				// using the CharSequence.
				return null;
			}
		}

		
	}

	/**
	 * Declared ahead of the rest fields because static initializers run in source order. Every
	 * field below calls a method on converter, so if converter were still null at that point,
	 * class loading would fail with a NullPointerException.
	 */
	public static final Converter converter = new Converter();

	/**
	 * Twelve breves, 24 beats, the longest length notationOf accepts.
	 */
	private static final String restBreve12 = converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest);
	/**
	 * 11 × 2 + 1 = 23 beats. The whole rest goes after the breves, and durationOf only recognises
	 * that order.
	 */
	private static final String restBreve11Whole = converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_1_rest);
	/**
	 * From here down to restBreve6, the fields alternate between n breves and n breves plus a
	 * whole, each one beat lower than the last. For example, 11 breves give 22 and 10 breves plus
	 * a whole give 21.
	 */
	private static final String restBreve11 = converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest);
	private static final String restBreve10Whole = converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_1_rest);
	/**
	 * Ten breves, 10 × 2 = 20 beats. This is the value durationOf returns through getRestBreve10.
	 */
	private static final String restBreve10 = converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) ;
	/**
	 * 9 × 2 + 1 = 19 beats.
	 */
	private static final String restBreve9Whole = converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_1_rest) ;
	private static final String restBreve9 = converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest);
	private static final String restBreve8Whole = converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_1_rest) ;
	/**
	 * Eight breves, 8 × 2 = 16 beats.
	 */
	private static final String restBreve8 = converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest);
	private static final String restBreve7Whole = converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_1_rest);
	/**
	 * Seven breves, 14 beats.
	 */
	private static final String restBreve7 = converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest);
	private static final String restBreve6Whole = converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_1_rest);
	/**
	 * Six breves, 12 beats, the shortest field that holds only breves and still has no half-rest
	 * variant above it.
	 */
	private static final String restBreve6 = converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest);
	private static final String restBreve5WholeHalf = converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_1_rest) +
			converter.paddedSymbol(bach_2_rest);
	/**
	 * 5 × 2 + 1 = 11 beats.
	 */
	private static final String restBreve5Whole = converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_1_rest);
	/**
	 * 5 × 2 + 0.5 = 10.5 beats. The half rest follows the breves directly when there is no whole
	 * rest.
	 */
	private static final String restBreve5Half = converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_2_rest);
	private static final String restBreve5 = converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest);
	/**
	 * 4 × 2 + 1 + 0.5 = 9.5 beats. Symbols run longest first, and because durationOf compares
	 * whole strings, the same rests in another order would give 0.
	 */
	private static final String restBreve4WholeHalf = converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_1_rest) +
			converter.paddedSymbol(bach_2_rest);
	private static final String restBreve4Whole = converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_1_rest);
	/**
	 * 4 × 2 + 0.5 = 8.5 beats.
	 */
	private static final String restBreve4Half = converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_2_rest);
	private static final String restBreve4 = converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest);
	/**
	 * 3 × 2 + 1 + 0.5 = 7.5 beats.
	 */
	private static final String restBreve3WholeHalf = converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_1_rest) +
			converter.paddedSymbol(bach_2_rest);
	private static final String restBreve3Whole = converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_1_rest);
	/**
	 * 3 × 2 + 0.5 = 6.5 beats.
	 */
	private static final String restBreve3Half = converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_2_rest);
	private static final String restBreve3 = converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest);
	/**
	 * 2 × 2 + 1 + 0.5 + 0.25 = 5.75 beats, the longest length with a quarter rest in it.
	 */
	private static final String restBreve2WholeHalfQuarter = converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_1_rest) +
			converter.paddedSymbol(bach_2_rest) +
			converter.paddedSymbol(bach_4_rest);
	private static final String restBreve2WholeHalf = converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_1_rest) +
			converter.paddedSymbol(bach_2_rest);
	/**
	 * 2 × 2 + 1 + 0.25 = 5.25 beats.
	 */
	private static final String restBreve2WholeQuarter = converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_1_rest) +
			converter.paddedSymbol(bach_4_rest);
	private static final String restBreve2Whole = converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_1_rest);
	/**
	 * 2 × 2 + 0.5 + 0.25 = 4.75 beats.
	 */
	private static final String restBreve2HalfQuarter = converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_2_rest) +
			converter.paddedSymbol(bach_4_rest);
	/**
	 * 2 × 2 + 0.5 = 4.5 beats.
	 */
	private static final String restBreve2Half = converter.paddedSymbol(bach_breve_rest)+
			converter.paddedSymbol(bach_breve_rest)+
			converter.paddedSymbol(bach_2_rest);
	/**
	 * 2 × 2 + 0.25 = 4.25 beats. This padded quarter keeps its trailing space, unlike restQuarter.
	 */
	private static final String restBreve2Quarter = converter.paddedSymbol(bach_breve_rest)+
			converter.paddedSymbol(bach_breve_rest)+
			converter.paddedSymbol(bach_4_rest);
	private static final String restBreve2 = converter.paddedSymbol(bach_breve_rest)+
			converter.paddedSymbol(bach_breve_rest);
	/**
	 * 2 + 1 + 0.5 + 0.25 = 3.75 beats.
	 */
	private static final String restBreveWholeHalfQuarter = converter.paddedSymbol(bach_breve_rest) +
			converter.paddedSymbol(bach_1_rest) +
			converter.paddedSymbol(bach_2_rest) +
			converter.paddedSymbol(bach_4_rest);
	private static final String restBreveWholeHalf = converter.paddedSymbol(bach_breve_rest)+
			converter.paddedSymbol(bach_1_rest)+
			converter.paddedSymbol(bach_2_rest);
	/**
	 * 2 + 1 + 0.25 = 3.25 beats.
	 */
	private static final String restBreveWholeQuarter = converter.paddedSymbol(bach_breve_rest)+
			converter.paddedSymbol(bach_1_rest)+
			converter.paddedSymbol(bach_4_rest);
	private static final String restBreveWhole = converter.paddedSymbol(bach_breve_rest)+
			converter.paddedSymbol(bach_1_rest);
	/**
	 * 2 + 0.5 + 0.375 = 2.875 beats, one eighth above restBreveHalfQuarter.
	 */
	private static final String restBreveHalfDottedQuarter = converter.paddedSymbol(bach_breve_rest)+
			converter.paddedSymbol(bach_2_rest)+
			converter.paddedSymbol(bach_4_dot_rest);
	private static final String restBreveHalfQuarter = converter.paddedSymbol(bach_breve_rest)+
		converter.paddedSymbol(bach_2_rest)+
			converter.paddedSymbol(bach_4_rest);
	/**
	 * 2 + 0.5 + 0.125 = 2.625 beats. The uneven indentation of the continuation lines has no
	 * effect on the text.
	 */
	private static final String restBreveHalfEighth = converter.paddedSymbol(bach_breve_rest)+
	converter.paddedSymbol(bach_2_rest)+
			converter.paddedSymbol(bach_8_rest);
	private static final String restBreveHalf = converter.paddedSymbol(bach_breve_rest)+
			converter.paddedSymbol(bach_2_rest);
	/**
	 * 2 + 0.375 = 2.375 beats.
	 */
	private static final String restBreveDottedQuarter = converter.paddedSymbol(bach_breve_rest)+
			converter.paddedSymbol(bach_4_dot_rest);
	private static final String restBreveQuarter = converter.paddedSymbol(bach_breve_rest)+
			converter.paddedSymbol(bach_4_rest);
	/**
	 * 2 + 0.125 = 2.125 beats, the smallest amount added to a single breve in any field.
	 */
	private static final String restBreveEighth = converter.paddedSymbol(bach_breve_rest)+
			converter.paddedSymbol(bach_8_rest);
	/**
	 * A single padded breve, 2 beats, and the only breve field made of one symbol.
	 */
	private static final String restBreve = converter.paddedSymbol(bach_breve_rest);	
	/**
	 * 1 + 0.5 + 0.375 = 1.875 beats.
	 */
	private static final String restWholeHalfDottedQuarter = converter.paddedSymbol(bach_1_rest)+
			converter.paddedSymbol(bach_2_rest)+
			converter.paddedSymbol(bach_4_dot_rest);
	/**
	 * 1 + 0.5 + 0.25 = 1.75 beats.
	 */
	private static final String restWholeHalfQuarter = converter.paddedSymbol(bach_1_rest)+
			converter.paddedSymbol(bach_2_rest)+
			converter.paddedSymbol(bach_4_rest);
	/**
	 * 1 + 0.5 + 0.125 = 1.625 beats.
	 */
	private static final String restWholeHalfEighth = converter.paddedSymbol(bach_1_rest)+
			converter.paddedSymbol(bach_2_rest)+
			converter.paddedSymbol(bach_8_rest);
	/**
	 * 1 + 0.5 = 1.5 beats.
	 */
	private static final String restWholeHalf = converter.paddedSymbol(bach_1_rest)+converter.paddedSymbol(bach_2_rest);
	
	/**
	 * A dotted eighth counts 1.5 × 0.125 = 0.1875, so this is 1 + 0.25 + 0.1875 = 1.4375. Not
	 * every sixteenth step between 1 and 2 has a symbol. 1.5625, 1.6875, 1.8125 and 1.9375 return
	 * null from notationOf.
	 */
	private static final String restWholeQuarterDottedEighth = converter.paddedSymbol(bach_1_rest)+converter.paddedSymbol(bach_4_rest)+converter.paddedSymbol(bach_8_dot_rest);
	/**
	 * 1 + 0.375 = 1.375 beats.
	 */
	private static final String restWholeDottedQuarter = converter.paddedSymbol(bach_1_rest)+
			converter.paddedSymbol(bach_4_dot_rest);
	/**
	 * 1 + 0.25 + 0.0625 = 1.3125 beats.
	 */
	private static final String restWholeQuarterSixteenth = converter.paddedSymbol(bach_1_rest)+converter.paddedSymbol(bach_4_rest)+converter.paddedSymbol(bach_16_rest);
	private static final String restWholeQuarter = converter.paddedSymbol(bach_1_rest)+converter.paddedSymbol(bach_4_rest);
	
	/**
	 * A dotted eighth counts 1.5 × 0.125 = 0.1875, so this field is 1 + 0.1875 = 1.1875 beats.
	 * Here the dotted eighth is padded, unlike in restDottedEighth.
	 */
	private static final String restWholeDottedEighth = converter.paddedSymbol(bach_1_rest)+converter.paddedSymbol(bach_8_dot_rest);
	private static final String restWholeEighth = converter.paddedSymbol(bach_1_rest)+converter.paddedSymbol(bach_8_rest);
	/**
	 * 1 + 0.0625 = 1.0625 beats, the shortest length above one beat that has a string.
	 */
	private static final String restWholeSixteenth = converter.paddedSymbol(bach_1_rest)+converter.paddedSymbol(bach_16_rest);

	/**
	 * A single padded whole rest, the one-beat unit that both durationOf and notationOf count in.
	 */
	private static final String restWhole = converter.paddedSymbol(bach_1_rest);

	/**
	 * 0.5 + 0.25 + 0.1875 = 0.9375 beats.
	 */
	private static final String restHalfQuarterDottedEighth = converter.paddedSymbol(bach_2_rest) +
			converter.paddedSymbol(bach_4_rest) +
			converter.paddedSymbol(bach_8_dot_rest);
	/**
	 * 0.5 + 0.25 + 0.125 = 0.875 beats.
	 */
	private static final String restHalfQuarterEighth = converter.paddedSymbol(bach_2_rest) +
			converter.paddedSymbol(bach_4_rest) +
			converter.paddedSymbol(bach_8_rest);		
	/**
	 * 0.5 + 0.25 + 0.0625 = 0.8125 beats.
	 */
	private static final String restHalfQuarterSixteenth = converter.paddedSymbol(bach_2_rest) +
			converter.paddedSymbol(bach_4_rest) +
			converter.paddedSymbol(bach_16_rest);
	
	private static final String restHalfQuarter = converter.paddedSymbol(bach_2_rest) +
			converter.paddedSymbol(bach_4_rest);

	/**
	 * 0.5 + 0.1875 = 0.6875 beats.
	 */
	private static final String restHalfDottedEighth = converter.paddedSymbol(bach_2_rest)+
			converter.paddedSymbol(bach_8_dot_rest);
	private static final String restHalfEighth = converter.paddedSymbol(bach_2_rest)+
			converter.paddedSymbol(bach_8_rest);
	/**
	 * 0.5 + 0.0625 = 0.5625 beats.
	 */
	private static final String restHalfSixteenth = converter.paddedSymbol(bach_2_rest)+
			converter.paddedSymbol(bach_16_rest);
	/**
	 * A single padded half rest, 0.5 beats.
	 */
	private static final String restHalf = converter.paddedSymbol(bach_2_rest);

	/**
	 * 0.25 + 0.1875 = 0.4375. This string has a trailing space, unlike restQuarter on its
	 * own.
	 */
	private static final String restQuarterDottedEighth = converter.paddedSymbol(bach_4_rest)+
			converter.paddedSymbol(bach_8_dot_rest);
	/**
	 * A single dotted-quarter symbol, 1.5 × 0.25 = 0.375 beats, padded on both sides, unlike
	 * restQuarter and restDottedEighth.
	 */
	private static final String restDottedQuarter = converter.paddedSymbol(bach_4_dot_rest);
	/**
	 * 0.25 + 0.0625 = 0.3125 beats. The quarter is padded here, so this string does not begin with
	 * restQuarter followed by the sixteenth's own padded text.
	 */
	private static final String restQuarterSixteenth = converter.paddedSymbol(bach_4_rest)+
			converter.paddedSymbol(bach_16_rest);
	/**
	 * Built with unpaddedSymbol, so this string has a leading space and no trailing one, unlike
	 * restEighth or restHalf. durationOf matches by exact equality, so text meant to give 0.25 beats
	 * must have exactly this spacing.
	 */
	private static final String restQuarter = converter.unpaddedSymbol(bach_4_rest);

	/**
	 * Same spacing as restQuarter, a leading space only. Switching it to paddedSymbol
	 * changes the text that durationOf and notationOf exchange for 0.1875 beats, and text in the old
	 * form would then map to 0.
	 */
	private static final String restDottedEighth = converter.unpaddedSymbol(bach_8_dot_rest);
	/**
	 * A single eighth rest, 0.125 beats, padded on both sides.
	 */
	private static final String restEighth = converter.paddedSymbol(bach_8_rest);
	/**
	 * A single sixteenth rest, 0.0625 beats.
	 */
	private static final String restSixteenth = converter.paddedSymbol(bach_16_rest);
	/**
	 * A single thirty-second rest, 1/32 = 0.03125 beats.
	 */
	private static final String restThirtySecond = converter.paddedSymbol(bach_32_rest);
	/**
	 * A single sixty-fourth rest, 1/64 = 0.015625 beats, the shortest length either converter
	 * method handles.
	 */
	private static final String restSixtyFourth = converter.paddedSymbol(bach_64_rest);


	/**
	 * These getters return the same String instances that durationOf compares against.
	 */
	public static String getRestBreve9Whole() {
		return restBreve9Whole;
	}

	public static String getRestBreve9() {
		return restBreve9;
	}

	public static String getRestBreve11Whole() {
		return restBreve11Whole;
	}

	public static String getRestBreve11() {
		return restBreve11;
	}

	public static String getRestBreve10Whole() {
		return restBreve10Whole;
	}

	public static String getRestBreve12() {
		return restBreve12;
	}

	public static String getRestBreve2WholeHalfQuarter() {
		return restBreve2WholeHalfQuarter;
	}

	public static String getRestBreve2WholeHalf() {
		return restBreve2WholeHalf;
	}

	public static String getRestBreve2WholeQuarter() {
		return restBreve2WholeQuarter;
	}

	public static String getRestBreve2Whole() {
		return restBreve2Whole;
	}

	public static String getRestBreveWholeHalfQuarter() {
		return restBreveWholeHalfQuarter;
	}

	public static String getRestBreveWholeHalf() {
		return restBreveWholeHalf;
	}

	public static String getRestBreveWholeQuarter() {
		return restBreveWholeQuarter;
	}

	public static String getRestBreve2Quarter() {
		return restBreve2Quarter;
	}

	public static String getRestBreve2HalfQuarter() {
		return restBreve2HalfQuarter;
	}

	public static String getRestBreve2Half() {
		return restBreve2Half;
	}

	public static String getRestBreve2() {
		return restBreve2;
	}

	public static String getRestBreveWhole() {
		return restBreveWhole;
	}

	/**
	 * Returns text that starts and ends with a space. A caller that trims it before passing it to
	 * durationOf gets 0 instead of 2.
	 */
	public static String getRestBreve() {
		return restBreve;
	}

	/**
	 * Returns text with a leading space but no trailing one, so it cannot be joined to other
	 * symbols and still equal any combined field.
	 */
	public static String getRestDottedEighth() {
		return restDottedEighth;
	}

	public static String getRestEighth() {
		return restEighth;
	}

	public static String getRestHalfDottedEighth() {
		return restHalfDottedEighth;
	}

	public static String getRestHalfEighth() {
		return restHalfEighth;
	}

	public static String getRestHalfSixteenth() {
		return restHalfSixteenth;
	}

	public static String getRestHalfQuarterDottedEighth() {
		return restHalfQuarterDottedEighth;
	}

	public static String getRestHalfQuarterEighth() {
		return restHalfQuarterEighth;
	}

	public static String getRestBreveEighth() {
		return restBreveEighth;
	}

	public static String getRestHalfQuarterSixteenth() {
		return restHalfQuarterSixteenth;
	}

	public static String getRestBreveHalfEighth() {
		return restBreveHalfEighth;
	}

	public static String getRestHalfQuarter() {
		return restHalfQuarter;
	}

	public static String getRestBreveHalfDottedQuarter() {
		return restBreveHalfDottedQuarter;
	}

	public static String getRestHalf() {
		return restHalf;
	}

	public static String getRestBreveHalfQuarter() {
		return restBreveHalfQuarter;
	}

	public static String getRestQuarterDottedEighth() {
		return restQuarterDottedEighth;
	}

	public static String getRestBreveHalf() {
		return restBreveHalf;
	}

	public static String getRestQuarterSixteenth() {
		return restQuarterSixteenth;
	}

	public static String getRestBreveDottedQuarter() {
		return restBreveDottedQuarter;
	}

	public static String getRestDottedQuarter() {
		return restDottedQuarter;
	}

	public static String getRestBreveQuarter() {
		return restBreveQuarter;
	}

	/**
	 * Like getRestDottedEighth, returns text with no trailing space. This is the exact string
	 * durationOf needs for 0.25 beats.
	 */
	public static String getRestQuarter() {
		return restQuarter;
	}

	public static String getRestBreve4Half() {
		return restBreve4Half;
	}

	public static String getRestSixteenth() {
		return restSixteenth;
	}

	public static String getRestBreve4() {
		return restBreve4;
	}

	public static String getRestSixtyFourth() {
		return restSixtyFourth;
	}

	public static String getRestBreve3Half() {
		return restBreve3Half;
	}

	public static String getRestThirtySecond() {
		return restThirtySecond;
	}

	public static String getRestBreve3WholeHalf() {
		return restBreve3WholeHalf;
	}

	public static String getRestWholeDottedEighth() {
		return restWholeDottedEighth;
	}

	public static String getRestBreve3Whole() {
		return restBreve3Whole;
	}

	public static String getRestWholeEighth() {
		return restWholeEighth;
	}

	public static String getRestBreve3() {
		return restBreve3;
	}

	public static String getRestWholeQuarterDottedEighth() {
		return restWholeQuarterDottedEighth;
	}

	public static String getRestBreve5WholeHalf() {
		return restBreve5WholeHalf;
	}

	public static String getRestWholeQuarterSixteenth() {
		return restWholeQuarterSixteenth;
	}

	public static String getRestBreve5Whole() {
		return restBreve5Whole;
	}

	public static String getRestWholeDottedQuarter() {
		return restWholeDottedQuarter;
	}

	public static String getRestBreve4WholeHalf() {
		return restBreve4WholeHalf;
	}

	public static String getRestWholeQuarter() {
		return restWholeQuarter;
	}

	public static String getRestBreve5Half() {
		return restBreve5Half;
	}

	public static String getRestWholeSixteenth() {
		return restWholeSixteenth;
	}

	public static String getRestBreve5() {
		return restBreve5;
	}

	public static String getRestWholeHalfEighth() {
		return restWholeHalfEighth;
	}

	public static String getRestBreve4Whole() {
		return restBreve4Whole;
	}

	public static String getRestWholeHalfDottedQuarter() {
		return restWholeHalfDottedQuarter;
	}

	public static String getRestBreve7() {
		return restBreve7;
	}

	public static String getRestWholeHalfQuarter() {
		return restWholeHalfQuarter;
	}

	public static String getRestBreve6Whole() {
		return restBreve6Whole;
	}

	public static String getRestWholeHalf() {
		return restWholeHalf;
	}

	public static String getRestBreve6() {
		return restBreve6;
	}

	public static String getRestWhole() {
		return restWhole;
	}

	public static String getRestBreve8Whole() {
		return restBreve8Whole;
	}

	public static String getRestBreve8() {
		return restBreve8;
	}

	public static String getRestBreve7Whole() {
		return restBreve7Whole;
	}

	/**
	 * durationOf reaches this getter in its 20-beat check. Calling any getter is enough to trigger
	 * the class loading that builds every field.
	 */
	public static String getRestBreve10() {
		return restBreve10;
	}
}
