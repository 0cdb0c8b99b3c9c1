/*
 * Holds a time signature as a two-character music-font string: the first character is the
 * numerator glyph and the second the denominator glyph. Two static SparseArrays, read from
 * string-array resources through the app context, map the numbers 1 upward to glyph strings.
 * Companion lookups go both ways: from a number to its glyph string, and from a glyph back to its
 * number by a linear scan, which gives -1 when nothing matches. The maps are shared by all
 * instances and filled lazily, either by the constructor or by the first Companion lookup. The
 * base note value is the reciprocal of the denominator.
 */
package ch.belleren.sevenmetronome.model.rhythm;

import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import ch.belleren.sevenmetronome.R;
import ch.belleren.sevenmetronome.utils.App;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Data class to hold information: time signature
 * Time signatures can be written in two ways:
 * either as separated numbers on top of each other (12/8 for example)
 * or as an Orchestral symbol (like 𝂶 )
 *
 * This class handles both and can convert between the two of them
 */
public final class TimeSignature {

    public static final Companion companion = new Companion();
    private static final String TAG = "TimeSignature";
    /**
     * Limits checked by getNumerator(int) and getDenominator(int); a value outside them is only
     * logged, and the map lookup still runs.
     */
    private static final int TIME_SIG_MAX = 24;
    private static final int TIME_SIG_MIN = 1;
    /**
     * Returned by the glyph-to-number lookups when no map entry starts with the given character.
     */
    private static final int NOT_FOUND = -1;
    /**
     * Keys follow array position plus one, from 1 up to the resource array's length.
     */
    private static SparseArray<String> mapDown;
    private static SparseArray<String> mapUp;

    public static final String TIME_SIGNATURE_EXTRA_STRING = "TIME_SIGNATURE_KEY_FOR_INTENTS";
    public static final String KEY_7 = "tYErbZPIfh86/hDkDDX0ApqIwV";

    /**
     * Serialized under the key "time_sig"; the getters read characters 0 and 1, so the string must
     * be at least two characters long.
     */
    @Expose
    @SerializedName("time_sig")
    private String bachFontsString;

    public TimeSignature(@NonNull String timeSigBachFontsChar) {
        this.bachFontsString = timeSigBachFontsChar;
        // If either map is missing, both are rebuilt from resources.
        if ((mapUp == null) || (mapDown == null)) {
            companion.initMapUp();
            companion.initMapDown();
        }
    }

    private final int getDenominator() {
        char bachTimeSig = this.bachFontsString.charAt(1);
        return companion.getDenominatorValue(bachTimeSig);
    }

    public final int getNumerator() {
        char bachTimeSig = this.bachFontsString.charAt(0);
        return companion.getNumeratorValue(bachTimeSig);
    }

    public final float getBaseNoteValue() {
        // Example: a denominator glyph that maps to 4 gives 1/4 = 0.25, and one that maps to 8
        // gives 0.125.
        return 1.0f / this.getDenominator();
    }

    /**
     * Compares two time signature values to check if they have the same value.
     *
     * @param timeSig the time signature to be compared
     * @return True if the value matches for both; otherwise false.
     */
    public final boolean isSameAs(TimeSignature timeSig) {
        // Compares only the glyph strings; timeSig must not be null, since its getter is called
        // directly.
        return Objects.equals(this.bachFontsString, timeSig.getBachFontsString());
    }

    public final String getBachFontsString() {
        return this.bachFontsString;
    }

    public final void setBachFontsString(String bachFontsString) {
        this.bachFontsString = bachFontsString;
    }


    /**
     * *******************************  COMPANION OBJECT  ***********************************
     */
    public static final class Companion {
        private Companion() {
        }

        private final void initMapDown() {
            mapDown = new SparseArray<>();

            String[] tsDown =
                    App.Companion.getAppContext().getResources().getStringArray(R.array.bach_ts_down);

            int count = tsDown.length;
            for(int i = 0; i < count; ++i) {
                // Keys start at 1, so the third array entry becomes the glyph string for 3; keys
                // are appended in rising order, as SparseArray.append expects.
                mapDown.append(i+1, tsDown[i]);
            }
        }

        private final void initMapUp() {
            mapUp = new SparseArray<>();

            String[] tsUp =
                    App.Companion.getAppContext().getResources().getStringArray(R.array.bach_ts_up);

            int count = tsUp.length;
            for(int i = 0; i < count; ++i) {
                mapUp.append(i+1, tsUp[i]);
            }
        }

        public final String getDenominator(int denominator) {
            if (TIME_SIG_MIN > denominator || TIME_SIG_MAX < denominator) {
                Log.e(TAG, "time signature denominator out of bounds. Value: " + denominator);
            }

            if (mapDown == null) {
                initMapDown();
            }

            // SparseArray.get returns null when the number has no entry in the map.
            return mapDown.get(denominator);
        }

        public final int getDenominatorValue(char bachTimeSignature) {
            if (mapDown == null) {
                initMapDown();
            }

            int mapSize = mapDown.size();

            int result;
            // Only the first character of each entry is compared; keys are scanned in ascending
            // order and the first match wins, so for the third entry a hit returns 3.
            for(int i = 0; i < mapSize; ++i) {
                result = mapDown.keyAt(i);
                char bachFontArrayHit = mapDown.get(result).charAt(0);
                if (bachTimeSignature == bachFontArrayHit) {
                    return result;
                }
            }
            return NOT_FOUND;
        }

        public final String getNumerator(int numerator) {
            if (TIME_SIG_MIN > numerator || TIME_SIG_MAX < numerator) {
                Log.e(TAG, "time signature numerator out of bounds. Value: " + numerator);
            }

            if (mapUp == null) {
                initMapUp();
            }

            return mapUp.get(numerator);
        }

        public final int getNumeratorValue(char bachTimeSignature) {
            if (mapUp == null) {
                initMapUp();
            }

            int mapSize = mapUp.size();

            int result;
            // Same scan as the denominator lookup, run over the numerator map.
            for(int i = 0; i < mapSize; ++i) {
                result = mapUp.keyAt(i);
                char bachFontArrayHit = mapUp.get(result).charAt(0);
                if (bachTimeSignature == bachFontArrayHit) {
                    return result;
                }
            }

            return NOT_FOUND;
        }
    }
}
