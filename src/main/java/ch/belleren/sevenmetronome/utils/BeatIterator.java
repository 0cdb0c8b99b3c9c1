package ch.belleren.sevenmetronome.utils;

import ch.belleren.sevenmetronome.model.rhythm.Beat;

import java.util.ArrayList;

/**
 * iterates over the beat and bar modes properties
 */
public final class BeatIterator {
    /**
     * The list is held by reference, so changes to it show up in later next() calls.
     */
    private final ArrayList<Beat> beats;

    private int index;

    private int cycle;

    /**
     * initializes the beat and bar settings. Resets the index property with zero and the cycle property with one
     *
     * @param mBeats : ArrayList of {@link Beat}s, for which we will search for the index value
     */
    public BeatIterator(ArrayList<Beat> mBeats) {
        this.beats = mBeats;
        this.index = 0;

        // initialize cycle starting value with 1, since normally all musicians start counting bars from 1 (instead with 0)
        this.cycle = 1;
    }

    /**
     * After we have finished one full beat cycle, {@link #cycle} will be increased by 1. This way, we can easily
     * trace the actual cycle number too.
     */
    private void advanceCycle() {
        // Runs after index++, so cycle already counts the next bar once the last beat is returned,
        // e.g. with 4 beats the 4th next() moves cycle to 2.
        if (index == beats.size())
            cycle++;
    }

    /**
     * returns the next beat in chain
     *
     * @return a new beat object with all the parameters set in the order they appear
     */
    public Beat next() {
        // The modulo wraps index back to 0 after the last beat and keeps it in range if the list
        // shrank. An empty list returns null and leaves index and cycle unchanged.
        Beat fetchedBeat;

        // if user has this bar activated, iterate beats
        if (this.beats.size() != 0) {
            // modulo ensures we stay within bounds to avoid crashing
            index %= this.beats.size();

            // fetch beat
            fetchedBeat = this.beats.get(index);

            // proceed to next index
            index++;

            // advance the bar number cycle
            advanceCycle();

            // return beat
            return fetchedBeat;
        }

        // if bar is disabled, return null
        return null;
    }

    /**
     * @return true in case that {@link #beats} haven't a single element
     */
    public boolean isEmpty() {
        return beats.isEmpty();
    }

    /**
     * @return true in case the beat last returned by {@link #next()} was the first one of the beats
     */
    public boolean isFirstBeat() {
        // index is already advanced, so 1 means element 0 was just returned. This is false before
        // the first next(), and always true with a single beat.
        return index == 1;
    }
}
