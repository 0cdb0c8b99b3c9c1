/*
 * Loads one sound pack's accent, downbeat and tick samples through SoundLoader, builds a shared
 * silence buffer through LoadSamplesTask, and reports both to a SoundListener. The silence is
 * cached statically, so only a Sound created before the cache is filled builds it. Later instances
 * report the cached silence synchronously from their constructor. The sample index table and the
 * sound names are static and shared by all instances, and Companion maps pack indexes onto them.
 */
package app.init;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.util.Log;

import ch.belleren.sevenmetronome.R;
import ch.belleren.sevenmetronome.utils.SoundLoader;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class Sound implements SoundLoader.SoundLoadListener {

    public static final Companion Companion = new Companion(null);
    /**
     * Queried once, when the class initializes, for the music stream.
     */
    private static final int nativeSampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
    // Use the native rate only when it is 48 kHz, otherwise fall back to 44.1 kHz
    private static final int sampleRate = (nativeSampleRate != 48000 ? 44100 : nativeSampleRate);
    /**
     * Null until the first LoadSamplesTask posts its result.
     */
    private static short[] silentSamples;
    private static int[] sampleIndexes;
    private static CharSequence[] soundNames;
    private short[] accentSamples;
    private short[] downbeatSamples;
    private short[] tickSamples;
    private final SoundListener listener;

    private final void loadSamples(int soundIndex) {
        new SoundLoader(this).execute(soundIndex);
    }

    public final SoundListener getListener() {
        return listener;
    }

    public Sound(int soundIndex, SoundListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.listener = listener;
        // Each construction replaces the shared static table with a new array, which
        // initSampleIndexes then fills.
        sampleIndexes = new int[6];
        if (silentSamples == null) {
            loadSilentSamples();
        } else {
            // With a cached buffer the listener gets the silence before this constructor returns,
            // ahead of the pack samples.
            listener.onSilentSamplesReady(silentSamples);
        }
        initSampleIndexes();

        loadSamples(soundIndex);
    }


    @Override
    public void onSamplesLoaded(ArrayList<short[]> result) {
        Intrinsics.checkParameterIsNotNull(result, "result");
        // Samples are taken by position: index 0 is accent, 1 is downbeat and 2 is tick, so the
        // result needs at least three entries.
        this.accentSamples = result.get(0);
        this.downbeatSamples = result.get(1);
        this.tickSamples = result.get(2);
        listener.onSoundReady(this);
    }

    public final short[] getDownbeatSamples() {
        return downbeatSamples;
    }

    public final short[] getAccentSamples() {
        return accentSamples;
    }

    public final short[] getTickSamples() {
        return tickSamples;
    }

    public interface SoundListener {
        void onSoundReady(Sound sound);

        void onSilentSamplesReady(short[] samples);
    }

    public static final void setSoundNames(CharSequence[] names) {
        soundNames = names;
    }

    public static final void setSilentSamples(short[] samples) {
        silentSamples = samples;
    }

    public static final short[] getSilentSamples() {
        return silentSamples;
    }

    private final void loadSilentSamples() {
        new LoadSamplesTask(this).execute();
    }

    private final void initSampleIndexes() {
        // Fills an identity mapping, so getSampleIndex returns the adjusted index itself, for
        // example sampleIndexes[3] is 3.
        for (int i = 0; i < 6; i++) {
            if (sampleIndexes != null) {
                sampleIndexes[i] = i;
            }
        }
    }

    public static final CharSequence[] getSoundNames() {
        return soundNames;
    }

    public static final int getSampleRate() {
        return sampleRate;
    }


    public static final int[] getSampleIndexes() {
        return sampleIndexes;
    }

    public static final class Companion {
        private Companion() {
        }

        public final int getSampleRate() {
            return Sound.getSampleRate();
        }

        /**
         * Shifts the pack index up by one and wraps it. For example, soundIndex 2 gives 3 and
         * returns indexes[3], and soundIndex 5 gives 6, then 6 % 6 = 0. A negative index is only
         * logged: -1 becomes 0.
         */
        public final int getSampleIndex(int soundIndex) {
            if (soundIndex < 0) {
                Log.e("Sounds", "sound package index is negative");
            }

            int sampleIndex = soundIndex + 1;
            if (sampleIndex >= 6) {
                sampleIndex = 6 % sampleIndex;
            }
            int[] indexes = getSampleIndexes();
            if (indexes == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            return indexes[sampleIndex];
        }

        /**
         * Linear search by equality over the cached names. An unmatched text returns 0, the first
         * entry. The names must already be loaded, for example by getSoundName.
         */
        public final int indexOfSoundName(CharSequence currentText) {
            Intrinsics.checkParameterIsNotNull(currentText, "currentText");
            int count = getSoundNames().length;
            for (int i = 0; i < count; i++) {
                if (Intrinsics.areEqual(getSoundNames()[i], currentText)) {
                    return i;
                }
            }
            return 0;
        }

        public final CharSequence getSoundName(Context ctx, int soundIndex) {
            Intrinsics.checkParameterIsNotNull(ctx, "ctx");
            // Indexes of 6 or more fall back to the first name.
            if (soundIndex >= 6) {
                soundIndex = 0;
            }
            // Names are read from the resource array once, on the first call, and then cached
            // statically.
            if (Sound.getSoundNames() == null) {
                Sound.setSoundNames(ctx.getResources().getTextArray(R.array.sound_names));
            }
            return Sound.getSoundNames()[soundIndex];
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Holds the Sound weakly, so a pending task does not keep it alive. The silence is cached even
     * if the Sound is gone before the task finishes.
     */
    private static final class LoadSamplesTask extends AsyncTask<Void, Void, short[]> {
        private final WeakReference<Sound> soundReference;

        // Builds one second of silence at the playback sample rate
        @Override
        protected short[] doInBackground(Void... params) {
            Intrinsics.checkParameterIsNotNull(params, "params");
            int sampleRate = Sound.Companion.getSampleRate();
            // One sample per frame for one second, for example 44100 shorts at the fallback rate.
            short[] samples = new short[sampleRate];

            for (int i = 0; i < sampleRate; i++) {
                samples[i] = 0;
            }
            return samples;
        }

        @Override
        protected void onPostExecute(short[] result) {
            // Runs on the main thread after the background work, so the cache is set before the
            // listener is called.
            Intrinsics.checkParameterIsNotNull(result, "result");
            Sound.setSilentSamples(result);
            Sound sound = soundReference.get();
            if (sound != null) {
                Intrinsics.checkExpressionValueIsNotNull(sound, "soundReference.get() ?: return");
                sound.getListener().onSilentSamplesReady(Sound.getSilentSamples());
            }
        }

        public LoadSamplesTask(Sound sound) {
            super();
            Intrinsics.checkParameterIsNotNull(sound, "sound");
            soundReference = new WeakReference<>(sound);
        }
    }
}
