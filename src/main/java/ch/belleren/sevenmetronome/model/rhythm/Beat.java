package ch.belleren.sevenmetronome.model.rhythm;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class Beat {

    @Expose
    @SerializedName("length")
    private int length;

    @Expose
    @SerializedName("accent")
    private boolean mHasAccent;

    @Expose
    @SerializedName("flag")
    private BeatFlag mFlag;

    /**
     * A new beat is a sounding, unaccented beat of length 1.
     */
    public Beat() {
        this.mFlag = BeatFlag.Beat;
        this.mHasAccent = false;
        this.length = 1;
    }

    /**
     * Enum to tell what kind of beat-type this object contains.
     * It can either be an onset or a rest
     */
    public enum BeatFlag {
        Beat,
        Rest;
    }

    /**
     * Return true if parameter beat is the same as this.
     *
     * @param beat the beat to be compared to this's content
     * @return true if the parameter has the same content; otherwise false
     */
    public final boolean isSameAs(Beat beat) {
        // This compares length, accent, and whether both are beats rather than rests. A null
        // argument never matches.
        return (beat != null) &&
                (length == beat.getLength()) &&
                (mHasAccent == beat.hasAccent()) &&
                (isBeat() == beat.isBeat());
    }

    public final boolean isBeat() {
        return this.mFlag == BeatFlag.Beat;
    }

    public final boolean isRest() {
        return this.mFlag == BeatFlag.Rest;
    }

    public final boolean hasAccent() {
        return this.mHasAccent;
    }

    public final int getLength() {
        return this.length;
    }

    public final void setFlag(@NonNull BeatFlag beatFlag) {
        this.mFlag = beatFlag;
    }

    public final void setAccent(boolean accent) {
        this.mHasAccent = accent;
    }

    public final void setLength(int length) {
        this.length = length;
    }
}
