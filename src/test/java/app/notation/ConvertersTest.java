/*
 * Round-trips every multiple of 1/64 through three notation tables and checks that the tables
 * agree on which lengths come back exactly.
 */
package app.notation;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConvertersTest {

    /**
     * Tries every multiple of 1/64 up to 24 whole notes: the listed lengths are the same 74 in all
     * three tables, and each reads back from its text (so no two lengths share a text), the
     * 24-beat rest included (durationOf once missed it).
     */
    @Test
    public void listedLengthsRoundTripThroughTheirTexts() {
        List<Float> notes = new ArrayList<>(), accents = new ArrayList<>(), rests = new ArrayList<>();
        for (int i = 1; i <= 24 * 64; i++) {
            // Dividing by 64, a power of two, gives an exact float, so the == comparisons below
            // are exact rather than approximate.
            float length = i / 64f;
            String note = BachNotation.converter.notationOf(length);
            if (BachNotation.converter.durationOf(note) == length) notes.add(length);
            CharSequence accent = AccentedBachNotation.converter.notationOf(length);
            // A null text means the table has no entry for that length, and the length is left
            // out.
            if (accent != null && AccentedBachNotation.converter.durationOf(accent.toString()) == length) accents.add(length);
            CharSequence rest = RestSymbols.converter.notationOf(length);
            if (rest != null && RestSymbols.converter.durationOf(rest.toString()) == length) rests.add(length);
        }
        assertEquals(74, notes.size());
        // List equality also checks order, and all three lists grow in ascending length, so this
        // demands the same lengths in the same places.
        assertEquals(notes, accents);
        assertEquals(notes, rests);
    }
}
