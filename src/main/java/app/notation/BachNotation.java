/*
 * Builds one display text per supported note length by joining string-resource pieces, and
 * converts in both directions between such a text and its length in whole notes. The static block
 * runs once, when the class initializes, and fills every static final text field. The getters only
 * return those fields, and the nested Converter reads the texts through the getters alone.
 * Converter.durationOf walks a chain of string comparisons and returns the paired length, or 0
 * when nothing matches. Converter.notationOf tests the lengths from 24 down with
 * Companion.nearlyEquals and returns the paired text, falling back to the sixty-fourth. Both
 * chains hold the same text–length pairs, so a listed length converts to its text and back to
 * itself.
 */
package app.notation;

import ch.belleren.sevenmetronome.R;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds one display text per supported note length, built from string resources, plus converter to
 * map between a text and its length in whole notes (whole = 1). Lengths run from a sixty-fourth
 * (0.015625) up to eight tied dotted breves (24). The padding differs by kind. Texts that combine
 * several notes carry a space on each side. Plain single notes carry none. Single dotted notes
 * carry only a leading space. durationOf depends on these exact forms.
 */
public final class BachNotation extends AppHelpers {

    /**
     * converter is created before the static block below assigns the texts. That works only
     * because the Converter constructor reads none of them.
     */
    public static final Converter converter = new Converter(null);

    /**
     * Every text field is static final and assigned exactly once in the static block below.
     * Converter reads them through the getters rather than directly.
     */
    private static final String tiedDottedBreves8;

    private static final String tiedDottedBreves7ThenBreve;

    private static final String tiedDottedBreves7ThenWhole;

    private static final String tiedDottedBreves7;

    private static final String tiedDottedBreves6ThenBreve;

    private static final String tiedDottedBreves6ThenWhole;

    private static final String tiedDottedBreves6;

    private static final String tiedDottedBreves5ThenBreve;

    private static final String tiedDottedBreves5ThenWhole;

    private static final String tiedDottedBreves5;

    private static final String tiedDottedBreves4ThenBreve;

    private static final String tiedDottedBreves4ThenWhole;

    private static final String tiedDottedBreves4;

    /**
     * Only the three- and two-dotted-breve groups have half-step variants (ThenHalf,
     * ThenDottedWhole, ThenBreveHalf). The four- to eight-breve groups add just a breve or a
     * whole, so lengths from 12 to 24 move in whole-note steps only.
     */
    private static final String tiedDottedBreves3ThenBreveHalf;

    private static final String tiedDottedBreves3ThenBreve;

    private static final String tiedDottedBreves3ThenDottedWhole;

    private static final String tiedDottedBreves3ThenWhole;

    private static final String tiedDottedBreves3ThenHalf;

    private static final String tiedDottedBreves3;

    private static final String tiedDottedBreves2ThenBreveHalf;

    private static final String tiedDottedBreves2ThenBreve;

    private static final String tiedDottedBreves2ThenDottedWhole;

    private static final String tiedDottedBreves2ThenWhole;

    private static final String tiedDottedBreves2ThenHalf;

    private static final String tiedDottedBreves2;

    /**
     * The texts from here down to breveTiedEighth start with a plain breve (2) rather than a
     * dotted one, and cover 2.125 up to 5.75.
     */
    private static final String breveTiedBreveWholeDottedQuarter;

    private static final String breveTiedBreveWholeDotted;

    private static final String breveTiedBreveWholeQuarter;

    private static final String breveTiedBreveWhole;

    private static final String breveTiedBreveHalfDotted;

    private static final String breveTiedBreveHalf;

    private static final String breveTiedBreveQuarter;

    private static final String breveTiedBreve;

    private static final String breveTiedWholeDottedQuarter;

    private static final String breveTiedWholeDotted;

    private static final String breveTiedWholeQuarter;

    private static final String breveTiedWhole;

    private static final String breveTiedHalfQuarterDotted;

    private static final String breveTiedHalfDotted;

    private static final String breveTiedHalfEighth;

    private static final String breveTiedHalf;

    private static final String breveTiedQuarterDotted;

    private static final String breveTiedQuarter;

    private static final String breveTiedEighth;

    /**
     * Stored without padding, like whole, half, quarter, eighth, sixteenth, thirtySecond and
     * sixtyFourth. durationOf compares it exactly, so a space-padded breve does not match this
     * entry.
     */
    private static final String breve;

    private static final String wholeDottedTiedQuarterDotted;

    private static final String wholeDottedTiedQuarter;

    private static final String wholeDottedTiedEighth;

    /**
     * Has a leading space only. durationOf compares it exactly, unlike the dotted half, quarter
     * and eighth, so input that lacks this space does not match the 1.5 entry.
     */
    private static final String wholeDotted;

    private static final String wholeTiedQuarterTiedEighthDotted;

    private static final String wholeTiedQuarterDotted;

    private static final String wholeTiedQuarterTiedSixteenth;

    private static final String wholeTiedQuarter;

    private static final String wholeTiedEighthDotted;

    private static final String wholeTiedEighth;

    private static final String wholeTiedSixteenth;

    private static final String whole;

    private static final String halfDottedTiedEighthDotted;

    private static final String halfDottedTiedEighth;

    private static final String halfDottedTiedSixteenth;

    /**
     * Has a leading space only. durationOf deletes every space from both sides before comparing,
     * so input for this entry may carry or omit spaces.
     */
    private static final String halfDotted;

    private static final String halfTiedEighthDotted;

    private static final String halfTiedEighth;

    private static final String halfTiedSixteenth;

    private static final String half;

    private static final String quarterTiedEighthDotted;

    private static final String quarterDotted;

    private static final String quarterTiedSixteenth;

    private static final String quarter;

    private static final String eighthDotted;

    private static final String eighth;

    private static final String sixteenth;

    private static final String thirtySecond;

    private static final String sixtyFourth;

    /**
     * Returns the one shared String built in the static block. Calling any getter first triggers
     * class initialization if it has not run yet.
     */
    public static final String getTiedDottedBreves8() {
        return tiedDottedBreves8;
    }

    public static final String getTiedDottedBreves7ThenBreve() {
        return tiedDottedBreves7ThenBreve;
    }

    public static final String getTiedDottedBreves7ThenWhole() {
        return tiedDottedBreves7ThenWhole;
    }

    public static final String getTiedDottedBreves7() {
        return tiedDottedBreves7;
    }

    public static final String getTiedDottedBreves6ThenBreve() {
        return tiedDottedBreves6ThenBreve;
    }

    public static final String getTiedDottedBreves6ThenWhole() {
        return tiedDottedBreves6ThenWhole;
    }

    public static final String getTiedDottedBreves6() {
        return tiedDottedBreves6;
    }

    public static final String getTiedDottedBreves5ThenBreve() {
        return tiedDottedBreves5ThenBreve;
    }

    public static final String getTiedDottedBreves5ThenWhole() {
        return tiedDottedBreves5ThenWhole;
    }

    public static final String getTiedDottedBreves5() {
        return tiedDottedBreves5;
    }

    public static final String getTiedDottedBreves4ThenBreve() {
        return tiedDottedBreves4ThenBreve;
    }

    public static final String getTiedDottedBreves4ThenWhole() {
        return tiedDottedBreves4ThenWhole;
    }

    public static final String getTiedDottedBreves4() {
        return tiedDottedBreves4;
    }

    public static final String getTiedDottedBreves3ThenBreveHalf() {
        return tiedDottedBreves3ThenBreveHalf;
    }

    public static final String getTiedDottedBreves3ThenBreve() {
        return tiedDottedBreves3ThenBreve;
    }

    public static final String getTiedDottedBreves3ThenDottedWhole() {
        return tiedDottedBreves3ThenDottedWhole;
    }

    public static final String getTiedDottedBreves3ThenWhole() {
        return tiedDottedBreves3ThenWhole;
    }

    public static final String getTiedDottedBreves3ThenHalf() {
        return tiedDottedBreves3ThenHalf;
    }

    public static final String getTiedDottedBreves3() {
        return tiedDottedBreves3;
    }

    public static final String getTiedDottedBreves2ThenBreveHalf() {
        return tiedDottedBreves2ThenBreveHalf;
    }

    public static final String getTiedDottedBreves2ThenBreve() {
        return tiedDottedBreves2ThenBreve;
    }

    public static final String getTiedDottedBreves2ThenDottedWhole() {
        return tiedDottedBreves2ThenDottedWhole;
    }

    public static final String getTiedDottedBreves2ThenWhole() {
        return tiedDottedBreves2ThenWhole;
    }

    public static final String getTiedDottedBreves2ThenHalf() {
        return tiedDottedBreves2ThenHalf;
    }

    public static final String getTiedDottedBreves2() {
        return tiedDottedBreves2;
    }

    public static final String getBreveTiedBreveWholeDottedQuarter() {
        return breveTiedBreveWholeDottedQuarter;
    }

    public static final String getBreveTiedBreveWholeDotted() {
        return breveTiedBreveWholeDotted;
    }

    public static final String getBreveTiedBreveWholeQuarter() {
        return breveTiedBreveWholeQuarter;
    }

    public static final String getBreveTiedBreveWhole() {
        return breveTiedBreveWhole;
    }

    public static final String getBreveTiedBreveHalfDotted() {
        return breveTiedBreveHalfDotted;
    }

    public static final String getBreveTiedBreveHalf() {
        return breveTiedBreveHalf;
    }

    public static final String getBreveTiedBreveQuarter() {
        return breveTiedBreveQuarter;
    }

    public static final String getBreveTiedBreve() {
        return breveTiedBreve;
    }

    public static final String getBreveTiedWholeDottedQuarter() {
        return breveTiedWholeDottedQuarter;
    }

    public static final String getBreveTiedWholeDotted() {
        return breveTiedWholeDotted;
    }

    public static final String getBreveTiedWholeQuarter() {
        return breveTiedWholeQuarter;
    }

    public static final String getBreveTiedWhole() {
        return breveTiedWhole;
    }

    public static final String getBreveTiedHalfQuarterDotted() {
        return breveTiedHalfQuarterDotted;
    }

    public static final String getBreveTiedHalfDotted() {
        return breveTiedHalfDotted;
    }

    public static final String getBreveTiedHalfEighth() {
        return breveTiedHalfEighth;
    }

    public static final String getBreveTiedHalf() {
        return breveTiedHalf;
    }

    public static final String getBreveTiedQuarterDotted() {
        return breveTiedQuarterDotted;
    }

    public static final String getBreveTiedQuarter() {
        return breveTiedQuarter;
    }

    public static final String getBreveTiedEighth() {
        return breveTiedEighth;
    }

    public static final String getBreve() {
        return breve;
    }

    public static final String getWholeDottedTiedQuarterDotted() {
        return wholeDottedTiedQuarterDotted;
    }

    public static final String getWholeDottedTiedQuarter() {
        return wholeDottedTiedQuarter;
    }

    public static final String getWholeDottedTiedEighth() {
        return wholeDottedTiedEighth;
    }

    public static final String getWholeDotted() {
        return wholeDotted;
    }

    public static final String getWholeTiedQuarterTiedEighthDotted() {
        return wholeTiedQuarterTiedEighthDotted;
    }

    public static final String getWholeTiedQuarterDotted() {
        return wholeTiedQuarterDotted;
    }

    public static final String getWholeTiedQuarterTiedSixteenth() {
        return wholeTiedQuarterTiedSixteenth;
    }

    public static final String getWholeTiedQuarter() {
        return wholeTiedQuarter;
    }

    public static final String getWholeTiedEighthDotted() {
        return wholeTiedEighthDotted;
    }

    public static final String getWholeTiedEighth() {
        return wholeTiedEighth;
    }

    public static final String getWholeTiedSixteenth() {
        return wholeTiedSixteenth;
    }

    public static final String getWhole() {
        return whole;
    }

    public static final String getHalfDottedTiedEighthDotted() {
        return halfDottedTiedEighthDotted;
    }

    public static final String getHalfDottedTiedEighth() {
        return halfDottedTiedEighth;
    }

    public static final String getHalfDottedTiedSixteenth() {
        return halfDottedTiedSixteenth;
    }

    public static final String getHalfDotted() {
        return halfDotted;
    }

    public static final String getHalfTiedEighthDotted() {
        return halfTiedEighthDotted;
    }

    public static final String getHalfTiedEighth() {
        return halfTiedEighth;
    }

    public static final String getHalfTiedSixteenth() {
        return halfTiedSixteenth;
    }

    public static final String getHalf() {
        return half;
    }

    public static final String getQuarterTiedEighthDotted() {
        return quarterTiedEighthDotted;
    }

    public static final String getQuarterDotted() {
        return quarterDotted;
    }

    public static final String getQuarterTiedSixteenth() {
        return quarterTiedSixteenth;
    }

    public static final String getQuarter() {
        return quarter;
    }

    public static final String getEighthDotted() {
        return eighthDotted;
    }

    public static final String getEighth() {
        return eighth;
    }

    public static final String getSixteenth() {
        return sixteenth;
    }

    public static final String getThirtySecond() {
        return thirtySecond;
    }

    public static final String getSixtyFourth() {
        return sixtyFourth;
    }

    static {
        // All texts are built once, on first use of BachNotation. Companion.getString must already
        // resolve resources at that point, and later resource changes are not picked up. An
        // exception thrown in this block fails class initialization and leaves every getter and
        // converter unusable. This first text is eight dotted breves joined by seven ties: 8 × 3 =
        // 24 whole notes. Each bach_tie sits between two notes, so n notes always take n − 1 ties.
        tiedDottedBreves8 = " " + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + " ";
        // Seven dotted breves (3 each) closed by a plain breve (2): 7 × 3 + 2 = 23 whole notes,
        // with seven ties between the eight notes.
        tiedDottedBreves7ThenBreve = " " + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve)
                + " ";
        // Seven dotted breves, then a whole: 21 + 1 = 22. It differs from the line above only in
        // its last piece, bach_1 in place of bach_breve.
        tiedDottedBreves7ThenWhole = " " + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_1)
                + " ";
        // Seven dotted breves and six ties: 7 × 3 = 21. Like every multi-note text it is padded on
        // both sides, and durationOf needs those spaces exactly.
        tiedDottedBreves7 = " " + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + " ";
        // Six dotted breves, then a breve: 6 × 3 + 2 = 20.
        tiedDottedBreves6ThenBreve = " " + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve)
                + " ";
        // Six dotted breves, then a whole: 18 + 1 = 19.
        tiedDottedBreves6ThenWhole = " " + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_1)
                + " ";
        // Six dotted breves and five ties: 18. Together with 19 and 20 above, the six-breve group
        // covers 18 to 20, and 21 starts the seven-breve group.
        tiedDottedBreves6 = " " + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + " ";
        // Five dotted breves, then a breve: 15 + 2 = 17.
        tiedDottedBreves5ThenBreve = " " + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve)
                + " ";
        // Five dotted breves, then a whole: 15 + 1 = 16.
        tiedDottedBreves5ThenWhole = " " + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_1)
                + " ";
        // Five dotted breves: 5 × 3 = 15.
        tiedDottedBreves5 = " " + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + " ";
        // Four dotted breves, then a breve: 12 + 2 = 14.
        tiedDottedBreves4ThenBreve = " " + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve)
                + " ";
        // Four dotted breves, then a whole: 12 + 1 = 13.
        tiedDottedBreves4ThenWhole = " " + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_1)
                + " ";
        // Four dotted breves and three ties: 12. Every whole number from 12 to 24 thus has a text,
        // each a run of dotted breves plus an optional breve or whole.
        tiedDottedBreves4 = " " + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + " ";
        // Three dotted breves, a breve and a half, joined by four ties: 9 + 2 + 0.5 = 11.5. The
        // half (bach_2) counts 0.5 because durationOf pairs the plain half text with 0.5.
        tiedDottedBreves3ThenBreveHalf = " " + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_2)
                + " ";
        // Three dotted breves, then a breve: 9 + 2 = 11.
        tiedDottedBreves3ThenBreve = " " + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve)
                + " ";
        // Three dotted breves, then a dotted whole: 9 + 1.5 = 10.5. bach_1_dot counts 1.5 because
        // durationOf pairs wholeDotted with 1.5.
        tiedDottedBreves3ThenDottedWhole = " " + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_1_dot)
                + " ";
        // Three dotted breves, then a whole: 9 + 1 = 10.
        tiedDottedBreves3ThenWhole = " " + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_1)
                + " ";
        // Three dotted breves, then a half: 9 + 0.5 = 9.5.
        tiedDottedBreves3ThenHalf = " " + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_2)
                + " ";
        // Three dotted breves: 9. Here and in the two-breve group the steps shrink to 0.5, so 9 to
        // 11.5 and 6 to 8.5 each get six texts.
        tiedDottedBreves3 = " " + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + " ";
        // Two dotted breves, a breve and a half: 6 + 2 + 0.5 = 8.5.
        tiedDottedBreves2ThenBreveHalf = " " + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_2)
                + " ";
        // Two dotted breves, then a breve: 6 + 2 = 8.
        tiedDottedBreves2ThenBreve = " " + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve)
                + " ";
        // Two dotted breves, then a dotted whole: 6 + 1.5 = 7.5.
        tiedDottedBreves2ThenDottedWhole = " " + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_1_dot)
                + " ";
        // Two dotted breves, then a whole: 6 + 1 = 7.
        tiedDottedBreves2ThenWhole = " " + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_1)
                + " ";
        // Two dotted breves, then a half: 6 + 0.5 = 6.5.
        tiedDottedBreves2ThenHalf = " " + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_2)
                + " ";
        // Two dotted breves and one tie. durationOf pairs this text with 6, which fixes a dotted
        // breve at 3 for all the sums above.
        tiedDottedBreves2 = " " + Companion.getString(R.string.bach_breve_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve_dot)
                + " ";

        // Breve, breve, dotted whole and quarter, joined by three ties: 2 + 2 + 1.5 + 0.25 = 5.75.
        // Below 6 the lengths step by 0.25 down to 3.
        breveTiedBreveWholeDottedQuarter = " " + Companion.getString(R.string.bach_breve) + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_1_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_4) + " ";
        // Two breves and a dotted whole: 4 + 1.5 = 5.5.
        breveTiedBreveWholeDotted = " " + Companion.getString(R.string.bach_breve) + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_1_dot) + " ";
        // Two breves, a whole and a quarter: 4 + 1 + 0.25 = 5.25.
        breveTiedBreveWholeQuarter = " " + Companion.getString(R.string.bach_breve) + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_1)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_4) + " ";
        // Two breves and a whole: 4 + 1 = 5.
        breveTiedBreveWhole = " " + Companion.getString(R.string.bach_breve) + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_1) + " ";
        // Two breves and a dotted half: 4 + 0.75 = 4.75. bach_2_dot counts 0.75 because durationOf
        // pairs halfDotted with it.
        breveTiedBreveHalfDotted = " " + Companion.getString(R.string.bach_breve) + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_2_dot) + " ";
        // Two breves and a half: 4 + 0.5 = 4.5.
        breveTiedBreveHalf = " " + Companion.getString(R.string.bach_breve) + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_2) + " ";
        // Two breves and a quarter: 4 + 0.25 = 4.25.
        breveTiedBreveQuarter = " " + Companion.getString(R.string.bach_breve) + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_4) + " ";
        // Two breves and one tie: 2 + 2 = 4, the lowest of the eight quarter-step texts from 4 to
        // 5.75.
        breveTiedBreve = " " + Companion.getString(R.string.bach_breve) + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_breve) + " ";
        // Breve, dotted whole and quarter: 2 + 1.5 + 0.25 = 3.75.
        breveTiedWholeDottedQuarter = " " + Companion.getString(R.string.bach_breve) + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_1_dot)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_4) + " ";
        // Breve and dotted whole: 2 + 1.5 = 3.5.
        breveTiedWholeDotted = " " + Companion.getString(R.string.bach_breve) + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_1_dot) + " ";
        // Breve, whole and quarter: 2 + 1 + 0.25 = 3.25.
        breveTiedWholeQuarter = " " + Companion.getString(R.string.bach_breve) + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_1)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_4) + " ";
        // Breve and whole: 2 + 1 = 3, the lowest of the quarter steps from 3 to 3.75.
        breveTiedWhole = " " + Companion.getString(R.string.bach_breve) + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_1) + " ";
        // Breve, half and dotted quarter: 2 + 0.5 + 0.375 = 2.875. From 2 to 2.875 the lengths
        // step by an eighth, 0.125.
        breveTiedHalfQuarterDotted = " " + Companion.getString(R.string.bach_breve) + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_2)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_4_dot) + " ";
        // Breve and dotted half: 2 + 0.75 = 2.75.
        breveTiedHalfDotted = " " + Companion.getString(R.string.bach_breve) + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_2_dot) + " ";
        // Breve, half and eighth: 2 + 0.5 + 0.125 = 2.625.
        breveTiedHalfEighth = " " + Companion.getString(R.string.bach_breve) + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_2)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_8) + " ";
        // Breve and half: 2 + 0.5 = 2.5.
        breveTiedHalf = " " + Companion.getString(R.string.bach_breve) + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_2) + " ";
        // Breve and dotted quarter: 2 + 0.375 = 2.375. bach_4_dot counts 0.375 because durationOf
        // pairs quarterDotted with it.
        breveTiedQuarterDotted = " " + Companion.getString(R.string.bach_breve) + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_4_dot) + " ";
        // Breve and quarter: 2 + 0.25 = 2.25.
        breveTiedQuarter = " " + Companion.getString(R.string.bach_breve) + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_4) + " ";
        // Breve and eighth: 2 + 0.125 = 2.125, the smallest text that starts with a breve and has
        // a tie.
        breveTiedEighth = " " + Companion.getString(R.string.bach_breve) + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_8) + " ";
        // Unlike every other text that starts with a breve, this one has no spaces, so " " plus
        // this text does not match its durationOf entry.
        breve = Companion.getString(R.string.bach_breve);
        // ' ' is a char, but because the other operand is a String, + concatenates, so the text
        // begins and ends with one space just as with " ". Dotted whole and dotted quarter: 1.5 +
        // 0.375 = 1.875.
        wholeDottedTiedQuarterDotted = ' ' + Companion.getString(R.string.bach_1_dot) + Companion.getString(R.string.bach_tie)
                + Companion.getString(R.string.bach_4_dot) + ' ';
        // Dotted whole and quarter: 1.5 + 0.25 = 1.75.
        wholeDottedTiedQuarter = ' ' + Companion.getString(R.string.bach_1_dot) + Companion.getString(R.string.bach_tie)
                + Companion.getString(R.string.bach_4) + ' ';
        // Dotted whole and eighth: 1.5 + 0.125 = 1.625.
        wholeDottedTiedEighth = ' ' + Companion.getString(R.string.bach_1_dot) + Companion.getString(R.string.bach_tie)
                + Companion.getString(R.string.bach_8) + ' ';
        // Dotted whole alone, 1.5, with a leading space and no trailing one.
        wholeDotted = ' ' + Companion.getString(R.string.bach_1_dot);
        // Opens with a String space and closes with a char space, and both give one space. Whole,
        // quarter and dotted eighth: 1 + 0.25 + 0.1875 = 1.4375, with bach_8_dot at 0.1875 because
        // durationOf pairs eighthDotted with it.
        wholeTiedQuarterTiedEighthDotted = " " + Companion.getString(R.string.bach_1) + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_4)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_8_dot) + ' ';
        // Whole and dotted quarter: 1 + 0.375 = 1.375.
        wholeTiedQuarterDotted = ' ' + Companion.getString(R.string.bach_1) + Companion.getString(R.string.bach_tie)
                + Companion.getString(R.string.bach_4_dot) + ' ';
        // Whole, quarter and sixteenth: 1 + 0.25 + 0.0625 = 1.3125. bach_16 counts 0.0625 because
        // durationOf pairs sixteenth with it.
        wholeTiedQuarterTiedSixteenth = " " + Companion.getString(R.string.bach_1) + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_4)
                + Companion.getString(R.string.bach_tie) + Companion.getString(R.string.bach_16) + " ";
        // Whole and quarter: 1 + 0.25 = 1.25.
        wholeTiedQuarter = ' ' + Companion.getString(R.string.bach_1) + Companion.getString(R.string.bach_tie)
                + Companion.getString(R.string.bach_4) + ' ';
        // Whole and dotted eighth: 1 + 0.1875 = 1.1875.
        wholeTiedEighthDotted = ' ' + Companion.getString(R.string.bach_1) + Companion.getString(R.string.bach_tie)
                + Companion.getString(R.string.bach_8_dot) + ' ';
        // Whole and eighth: 1 + 0.125 = 1.125.
        wholeTiedEighth = ' ' + Companion.getString(R.string.bach_1) + Companion.getString(R.string.bach_tie)
                + Companion.getString(R.string.bach_8) + ' ';
        // Whole and sixteenth: 1.0625. Between 1 and 2 the texts move in sixteenth steps up to
        // 1.5, then in eighth steps up to 1.875.
        wholeTiedSixteenth = ' ' + Companion.getString(R.string.bach_1) + Companion.getString(R.string.bach_tie)
                + Companion.getString(R.string.bach_16) + ' ';
        // Plain whole, unpadded: 1.
        whole = Companion.getString(R.string.bach_1);
        // Dotted half and dotted eighth: 0.75 + 0.1875 = 0.9375.
        halfDottedTiedEighthDotted = ' ' + Companion.getString(R.string.bach_2_dot) + Companion.getString(R.string.bach_tie)
                + Companion.getString(R.string.bach_8_dot) + ' ';
        // Dotted half and eighth: 0.75 + 0.125 = 0.875.
        halfDottedTiedEighth = ' ' + Companion.getString(R.string.bach_2_dot) + Companion.getString(R.string.bach_tie)
                + Companion.getString(R.string.bach_8) + ' ';
        // Dotted half and sixteenth: 0.75 + 0.0625 = 0.8125.
        halfDottedTiedSixteenth = ' ' + Companion.getString(R.string.bach_2_dot) + Companion.getString(R.string.bach_tie)
                + Companion.getString(R.string.bach_16) + ' ';
        // Dotted half alone: 0.75, with a leading space only.
        halfDotted = ' ' + Companion.getString(R.string.bach_2_dot);
        // Half and dotted eighth: 0.5 + 0.1875 = 0.6875.
        halfTiedEighthDotted = ' ' + Companion.getString(R.string.bach_2) + Companion.getString(R.string.bach_tie)
                + Companion.getString(R.string.bach_8_dot) + ' ';
        // Half and eighth: 0.5 + 0.125 = 0.625.
        halfTiedEighth = ' ' + Companion.getString(R.string.bach_2) + Companion.getString(R.string.bach_tie)
                + Companion.getString(R.string.bach_8) + ' ';
        // Half and sixteenth: 0.5 + 0.0625 = 0.5625.
        halfTiedSixteenth = ' ' + Companion.getString(R.string.bach_2) + Companion.getString(R.string.bach_tie)
                + Companion.getString(R.string.bach_16) + ' ';
        // Plain half: 0.5. From 0.5 up to 0.9375, every sixteenth step has its own text.
        half = Companion.getString(R.string.bach_2);
        // Quarter and dotted eighth: 0.25 + 0.1875 = 0.4375.
        quarterTiedEighthDotted = ' ' + Companion.getString(R.string.bach_4) + Companion.getString(R.string.bach_tie)
                + Companion.getString(R.string.bach_8_dot) + ' ';
        // Dotted quarter: 0.375, with a leading space only.
        quarterDotted = ' ' + Companion.getString(R.string.bach_4_dot);
        // Quarter and sixteenth: 0.25 + 0.0625 = 0.3125. Between 0.25 and 0.5 the texts are
        // 0.3125, 0.375 and 0.4375, all sixteenth steps.
        quarterTiedSixteenth = ' ' + Companion.getString(R.string.bach_4) + Companion.getString(R.string.bach_tie)
                + Companion.getString(R.string.bach_16) + ' ';
        // Plain quarter: 0.25.
        quarter = Companion.getString(R.string.bach_4);
        // Dotted eighth: 0.1875, with a leading space only. It is the only text between 0.125 and
        // 0.25.
        eighthDotted = ' ' + Companion.getString(R.string.bach_8_dot);
        // Plain eighth: 0.125. Below it each text halves the length: 0.0625, 0.03125, 0.015625.
        eighth = Companion.getString(R.string.bach_8);
        // Plain sixteenth, 0.0625, unpadded.
        sixteenth = Companion.getString(R.string.bach_16);
        // Plain thirty-second, 0.03125, unpadded.
        thirtySecond = Companion.getString(R.string.bach_32);
        // The last assignment: the plain sixty-fourth, 0.015625, the smallest listed length.
        sixtyFourth = Companion.getString(R.string.bach_64);
    }

    /**
     * Stateless, and every lookup goes through the outer getters. Reaching converter already runs
     * BachNotation's static block, so the texts exist before either method is called.
     */
    public static final class Converter {

        /**
         * Finds the length by comparing the input with each stored text in turn and returning the
         * constant paired with the first equal one. The chain runs from 24 downward, except that
         * the plain half is tested before three longer half-based texts. Matching uses
         * whole-string equality, except for the dotted half, quarter and eighth, which are
         * compared with every space deleted. An input that matches nothing, such as a plain
         * quarter with spaces added around it, falls through to 0.
         */
        public final float durationOf(String notation) {
            // A null argument fails here with an exception, before any getter is read.
            Intrinsics.checkNotNullParameter(notation, "st");
            // Intrinsics.areEqual compares contents, not identity, so an equal text built
            // elsewhere matches just as well as the instance returned by the getter.
            if (Intrinsics.areEqual(notation, getTiedDottedBreves8())) {
                return 24F;
            }
            // The whole string must match, so input that merely starts like a stored text, such as
            // a prefix holding only part of a run of tied dotted breves, is not taken as that
            // entry.
            if (Intrinsics.areEqual(notation, getTiedDottedBreves7ThenBreve())) {
                return 23F;
            }
            if (Intrinsics.areEqual(notation, getTiedDottedBreves7ThenWhole())) {
                return 22F;
            }
            if (Intrinsics.areEqual(notation, getTiedDottedBreves7())) {
                return 21F;
            }
            if (Intrinsics.areEqual(notation, getTiedDottedBreves6ThenBreve())) {
                return 20F;
            }
            if (Intrinsics.areEqual(notation, getTiedDottedBreves6ThenWhole())) {
                return 19F;
            }
            if (Intrinsics.areEqual(notation, getTiedDottedBreves6())) {
                return 18F;
            }
            if (Intrinsics.areEqual(notation, getTiedDottedBreves5ThenBreve())) {
                return 17F;
            }
            if (Intrinsics.areEqual(notation, getTiedDottedBreves5ThenWhole())) {
                return 16F;
            }
            if (Intrinsics.areEqual(notation, getTiedDottedBreves5())) {
                return 15F;
            }
            if (Intrinsics.areEqual(notation, getTiedDottedBreves4ThenBreve())) {
                return 14F;
            }
            if (Intrinsics.areEqual(notation, getTiedDottedBreves4ThenWhole())) {
                return 13F;
            }
            if (Intrinsics.areEqual(notation, getTiedDottedBreves4())) {
                return 12F;
            }
            // The first fractional result. From here down to 6, the lengths step by 0.5.
            if (Intrinsics.areEqual(notation, getTiedDottedBreves3ThenBreveHalf())) {
                return 11.5F;
            }
            if (Intrinsics.areEqual(notation, getTiedDottedBreves3ThenBreve())) {
                return 11F;
            }
            if (Intrinsics.areEqual(notation, getTiedDottedBreves3ThenDottedWhole())) {
                return 10.5F;
            }
            if (Intrinsics.areEqual(notation, getTiedDottedBreves3ThenWhole())) {
                return 10F;
            }
            if (Intrinsics.areEqual(notation, getTiedDottedBreves3ThenHalf())) {
                return 9.5F;
            }
            if (Intrinsics.areEqual(notation, getTiedDottedBreves3())) {
                return 9F;
            }
            if (Intrinsics.areEqual(notation, getTiedDottedBreves2ThenBreveHalf())) {
                return 8.5F;
            }
            if (Intrinsics.areEqual(notation, getTiedDottedBreves2ThenBreve())) {
                return 8F;
            }
            if (Intrinsics.areEqual(notation, getTiedDottedBreves2ThenDottedWhole())) {
                return 7.5F;
            }
            if (Intrinsics.areEqual(notation, getTiedDottedBreves2ThenWhole())) {
                return 7F;
            }
            if (Intrinsics.areEqual(notation, getTiedDottedBreves2ThenHalf())) {
                return 6.5F;
            }
            if (Intrinsics.areEqual(notation, getTiedDottedBreves2())) {
                return 6F;
            }
            // From 5.75 down to 3 the lengths step by 0.25, then by 0.125 from 2.875 to 2.
            if (Intrinsics.areEqual(notation, getBreveTiedBreveWholeDottedQuarter())) {
                return 5.75F;
            }
            if (Intrinsics.areEqual(notation, getBreveTiedBreveWholeDotted())) {
                return 5.5F;
            }
            if (Intrinsics.areEqual(notation, getBreveTiedBreveWholeQuarter())) {
                return 5.25F;
            }
            if (Intrinsics.areEqual(notation, getBreveTiedBreveWhole())) {
                return 5F;
            }
            if (Intrinsics.areEqual(notation, getBreveTiedBreveHalfDotted())) {
                return 4.75F;
            }
            if (Intrinsics.areEqual(notation, getBreveTiedBreveHalf())) {
                return 4.5F;
            }
            if (Intrinsics.areEqual(notation, getBreveTiedBreveQuarter())) {
                return 4.25F;
            }
            if (Intrinsics.areEqual(notation, getBreveTiedBreve())) {
                return 4F;
            }
            if (Intrinsics.areEqual(notation, getBreveTiedWholeDottedQuarter())) {
                return 3.75F;
            }
            if (Intrinsics.areEqual(notation, getBreveTiedWholeDotted())) {
                return 3.5F;
            }
            if (Intrinsics.areEqual(notation, getBreveTiedWholeQuarter())) {
                return 3.25F;
            }
            if (Intrinsics.areEqual(notation, getBreveTiedWhole())) {
                return 3F;
            }
            if (Intrinsics.areEqual(notation, getBreveTiedHalfQuarterDotted())) {
                return 2.875F;
            }
            if (Intrinsics.areEqual(notation, getBreveTiedHalfDotted())) {
                return 2.75F;
            }
            if (Intrinsics.areEqual(notation, getBreveTiedHalfEighth())) {
                return 2.625F;
            }
            if (Intrinsics.areEqual(notation, getBreveTiedHalf())) {
                return 2.5F;
            }
            if (Intrinsics.areEqual(notation, getBreveTiedQuarterDotted())) {
                return 2.375F;
            }

            if (Intrinsics.areEqual(notation, getBreveTiedQuarter())) {
                return 2.25F;
            }

            if (Intrinsics.areEqual(notation, getBreveTiedEighth())) {
                return 2.125F;
            }
            // breve is stored unpadded, so only the bare breve piece with no surrounding spaces
            // matches here.
            if (Intrinsics.areEqual(notation, getBreve())) {
                return 2F;
            }
            if (Intrinsics.areEqual(notation, getWholeDottedTiedQuarterDotted())) {
                return 1.875F;
            }
            if (Intrinsics.areEqual(notation, getWholeDottedTiedQuarter())) {
                return 1.75F;
            }
            if (Intrinsics.areEqual(notation, getWholeDottedTiedEighth())) {
                return 1.625F;
            }
            // An exact, space-sensitive match, unlike the three dotted checks further down: the
            // input must keep wholeDotted's leading space.
            if (Intrinsics.areEqual(notation, getWholeDotted())) {
                return 1.5F;
            }
            if (Intrinsics.areEqual(notation, getWholeTiedQuarterTiedEighthDotted())) {
                return 1.4375F;
            }
            if (Intrinsics.areEqual(notation, getWholeTiedQuarterDotted())) {
                return 1.375F;
            }
            if (Intrinsics.areEqual(notation, getWholeTiedQuarterTiedSixteenth())) {
                return 1.3125F;
            }
            if (Intrinsics.areEqual(notation, getWholeTiedQuarter())) {
                return 1.25F;
            }
            if (Intrinsics.areEqual(notation, getWholeTiedEighthDotted())) {
                return 1.1875F;
            }
            if (Intrinsics.areEqual(notation, getWholeTiedEighth())) {
                return 1.125F;
            }
            if (Intrinsics.areEqual(notation, getWholeTiedSixteenth())) {
                return 1.0625F;
            }
            // The plain whole, compared exactly and unpadded.
            if (Intrinsics.areEqual(notation, getWhole())) {
                return 1F;
            }
            if (Intrinsics.areEqual(notation, getHalfDottedTiedEighthDotted())) {
                return 0.9375F;
            }
            if (Intrinsics.areEqual(notation, getHalfDottedTiedEighth())) {
                return 0.875F;
            }
            if (Intrinsics.areEqual(notation, getHalfDottedTiedSixteenth())) {
                return 0.8125F;
            }

            // single dotted notes are matched with all spaces removed
            if (Intrinsics.areEqual(notation.replace(" ", ""), getHalfDotted().replace(" ", ""))) {
                // Reached when the input equals halfDotted once every space is deleted from both.
                // For example, the bare bach_2_dot text and the space-led halfDotted both give
                // 0.75.
                return 0.75F;
            }
            // This check comes ahead of 0.6875, 0.625 and 0.5625, out of the descending order used
            // elsewhere. Each check is whole-text equality, so the order decides the result only
            // if two texts are equal.
            if (Intrinsics.areEqual(notation, getHalf())) {
                return 0.5F;
            }
            if (Intrinsics.areEqual(notation, getHalfTiedEighthDotted())) {
                return 0.6875F;
            }

            if (Intrinsics.areEqual(notation, getHalfTiedEighth())) {
                return 0.625F;
            }
            if (Intrinsics.areEqual(notation, getHalfTiedSixteenth())) {
                return 0.5625F;
            }
            if (Intrinsics.areEqual(notation, getQuarterTiedEighthDotted())) {
                return 0.4375F;
            }
            // Like the dotted half, the dotted quarter ignores spaces. The deletion also covers
            // any space inside the resource text itself, on both sides of the comparison.
            if (Intrinsics.areEqual(notation.replace(" ", ""), getQuarterDotted().replace(" ", ""))) {
                return 0.375F;
            }

            if (Intrinsics.areEqual(notation, getQuarterTiedSixteenth())) {
                return 0.3125F;
            }
            if (Intrinsics.areEqual(notation, getQuarter())) {
                return 0.25F;
            }
            // The dotted eighth is the last of the three space-stripped checks and gives 0.1875.
            if (Intrinsics.areEqual(notation.replace(" ", ""), getEighthDotted().replace(" ", ""))) {
                return 0.1875F;
            }
            if (Intrinsics.areEqual(notation, getEighth())) {
                return 0.125F;
            }

            if (Intrinsics.areEqual(notation, getSixteenth())) {
                return 0.0625F;
            }
            if (Intrinsics.areEqual(notation, getThirtySecond())) {
                return 0.03125F;
            }
            // No match gives 0, which lies below every listed length, the least being 0.015625.
            // Under the tolerance rule, 0 passed back into notationOf matches no value and comes
            // out as the sixty-fourth.
            return Intrinsics.areEqual(notation, getSixtyFourth()) ? 0.015625F : 0F;
        }

        /**
         * The inverse of durationOf: returns the text for a length in whole notes. Values are
         * tested from 24 down with nearlyEquals, and the first hit returns. nearlyEquals's tolerance
         * must therefore stay below 1/64 = 0.015625, the gap between the thirty-second and the
         * sixty-fourth. A wider tolerance lets a larger neighbour capture a value; for example,
         * 0.015625 would come back as a thirty-second. Every listed value is a multiple of 1/64,
         * so each is exact as a float. With such a tolerance, each value returns the same text
         * that durationOf maps to it.
         */
        public final String notationOf(float duration) {
            // Exact multiples of 1/64 such as 24 match at zero difference. A nearby value such as
            // 23.99 is paired with 24 only if it lies within the tolerance of nearlyEquals.
            if (Companion.nearlyEquals(duration, 24F)) {
                return getTiedDottedBreves8();
            }
            if (Companion.nearlyEquals(duration, 23F)) {
                return getTiedDottedBreves7ThenBreve();
            }
            if (Companion.nearlyEquals(duration, 22F)) {
                return getTiedDottedBreves7ThenWhole();
            }
            if (Companion.nearlyEquals(duration, 21F)) {
                return getTiedDottedBreves7();
            }
            if (Companion.nearlyEquals(duration, 20F)) {
                return getTiedDottedBreves6ThenBreve();
            }
            if (Companion.nearlyEquals(duration, 19F)) {
                return getTiedDottedBreves6ThenWhole();
            }
            if (Companion.nearlyEquals(duration, 18F)) {
                return getTiedDottedBreves6();
            }
            if (Companion.nearlyEquals(duration, 17F)) {
                return getTiedDottedBreves5ThenBreve();
            }
            if (Companion.nearlyEquals(duration, 16F)) {
                return getTiedDottedBreves5ThenWhole();
            }
            if (Companion.nearlyEquals(duration, 15F)) {
                return getTiedDottedBreves5();
            }
            if (Companion.nearlyEquals(duration, 14F)) {
                return getTiedDottedBreves4ThenBreve();
            }
            if (Companion.nearlyEquals(duration, 13F)) {
                return getTiedDottedBreves4ThenWhole();
            }
            if (Companion.nearlyEquals(duration, 12F)) {
                return getTiedDottedBreves4();
            }
            // The half steps start here, the same 11.5-to-6 range that durationOf uses.
            if (Companion.nearlyEquals(duration, 11.5F)) {
                return getTiedDottedBreves3ThenBreveHalf();
            }
            if (Companion.nearlyEquals(duration, 11F)) {
                return getTiedDottedBreves3ThenBreve();
            }
            if (Companion.nearlyEquals(duration, 10.5F)) {
                return getTiedDottedBreves3ThenDottedWhole();
            }
            if (Companion.nearlyEquals(duration, 10F)) {
                return getTiedDottedBreves3ThenWhole();
            }
            if (Companion.nearlyEquals(duration, 9.5F)) {
                return getTiedDottedBreves3ThenHalf();
            }
            if (Companion.nearlyEquals(duration, 9F)) {
                return getTiedDottedBreves3();
            }
            if (Companion.nearlyEquals(duration, 8.5F)) {
                return getTiedDottedBreves2ThenBreveHalf();
            }
            if (Companion.nearlyEquals(duration, 8F)) {
                return getTiedDottedBreves2ThenBreve();
            }
            if (Companion.nearlyEquals(duration, 7.5F)) {
                return getTiedDottedBreves2ThenDottedWhole();
            }
            if (Companion.nearlyEquals(duration, 7F)) {
                return getTiedDottedBreves2ThenWhole();
            }
            if (Companion.nearlyEquals(duration, 6.5F)) {
                return getTiedDottedBreves2ThenHalf();
            }
            if (Companion.nearlyEquals(duration, 6F)) {
                return getTiedDottedBreves2();
            }
            // Under the tolerance rule, a value between two entries, such as 5.9 between 5.75 and
            // 6, pairs with neither and goes on to the fallback.
            if (Companion.nearlyEquals(duration, 5.75F)) {
                return getBreveTiedBreveWholeDottedQuarter();
            }
            if (Companion.nearlyEquals(duration, 5.5F)) {
                return getBreveTiedBreveWholeDotted();
            }
            if (Companion.nearlyEquals(duration, 5.25F)) {
                return getBreveTiedBreveWholeQuarter();
            }
            if (Companion.nearlyEquals(duration, 5F)) {
                return getBreveTiedBreveWhole();
            }
            if (Companion.nearlyEquals(duration, 4.75F)) {
                return getBreveTiedBreveHalfDotted();
            }
            if (Companion.nearlyEquals(duration, 4.5F)) {
                return getBreveTiedBreveHalf();
            }
            if (Companion.nearlyEquals(duration, 4.25F)) {
                return getBreveTiedBreveQuarter();
            }
            if (Companion.nearlyEquals(duration, 4F)) {
                return getBreveTiedBreve();
            }
            if (Companion.nearlyEquals(duration, 3.75F)) {
                return getBreveTiedWholeDottedQuarter();
            }
            if (Companion.nearlyEquals(duration, 3.5F)) {
                return getBreveTiedWholeDotted();
            }
            if (Companion.nearlyEquals(duration, 3.25F)) {
                return getBreveTiedWholeQuarter();
            }
            if (Companion.nearlyEquals(duration, 3F)) {
                return getBreveTiedWhole();
            }
            if (Companion.nearlyEquals(duration, 2.875F)) {
                return getBreveTiedHalfQuarterDotted();
            }
            if (Companion.nearlyEquals(duration, 2.75F)) {
                return getBreveTiedHalfDotted();
            }
            if (Companion.nearlyEquals(duration, 2.625F)) {
                return getBreveTiedHalfEighth();
            }
            if (Companion.nearlyEquals(duration, 2.5F)) {
                return getBreveTiedHalf();
            }
            if (Companion.nearlyEquals(duration, 2.375F)) {
                return getBreveTiedQuarterDotted();
            }
            if (Companion.nearlyEquals(duration, 2.25F)) {
                return getBreveTiedQuarter();
            }
            if (Companion.nearlyEquals(duration, 2.125F)) {
                return getBreveTiedEighth();
            }
            // Returns the unpadded breve, the only text at or above 2 with no spaces.
            if (Companion.nearlyEquals(duration, 2F)) {
                return getBreve();
            }
            if (Companion.nearlyEquals(duration, 1.875F)) {
                return getWholeDottedTiedQuarterDotted();
            }
            if (Companion.nearlyEquals(duration, 1.75F)) {
                return getWholeDottedTiedQuarter();
            }
            if (Companion.nearlyEquals(duration, 1.625F)) {
                return getWholeDottedTiedEighth();
            }
            // Returns wholeDotted with its leading space. durationOf compares this entry exactly,
            // so the returned text maps back to 1.5 only if that space is kept.
            if (Companion.nearlyEquals(duration, 1.5F)) {
                return getWholeDotted();
            }
            if (Companion.nearlyEquals(duration, 1.4375F)) {
                return getWholeTiedQuarterTiedEighthDotted();
            }
            if (Companion.nearlyEquals(duration, 1.375F)) {
                return getWholeTiedQuarterDotted();
            }
            if (Companion.nearlyEquals(duration, 1.3125F)) {
                return getWholeTiedQuarterTiedSixteenth();
            }
            if (Companion.nearlyEquals(duration, 1.25F)) {
                return getWholeTiedQuarter();
            }
            if (Companion.nearlyEquals(duration, 1.1875F)) {
                return getWholeTiedEighthDotted();
            }
            if (Companion.nearlyEquals(duration, 1.125F)) {
                return getWholeTiedEighth();
            }
            if (Companion.nearlyEquals(duration, 1.0625F)) {
                return getWholeTiedSixteenth();
            }
            if (Companion.nearlyEquals(duration, 1F)) {
                return getWhole();
            }
            if (Companion.nearlyEquals(duration, 0.9375F)) {
                return getHalfDottedTiedEighthDotted();
            }
            if (Companion.nearlyEquals(duration, 0.875F)) {
                return getHalfDottedTiedEighth();
            }
            if (Companion.nearlyEquals(duration, 0.8125F)) {
                return getHalfDottedTiedSixteenth();
            }
            // Returns halfDotted with its leading space. A caller that trims the text still gets
            // 0.75 back from durationOf, because that check ignores spaces.
            if (Companion.nearlyEquals(duration, 0.75F)) {
                return getHalfDotted();
            }
            if (Companion.nearlyEquals(duration, 0.6875F)) {
                return getHalfTiedEighthDotted();
            }
            if (Companion.nearlyEquals(duration, 0.625F)) {
                return getHalfTiedEighth();
            }
            if (Companion.nearlyEquals(duration, 0.5625F)) {
                return getHalfTiedSixteenth();
            }
            if (Companion.nearlyEquals(duration, 0.5F)) {
                return getHalf();
            }
            if (Companion.nearlyEquals(duration, 0.4375F)) {
                return getQuarterTiedEighthDotted();
            }
            if (Companion.nearlyEquals(duration, 0.375F)) {
                return getQuarterDotted();
            }
            if (Companion.nearlyEquals(duration, 0.3125F)) {
                return getQuarterTiedSixteenth();
            }
            if (Companion.nearlyEquals(duration, 0.25F)) {
                return getQuarter();
            }
            if (Companion.nearlyEquals(duration, 0.1875F)) {
                return getEighthDotted();
            }
            if (Companion.nearlyEquals(duration, 0.125F)) {
                return getEighth();
            }
            if (Companion.nearlyEquals(duration, 0.0625F)) {
                return getSixteenth();
            }
            // The last explicit test. 0.015625 itself is never tested here and is served by the
            // fallback below.
            if (Companion.nearlyEquals(duration, 0.03125F)) {
                return getThirtySecond();
            }
            // This is the fallback for any duration that nearlyEquals pairs with none of the values
            // above. Given the tolerance rule, a dotted sixteenth (0.09375, which has no entry
            // here) or a value such as 30 comes out as a sixty-fourth rather than an error.
            return getSixtyFourth();
        }

        /**
         * Converter declares no fields, so this constructor has nothing to set up. Being private,
         * it is reachable only from code inside BachNotation, here through the marker constructor.
         */
        private Converter() {
        }

        /**
         * The marker argument is ignored. This constructor only forwards to the private one, and
         * converter's initializer calls it with null.
         */
        public Converter(DefaultConstructorMarker marker) {
            // Delegates to the empty private constructor, so construction does nothing beyond
            // allocating the object.
            this();
        }
    }
}
