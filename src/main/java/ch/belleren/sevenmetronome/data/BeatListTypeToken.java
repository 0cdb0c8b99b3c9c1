/*
 * Gson type token that captures ArrayList<Beat> so beat lists deserialise with their element type.
 */
package ch.belleren.sevenmetronome.data;

import ch.belleren.sevenmetronome.model.rhythm.Beat;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class BeatListTypeToken extends TypeToken<ArrayList<Beat>> {
    BeatListTypeToken() {
    }
}
