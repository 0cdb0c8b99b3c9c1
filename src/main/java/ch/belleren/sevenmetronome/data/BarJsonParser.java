/*
 * Converts bars, beat lists and tempos to and from JSON with Gson and keeps the last used bar in
 * Preferences. Writing always serialises only @Expose fields, while reading uses a default Gson.
 * saveBar stores a bar only if its main beats fill its time signature, and loadLastBar reads it
 * back, falling back to the default supplied by Preferences.
 */
package ch.belleren.sevenmetronome.data;

import android.util.Log;

import ch.belleren.sevenmetronome.data.bar.Bar;
import ch.belleren.sevenmetronome.model.rhythm.Beat;
import ch.belleren.sevenmetronome.model.rhythm.Tempo;
import ch.belleren.sevenmetronome.model.rhythm.TimeSignature;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

public final class BarJsonParser {

    public static final BarJsonParser INSTANCE = new BarJsonParser();

    /**
     * A bar is consistent when its beat lengths sum to the numerator. For 7/8, beats of lengths 2,
     * 2 and 3 give 7 and pass, while 2, 2 and 2 give 6 and fail; the denominator is not checked.
     */
    private final boolean beatsMatchSignature(TimeSignature timeSignature, ArrayList<Beat> beats) {
        int numerator = timeSignature.getNumerator();
        Iterator it = beats.iterator();
        int totalLength = 0;
        while (it.hasNext()) {
            totalLength += ((Beat) it.next()).getLength();
        }
        return numerator == totalLength;
    }

    /**
     * A bar with no main beat list throws a NullPointerException here rather than returning false.
     */
    private final boolean isValidBar(Bar bar) {
        ArrayList<Beat> mainBeats = bar.getMainBeats();
        if (mainBeats == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        return beatsMatchSignature(bar.getTimeSignature(), mainBeats);
    }

    public final Bar loadLastBar() {
        String lastBarState = Preferences.INSTANCE.getLastBarState();
        return new Gson().fromJson(lastBarState, Bar.class);
    }

    public final void saveBar(Bar bar) {
        Intrinsics.checkNotNullParameter(bar, "bar");
        StringBuilder sb = new StringBuilder();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        gsonBuilder.create().toJson(bar, sb);
        // Serialising happens first so the rejected JSON can be logged; an invalid bar leaves the
        // previously saved state untouched.
        if (isValidBar(bar)) {
            String json = sb.toString();
            Intrinsics.checkNotNullExpressionValue(json, "stringBuilder.toString()");
            Preferences.INSTANCE.saveLastBar(json);
            return;
        }
        Log.e("GsonParser", "bar is not valid: " + sb);
    }

    public final Bar parseBar(String fromJson) {
        Intrinsics.checkNotNullParameter(fromJson, "fromJson");
        return new Gson().fromJson(fromJson, Bar.class);
    }

    public final ArrayList<Beat> parseBeats(String jsonBeatArray) {
        Intrinsics.checkNotNullParameter(jsonBeatArray, "jsonBeatArray");
        // The type token keeps the generic ArrayList<Beat> type, which Gson could not recover from
        // a plain class literal because of erasure.
        Type type = new BeatListTypeToken().getType();
        Object beats = new Gson().fromJson(jsonBeatArray, type);
        Intrinsics.checkNotNullExpressionValue(beats, "Gson().fromJson(jsonBeat\u2026at>>() {\n\n        }.type)");
        return (ArrayList) beats;
    }

    public final Tempo parseTempo(String jsonTempo) {
        Intrinsics.checkNotNullParameter(jsonTempo, "jsonTempo");
        return new Gson().fromJson(jsonTempo, Tempo.class);
    }

    public final Bar copyBar(Bar bar) {
        Intrinsics.checkNotNullParameter(bar, "bar");
        StringBuilder sb = new StringBuilder();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        gsonBuilder.create().toJson(bar, sb);
        String json = sb.toString();
        Intrinsics.checkNotNullExpressionValue(json, "stringBuilder.toString()");
        return parseBar(json);
    }

    public final String beatsToJson(ArrayList<Beat> beats) {
        Intrinsics.checkNotNullParameter(beats, "beats");
        StringBuilder sb = new StringBuilder();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        gsonBuilder.create().toJson(beats, sb);
        String json = sb.toString();
        Intrinsics.checkNotNullExpressionValue(json, "stringBuilder.toString()");
        return json;
    }

    public final String tempoToJson(Tempo tempo) {
        Intrinsics.checkNotNullParameter(tempo, "tempo");
        StringBuilder sb = new StringBuilder();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        gsonBuilder.create().toJson(tempo, sb);
        String json = sb.toString();
        Intrinsics.checkNotNullExpressionValue(json, "stringBuilder.toString()");
        return json;
    }

    private BarJsonParser() {
    }
}
