/*
 * Unit checks for the rhythm model and its helpers: time-signature glyph parsing, tempo arithmetic
 * and markings, bar comparison, subdivision values, preference defaults and the tap timer. The
 * tests work on process-wide singletons such as Preferences.INSTANCE and TapTimer.INSTANCE, so
 * within one test each call sees what the earlier calls left behind.
 */
package ch.belleren.sevenmetronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import androidx.fragment.app.FragmentActivity;

import ch.belleren.sevenmetronome.data.BarJsonParser;
import ch.belleren.sevenmetronome.data.Preferences;
import ch.belleren.sevenmetronome.data.bar.Bar;
import ch.belleren.sevenmetronome.model.rhythm.Beat;
import ch.belleren.sevenmetronome.model.rhythm.Tempo;
import ch.belleren.sevenmetronome.model.rhythm.TimeSignature;
import ch.belleren.sevenmetronome.utils.SubdivisionHelper;
import ch.belleren.sevenmetronome.utils.TapTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Joins the numerator and denominator glyphs into the single string that the TimeSignature
     * constructor parses.
     */
    private static TimeSignature signature(int numerator, int denominator) {
        return new TimeSignature(TimeSignature.companion.getNumerator(numerator)
                + TimeSignature.companion.getDenominator(denominator));
    }

    @Test
    public void timeSignatureGlyphsAndValues() {
        for (int value = 1; value <= 24; value++) {
            TimeSignature ts = signature(value, value);
            assertEquals(value, ts.getNumerator());
            assertEquals(1f / value, ts.getBaseNoteValue(), 1e-6f);
        }
        // -1 marks a character that is not a numerator glyph, and a signature built from such
        // characters reports -1 as its base note value.
        assertEquals(-1, TimeSignature.companion.getNumeratorValue('x'));
        assertEquals(-1f, new TimeSignature("xy").getBaseNoteValue(), 0f);
        assertTrue(signature(7, 8).isSameAs(signature(7, 8)));
        assertFalse(signature(7, 8).isSameAs(signature(7, 4)));
    }

    @Test
    public void tempoMarkingAndClicksPerMinute() {
        Tempo tempo = new Tempo(120f, 0.25f);
        assertEquals(120f, tempo.getClicksPerMinute(1, signature(4, 4)), 0f);
        // Clicks follow the signature's base note. A quarter-note tempo of 120 counted in eighths
        // (7/8) is 120 × 0.25 / 0.125 = 240, and three clicks per beat make 240 × 3 = 720.
        assertEquals(240f, tempo.getClicksPerMinute(1, signature(7, 8)), 0f);
        assertEquals(720f, tempo.getClicksPerMinute(3, signature(7, 8)), 0f);
        assertEquals("Allegro", tempo.getTempoMarking(signature(4, 4)));
        // The marking is taken from the counted rate, so the same 120 read in eighths, that is
        // 240, lands in Prestissimo.
        assertEquals("Prestissimo", tempo.getTempoMarking(signature(7, 8)));
        assertEquals("Grave", new Tempo(10f, 0.25f).getTempoMarking(signature(4, 4)));
        assertEquals("Largo", new Tempo(40f, 0.25f).getTempoMarking(signature(4, 4)));
        assertEquals("Andante", new Tempo(87f, 0.25f).getTempoMarking(signature(4, 4)));
    }

    @Test
    public void barsCompareByContentNotByName() {
        Bar bar = new Bar(new Tempo(100f, 0.25f), signature(3, 4));
        Bar copy = BarJsonParser.INSTANCE.copyBar(bar);
        copy.setName("Other");
        copy.setId(9);
        // isSameAs ignores name and id. The accent, subdivision and tempo changes below each break
        // the match.
        assertTrue(bar.isSameAs(copy));
        copy.getMainBeats().get(1).setAccent(true);
        assertFalse(bar.isSameAs(copy));
        Bar subdivided = BarJsonParser.INSTANCE.copyBar(bar);
        subdivided.getSubdivisions().add(new Beat());
        assertFalse(bar.isSameAs(subdivided));
        assertFalse(bar.isSameAs(new Bar(new Tempo(101f, 0.25f), signature(3, 4))));
        assertFalse(bar.isSameAs(null));
    }

    @Test
    public void subdivisionDividesTheNoteValueByItsBand() {
        SubdivisionHelper helper = SubdivisionHelper.instance;
        // Band 0 gives 0 and band 1 leaves the value unchanged. Bands 3, 7 and 20 divide it by 2,
        // 4 and 8.
        assertEquals(0f, helper.applySubdivision(0.25f, 0), 0f);
        assertEquals(0.25f, helper.applySubdivision(0.25f, 1), 0f);
        assertEquals(0.125f, helper.applySubdivision(0.25f, 3), 0f);
        assertEquals(0.0625f, helper.applySubdivision(0.25f, 7), 0f);
        assertEquals(0.03125f, helper.applySubdivision(0.25f, 20), 0f);
        assertEquals(15, helper.getMaxSubdivision(0.25f));
    }

    @Test
    public void preferencesDefaults() {
        Preferences p = Preferences.INSTANCE;
        // Each assert reads a key the test has not written yet, so it sees that key's default.
        assertFalse(p.areAdsDisabled());
        assertTrue(p.isAnalyticsEnabled());
        assertEquals(100, p.getAccentVolume());
        assertEquals(77, p.getMainBeatVolume());
        assertEquals(22, p.getSubdivisionVolume());
        assertEquals("PITCH_HIGH", p.getAccentPitch());
        assertEquals(1, p.getSoundPackId());
        assertEquals("MODE_NIGHT_FOLLOW_SYSTEM", p.getThemeSetting());
        p.putBoolean("ADS_DISABLED", true);
        assertTrue(p.areAdsDisabled());
        // An unknown key is passed first, and only the accent key's value is checked afterwards.
        p.setVolume("not_a_volume", 5);
        p.setVolume("pref_key_accent_volume", 5);
        assertEquals(5, p.getAccentVolume());
    }

    /**
     * Minimal activity that records, in order, each tempo and message the timer reports, for the
     * asserts to read.
     */
    public static class TapActivity extends FragmentActivity implements TapTimer.OnTapTimerTempoUpdateListener {
        final List<Integer> tempos = new ArrayList<>();
        final List<String> messages = new ArrayList<>();

        @Override
        public void onTempoUpdate(int value) {
            tempos.add(value);
        }

        @Override
        public void onTapMessage(String message) {
            messages.add(message);
        }
    }

    @Test
    public void tapTimerAveragesIntervalsAndReportsOutOfRangeTaps() {
        TapActivity activity = Robolectric.buildActivity(TapActivity.class).setup().get();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        TapTimer.INSTANCE.tap(activity);
        for (long gap : new long[] {500, 520, 480}) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(gap));
            TapTimer.INSTANCE.tap(activity);
        }
        // Tempos average all intervals so far and are truncated: 60000/500 = 120, then 60000/510 =
        // 117.6 → 117, then 60000/500 = 120 for the mean of 500, 520 and 480.
        assertEquals(List.of(120, 117, 120), activity.tempos);
        assertTrue(activity.messages.isEmpty());

        ShadowSystemClock.advanceBy(Duration.ofMillis(5000));
        TapTimer.INSTANCE.tap(activity);
        ShadowSystemClock.advanceBy(Duration.ofMillis(4000));
        TapTimer.INSTANCE.tap(activity);
        // The 5 s pause adds no message. The 4 s interval alone gives 60000/4000 = 15 BPM, which
        // is reported as the minimum of 20 together with a message.
        assertEquals(Integer.valueOf(20), activity.tempos.get(activity.tempos.size() - 1));
        assertEquals("15 BPM is below the minimum of 20 BPM", activity.messages.get(0));

        for (int i = 0; i < 3; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(200));
            TapTimer.INSTANCE.tap(activity);
        }
        // Taps 200 ms apart reach 60000/200 = 300 BPM, above the range, and the last tempo
        // reported is 240.
        assertEquals(Integer.valueOf(240), activity.tempos.get(activity.tempos.size() - 1));
        assertTrue(activity.messages.get(activity.messages.size() - 1).startsWith("300 BPM is above"));
    }
}
