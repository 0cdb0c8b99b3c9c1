package ch.belleren.sevenmetronome.data;

import android.util.Log;

import ch.belleren.sevenmetronome.data.bar.Bar;
import ch.belleren.sevenmetronome.model.rhythm.Beat;
import ch.belleren.sevenmetronome.model.rhythm.Tempo;
import ch.belleren.sevenmetronome.model.rhythm.TimeSignature;

import d.b.c.f_2;

import f.y.d.g_2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

public final class BarJsonParser {

    public static final BarJsonParser INSTANCE = new BarJsonParser();

    /**
     * Valid when beat lengths add up to the numerator, e.g. 7/8 with lengths 2, 2, 3 gives 7. An
     * empty list only matches a numerator of 0.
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

    private final boolean isValidBar(Bar bar) {
        ArrayList<Beat> mainBeats = bar.getMainBeats();
        // A bar without main beats ends here with an exception, not a false result.
        if (mainBeats == null) {
            g_2.a();
            throw null;
        }
        return beatsMatchSignature(bar.getTimeSignature(), mainBeats);
    }

    /**
     * Parses the stored bar, or the no-name default when nothing was saved.
     */
    public final Bar loadLastBar() {
        String lastBarState = Preferences.INSTANCE.getLastBarState();
        return (Bar) new f_2().a(lastBarState, Bar.class);
    }

    /**
     * The bar is serialized before validation so the JSON can appear in the log. An invalid bar
     * leaves the previously saved state in place.
     */
    public final void saveBar(Bar bar) {
        g_2.b(bar, "bar");
        StringBuilder sb = new StringBuilder();
        d.b.c.g_2 gsonBuilder = new d.b.c.g_2();
        gsonBuilder.b();
        gsonBuilder.a().a(bar, sb);
        if (isValidBar(bar)) {
            Preferences preferences = Preferences.INSTANCE;
            String json = sb.toString();
            g_2.a((Object) json, "stringBuilder.toString()");
            preferences.saveLastBar(json);
            return;
        }
        Log.e("GsonParser", "bar is not valid: " + sb);
    }

    public final Bar parseBar(String fromJson) {
        g_2.b(fromJson, "fromJson");
        return (Bar) new f_2().a(fromJson, Bar.class);
    }

    public final ArrayList<Beat> parseBeats(String jsonBeatArray) {
        g_2.b(jsonBeatArray, "jsonBeatArray");
        Type type = new BeatListTypeToken().b();
        Object beats = new f_2().a(jsonBeatArray, type);
        g_2.a(beats, "Gson().fromJson(jsonBeat\u2026at>>() {\n\n        }.type)");
        return (ArrayList) beats;
    }

    public final Tempo parseTempo(String jsonTempo) {
        g_2.b(jsonTempo, "jsonTempo");
        return (Tempo) new f_2().a(jsonTempo, Tempo.class);
    }

    /**
     * Copies by writing the bar out with the same builder setup as saveBar and parsing it back, so
     * the copy holds whatever that JSON form holds.
     */
    public final Bar copyBar(Bar bar) {
        g_2.b(bar, "bar");
        StringBuilder sb = new StringBuilder();
        d.b.c.g_2 gsonBuilder = new d.b.c.g_2();
        gsonBuilder.b();
        gsonBuilder.a().a(bar, sb);
        String json = sb.toString();
        g_2.a((Object) json, "stringBuilder.toString()");
        return parseBar(json);
    }

    public final String beatsToJson(ArrayList<Beat> beats) {
        g_2.b(beats, "beats");
        StringBuilder sb = new StringBuilder();
        d.b.c.g_2 gsonBuilder = new d.b.c.g_2();
        gsonBuilder.b();
        gsonBuilder.a().a(beats, sb);
        String json = sb.toString();
        g_2.a((Object) json, "stringBuilder.toString()");
        return json;
    }

    public final String tempoToJson(Tempo tempo) {
        g_2.b(tempo, "tempo");
        StringBuilder sb = new StringBuilder();
        d.b.c.g_2 gsonBuilder = new d.b.c.g_2();
        gsonBuilder.b();
        gsonBuilder.a().a(tempo, sb);
        String json = sb.toString();
        g_2.a((Object) json, "stringBuilder.toString()");
        return json;
    }

    private BarJsonParser() {
    }
}
