/*
 * Checks which bar the application makes current when it starts: first with nothing saved, then
 * after a named 5/8 bar has been saved.
 */
package ch.belleren.sevenmetronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import ch.belleren.sevenmetronome.data.BarJsonParser;
import ch.belleren.sevenmetronome.data.Preferences;
import ch.belleren.sevenmetronome.data.bar.Bar;
import ch.belleren.sevenmetronome.model.rhythm.Tempo;
import ch.belleren.sevenmetronome.model.rhythm.TimeSignature;
import ch.belleren.sevenmetronome.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startRestoresTheLastSavedBarOrFallsBackToTheNoNameBar() {
        App app = (App) RuntimeEnvironment.getApplication();
        // Clearing the stored last-bar state first means onCreate has nothing to restore and must
        // fall back.
        Preferences.INSTANCE.clearLastBarState();
        app.onCreate();
        Bar fallback = App.Companion.getCurrentBar();
        assertNull(fallback.getName());
        assertEquals(4, fallback.getTimeSignature().getNumerator());
        assertEquals(100, fallback.getTempo().getBpm());

        // Builds the 5/8 signature by joining the numerator and denominator glyph strings, which
        // the constructor takes as one string.
        Bar saved = new Bar(new Tempo(132f, 0.125f), new TimeSignature(TimeSignature.companion.getNumerator(5)
                + TimeSignature.companion.getDenominator(8)));
        saved.setName("Five");
        BarJsonParser.INSTANCE.saveBar(saved);
        // onCreate runs again on the same application object and acts as a new start, which now
        // finds the saved bar.
        app.onCreate();
        Bar restored = App.Companion.getCurrentBar();
        assertEquals("Five", restored.getName());
        // Five main beats follow from the numerator, and 0.125 from the denominator 8.
        assertEquals(5, restored.getMainBeats().size());
        assertEquals(132, restored.getTempo().getBpm());
        assertEquals(0.125f, restored.getTimeSignature().getBaseNoteValue(), 0f);
    }
}
