package ch.belleren.sevenmetronome.model.rhythm;

import android.content.Context;

import ch.belleren.sevenmetronome.R;
import ch.belleren.sevenmetronome.data.BarJsonParser;
import ch.belleren.sevenmetronome.utils.App;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Data class to hold information: tempo marking and beats per minute
 * The reference note e.g. the note we measure bpm with.
 */
public final class Tempo {

    public static final Companion companion = new Companion();
    private static final String TAG = "Tempo";

    /**
     * Name of the tempo extra passed in an Intent.
     */
    public static final String TEMPO_EXTRA_INT = "TempoExtraIdentifier";

    /**
     * Maximum value for a tempo (bpm).
     */
    public static final int TEMPO_MAX = 240;

    /**
     * Minimum value for a tempo (bpm).
     */
    public static final int TEMPO_MIN = 20;
    /**
     * These are the lower bounds of the tempo-marking ranges, checked in ascending order in
     * getTempoText.
     */
    private static final int LARGO_MIN = 40;
    private static final int ADAGIO_MIN = 58;
    private static final int ANDANTE_MIN = 70;
    private static final int MODERATO_MIN = 88;
    private static final int ALLEGRO_MIN = 108;
    private static final int VIVACE_MIN = 138;
    private static final int VIVACISSIMO_MIN = 155;
    private static final int PRESTO_MIN = 172;
    private static final int PRESTISSIMO_MIN = 200;

    /**
     * bpm (beats per minute) for this tempo
     */
    @Expose
    @SerializedName("bpm")
    private float mBpm;

    /**
     * the reference note e.g. the note we measure bpm with.
     */
    @Expose
    @SerializedName("ref_note")
    private float referenceNote;

    /**
     * bpm on the beats defined in the time signature.
     *
     * The formula is:
     *      mainBeatsBpm = tempoBpm * (referenceNoteValue / timeSigbaseNoteValue)
     *
     * Most of the time mainBeatsBpm = tempoBpm which means that the two rates coincide
     * but sometimes the time signature's beat is an eight or a sixteenth etc...
     *
     */
    private float mMainBeatsBpm;

    /**
     * @param bpm beats per minute for this tempo
     * @param referenceNote note value for the tempo
     */
    public Tempo (float bpm, float referenceNote) {
        this.mBpm = bpm;
        this.referenceNote = referenceNote;
    }

    /**
     * Formula to calculate bpm on beats defined in the time signature.
     * Beat scaling can also be done on other denominators like 4.
     *
     * @param timeSig time signature for the bar this tempo is used in
     */
    private void calcMainBeatsBpm(final TimeSignature timeSig) {
        // This overwrites mMainBeatsBpm on every call, and that field is not serialised. Example:
        // 120 bpm on a quarter (0.25) in a signature with base 0.125 gives 120 * 2 = 240.
        float timeSigbaseNoteValue = timeSig.getBaseNoteValue();
        mMainBeatsBpm = mBpm * (referenceNote / timeSigbaseNoteValue);
    }

    /**
     * @param num the amount of beat / click divisions (quarter note = 1, eighth note = 2, etc)
     * @param timeSig time signature for the bar this tempo is used in
     * @return bpm for the bar
     */
    public final float getClicksPerMinute(final int num, final TimeSignature timeSig) {
        calcMainBeatsBpm(timeSig);
        // A num of 1 or less, including 0 or negative values, returns the main-beat rate unscaled.
        // A num of 2 doubles it, so 240 becomes 480.
        return num > 1 ? mMainBeatsBpm * num : mMainBeatsBpm;
    }

    public final String getBpmText() {
        // Fractional bpm is truncated, so 119.9 shows as 119.
        return String.valueOf((int)mBpm);
    }

    public final int getBpm() {
        return (int)mBpm;
    }

    public final float getReferenceNote() {
        return this.referenceNote;
    }

    public final boolean isSameAs(Tempo tempo) {
        return tempo != null && mBpm == tempo.mBpm && referenceNote == tempo.getReferenceNote();
    }

    public final String toJson() {
        return BarJsonParser.INSTANCE.tempoToJson(this);
    }

    public final String getTempoMarking(final TimeSignature timeSig) {
        calcMainBeatsBpm(timeSig);
        // The marking follows the main-beat rate, truncated to an int, not the raw bpm.
        return companion.getTempoText((int)mMainBeatsBpm);
    }

    public final void setBpm(float bpm) {
        this.mBpm = bpm;
    }

    public final void setReferenceNote(float ref) {
        this.referenceNote = ref;
    }

    public static final class Companion {

        private Companion() {
        }

        private String getTempoText(int bpm) {
            String tempoString;
            Context context = App.Companion.getAppContext();

            // The value is clamped to 20..240 first, so anything outside that range still gets the
            // grave or prestissimo marking.
            if (bpm > TEMPO_MAX) {
                bpm = TEMPO_MAX;
            }

            if (bpm < TEMPO_MIN) {
                bpm = TEMPO_MIN;
            }
            // Each range includes its lower bound and excludes the next one. For example, 100
            // gives moderato (88 to 107) and 108 gives allegro.
            if (bpm < LARGO_MIN) {
                tempoString = context.getString(R.string.grave);
            } else if (LARGO_MIN <= bpm && bpm < ADAGIO_MIN) {
                tempoString = context.getString(R.string.largo);
            } else if (ADAGIO_MIN <= bpm && bpm < ANDANTE_MIN) {
                tempoString = context.getString(R.string.adagio);
            } else if (ANDANTE_MIN <= bpm && bpm < MODERATO_MIN) {
                tempoString = context.getString(R.string.andante);
            } else if (MODERATO_MIN <= bpm && bpm < ALLEGRO_MIN) {
                tempoString = context.getString(R.string.moderato);
            } else if (ALLEGRO_MIN <= bpm && bpm < VIVACE_MIN) {
                tempoString = context.getString(R.string.allegro);
            } else if (VIVACE_MIN <= bpm && bpm < VIVACISSIMO_MIN) {
                tempoString = context.getString(R.string.vivace);
            } else if (VIVACISSIMO_MIN <= bpm && bpm < PRESTO_MIN) {
                tempoString = context.getString(R.string.vivacissimo);
            } else if (PRESTO_MIN <= bpm && bpm < PRESTISSIMO_MIN) {
                tempoString = context.getString(R.string.presto);
            } else {
                tempoString = context.getString(R.string.prestissimo);
            }

            return tempoString;
        }
    }
}
