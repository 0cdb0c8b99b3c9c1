package ch.belleren.sevenmetronome.data;

import ch.belleren.sevenmetronome.model.rhythm.Beat;

import d.b.c.z.a_2;

import java.util.ArrayList;

/**
 * Subclassed so that ArrayList<Beat> stays in the class signature, which a plain ArrayList.class
 * loses to erasure; parseBeats reads the element type from it.
 */
public final class BeatListTypeToken extends a_2<ArrayList<Beat>> {
    BeatListTypeToken() {
    }
}
