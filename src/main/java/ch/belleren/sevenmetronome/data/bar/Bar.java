package ch.belleren.sevenmetronome.data.bar;

import androidx.annotation.Nullable;

import ch.belleren.sevenmetronome.model.rhythm.Beat;
import ch.belleren.sevenmetronome.model.rhythm.Tempo;
import ch.belleren.sevenmetronome.model.rhythm.TimeSignature;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A Bar object represents a bar (measure) in a rhythmic sequence.
 */
public final class Bar {

    static {
        new Companion();
    }

    /**
     * Time signature for this bar
     */
    @Expose
    @SerializedName("time_signature")
    private TimeSignature timeSignature;

    /**
     * Tempo for this bar
     */
    @Expose
    @SerializedName("tempo")
    private Tempo tempo;

    /**
     * List of main beats in this bar (one per beat of the time signature's numerator)
     */
    @Expose
    @SerializedName("main_beats")
    private ArrayList<Beat> mainBeats;

    /**
     * List of subdivision beats in this bar.
     */
    @Expose
    @SerializedName("subdivision")
    private ArrayList<Beat> subdivisions;

    /**
     * The unique id for this bar.
     */
    @Expose
    @SerializedName("id")
    private int id = 0;

    /**
     * Name of the bar.
     */
    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Time in milliseconds that shows when this bar was last edited.
     */
    @Expose
    @SerializedName("last_modified")
    private long lastModified = 0L;

    /**
     * Initializes a bar object.
     *
     * @param tempo tempo (bpm) of the bar
     * @param timeSignature time signature of the bar
     */
    public Bar(Tempo tempo, TimeSignature timeSignature) {
        this.tempo = tempo;
        this.timeSignature = timeSignature;
        // This must run after timeSignature is assigned, because initBeats reads the numerator
        // from it.
        this.initBeats();
    }

    /**
     * Initializes the beat lists with one main beat per beat of the time signature's numerator
     */
    private void initBeats() {
        // These capacities are only starting sizes and both lists grow as needed. Subdivisions
        // always start empty.
        subdivisions = new ArrayList<>(15);
        mainBeats = new ArrayList<>(24);
        Beat beat;
        // An unrecognised numerator glyph gives -1 (NOT_FOUND), which leaves mainBeats empty. A
        // numerator of 7 gives seven default beats.
        int numerator = this.timeSignature.getNumerator();

        for(int i = 0 ; i < numerator; ++i) {
            beat = new Beat();
            mainBeats.add(beat);
        }

    }

    // Equality only considers tempo and time signature
    @Override
    public boolean equals(Object obj) {
        // Beats, subdivisions, id, name and lastModified are ignored here, so bars with different
        // beat patterns still compare equal. isSameAs also compares the beats.
        boolean isEqual = false;

        if (this == obj) {
            isEqual = true;
        } else if (obj instanceof Bar) {
            Bar bar = (Bar) obj;
            if (Objects.equals(tempo, bar.tempo) && Objects.equals(timeSignature, bar.timeSignature)) {
                isEqual = true;
            }
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        // This hashes the same two fields that equals uses, so equal bars share a hash: 31 *
        // tempoHash + timeSignatureHash, with 0 for a null field.
        int hashCode = 0;
        hashCode = tempo != null ? hashCode + tempo.hashCode() : hashCode;
        hashCode *= 31;
        return hashCode + (timeSignature != null ? timeSignature.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Bar(tempo=" + tempo + ", timeSignature=" + timeSignature + ")";
    }

    /**
     *
     * Compares the content of two Beat ArrayLists one by one
     *
     * @param beatListOne List of beats 1
     * @param beatListTwo List of beats 2
     * @return True if the two lists contain the same values of beats; otherwise false.
     */
    private boolean beatListsEqual(ArrayList<Beat> beatListOne, ArrayList<Beat> beatListTwo) {
        // Order matters, since beats are compared pairwise by index with Beat.isSameAs. Two empty
        // lists count as equal.
        if (beatListOne.size() != beatListTwo.size()) {
            return false;
        }

        final int count = beatListOne.size();
        for (int i=0; i<count; ++i) {
            if (!(beatListOne.get(i).isSameAs(beatListTwo.get(i)))) {
                return false;
            }
        }
        return true;
    }

    private boolean isSameTempo(Bar bar) {
        return this.tempo.isSameAs(bar.getTempo());
    }

    private boolean isSameTimeSignature(Bar bar) {
        return this.timeSignature.isSameAs(bar.getTimeSignature());
    }

    /**
     * Checks whether a bar contains the same main beats as another
     *
     * @param bar the bar to be compared with
     * @return true is the two bars have the same main beats; otherwise false.
     */
    private boolean isSameMainBeats(Bar bar) {
        return beatListsEqual(this.mainBeats, bar.getMainBeats());
    }

    /***
     * Checks whether a bar contains the same subdivisions as another
     *
     * @param bar the bar to be compared with
     * @return true is the two bars have the same subdivisions; otherwise false.
     */
    private boolean isSameSubdivisions(Bar bar) {
        return beatListsEqual(this.subdivisions, bar.getSubdivisions());
    }


    /**
     * Compares the content of two bars.
     *
     * @param bar the bar to be compared with
     * @return True if two bars contain the same values for tempo, time signature, beats and subdivisions.
     */
    public boolean isSameAs(@Nullable Bar bar) {
        if (bar == null) {
            return false;
        }

        // Unlike equals, this also compares both beat lists. Id, name and lastModified still play
        // no part.
        if (!isSameTempo(bar) || !isSameTimeSignature(bar)) {
            return false;
        }

        if (!isSameMainBeats(bar) || !isSameSubdivisions(bar)) {
            return false;
        }

        return true;
    }


    // region ############# getters n setters ###############

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * This returns the bar's own list rather than a copy, so changes made by the caller change
     * this bar.
     */
    public ArrayList<Beat> getMainBeats() {
        return this.mainBeats;
    }
    public void setMainBeats(ArrayList<Beat> beats) {
        this.mainBeats = beats;
    }

    /**
     * This returns the bar's own list, so edits by the caller show up in this bar.
     */
    public ArrayList<Beat> getSubdivisions() {
        return this.subdivisions;
    }

    public void setSubdivisions(ArrayList<Beat> subdivisions) {
        this.subdivisions = subdivisions;
    }

    public TimeSignature getTimeSignature() {
        return timeSignature;
    }

    public void setTimeSignature(TimeSignature timeSignature) {
        this.timeSignature = timeSignature;
    }

    public Tempo getTempo() {
        return tempo;
    }

    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        // a null name is ignored
        if (name != null) {
            this.name = name;
        }
    }
    // endregion

    public static final class Companion {
        private Companion() {
        }
    }
}
