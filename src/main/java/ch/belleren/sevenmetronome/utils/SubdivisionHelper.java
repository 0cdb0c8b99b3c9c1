package ch.belleren.sevenmetronome.utils;

import android.util.Log;

/**
 * a helper class for getting the maximum, current and other subdivision values, which depend on the actual bpm
 */
public final class SubdivisionHelper {

    public static final SubdivisionHelper instance = new SubdivisionHelper();

    private SubdivisionHelper() {
    }

    /**
     * @param bpm : the current bpm
     * @return maximum allowed subdivision value taking current bpm into account
     */
    public int getMaxSubdivision(float bpm) {
        // Any bpm above 0.0625 allows 15, so in practice every positive bpm gets 15, and zero or
        // negative gets 7.
        return bpm > 0.0625f ? 15 : 7;
    }

    /**
     * limits the subdivision to the maximum allowed one and divides the given value accordingly: 0 for no
     * subdivision, unchanged for 1, halved for 2 to 3, quartered for 4 to 7 and divided by 8 otherwise
     *
     * @param bpm                : value to divide
     * @param currentSubdivision : current subdivision
     * @return the divided value
     */
    public float applySubdivision(float bpm, int currentSubdivision) {
        // Values above 15 are only logged; the clamp below limits them. The limit repeats
        // getMaxSubdivision(), so keep both in sync.
        int maxSubdivision;

        // if we're above the allowed subdivision maximum
        if (currentSubdivision > 15)
            Log.e("SubdivisionHelper", "the subdivision size (" + currentSubdivision + ") is greater than the allowed maximum (15)");

        // get the maximal allowed subdivision value
        maxSubdivision = bpm > 0.0625f ? 15 : 7;

        // enforce the maximal allowed one to the temporary value (this is not stored in the metronome's settings)
        if (currentSubdivision > maxSubdivision)
            currentSubdivision = maxSubdivision;


        // depending on the subdivision value, divide the value
        if (currentSubdivision == 0)
            return 0; // set to off whenever subdivision is set to none

        if (currentSubdivision == 1)
            return bpm;

        // Example: bpm 120 with subdivision 5 gives 30. Subdivision 20 is clamped to 15 and gives
        // 15.
        if (currentSubdivision >= 2 && currentSubdivision < 4)
            return bpm / 2;

        if (currentSubdivision >= 4 && currentSubdivision < 8)
            return bpm / 4;

        return bpm / 8;
    }

}
