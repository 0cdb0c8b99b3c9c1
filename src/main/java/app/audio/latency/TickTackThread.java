/*
 * Plays a metronome on its own worker thread: play starts run, which opens a mono 16-bit streaming
 * AudioTrack and loops one tick at a time until stopPlayback clears playing. On each pass the loop
 * reads the current bar and posts a delayed beat broadcast to the main thread. writeTick then
 * turns the bar into click and silence frames through writeMainBeat, writeClick and writeSilence,
 * all ending in write. framesWritten is the running stream position that both the subdivision
 * timing and the broadcast delay are computed from. setSound and setSilence must be called before
 * play, since the worker dereferences both.
 */
package app.audio.latency;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import app.init.Sound;
import ch.belleren.sevenmetronome.data.Preferences;
import ch.belleren.sevenmetronome.data.bar.Bar;
import ch.belleren.sevenmetronome.model.rhythm.Beat;
import ch.belleren.sevenmetronome.utils.App;

/**
 * Streams the clicks of App.currentBar as 16-bit mono PCM through an AudioTrack. Each tick of
 * the time signature gets the sample of the main beat starting there (accent, main beat, or
 * nothing for a rest) and the subdivision samples between, followed by silence up to the next
 * click. Bar, tempo, volumes and pitches are read again for every tick, so changes are heard
 * while playing.
 */
public final class TickTackThread implements Runnable {

    /**
     * Volatile because the setters run on other threads while the worker reads these fields on
     * every click, so changes reach the next click written.
     */
    private volatile Sound sound;
    private volatile short[] silence;
    private volatile float volume = 1.0f;
    /**
     * Cleared by stopPlayback on another thread and polled by the run loop, writeSilence and
     * write, so a stop takes effect between buffer writes rather than at the end of a tick.
     */
    private volatile boolean playing;
    private Thread worker;
    private AudioTrack track;
    private AudioLatencyHelper latencyHelper;
    private byte[] buffer = new byte[0];
    /**
     * Counts only frames actually handed to the track, so it matches the stream position that tick
     * boundaries and broadcast delays are measured from.
     */
    private long framesWritten;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public TickTackThread() {
    }

    public void setSound(Sound sound) {
        this.sound = sound;
    }

    public void setSilence(short[] silence) {
        this.silence = silence;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public synchronized void play() {
        if (playing) {
            return;
        }
        playing = true;
        worker = new Thread(this, "TickTackThread");
        worker.start();
    }

    public synchronized void stopPlayback() {
        playing = false;
        handler.removeCallbacksAndMessages(null);
        if (track != null) {
            // Silences the buffered clicks at once and ends a blocking write.
            track.pause();
            track.flush();
        }
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        int sampleRate = Sound.getSampleRate();
        synchronized (this) {
            // If stopPlayback ran between play and this point, no track is created.
            if (!playing) {
                return;
            }
            // At least 100 ms of audio: sampleRate / 10 frames times 2 bytes per mono 16-bit
            // frame, so 48000 Hz gives 9600 bytes, used when larger than the platform minimum.
            int bufferSize = Math.max(AudioTrack.getMinBufferSize(sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), sampleRate / 10 * 2);
            track = new AudioTrack(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build(),
                    new AudioFormat.Builder()
                            .setSampleRate(sampleRate)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .build(),
                    bufferSize, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);
            latencyHelper = new AudioLatencyHelper(track);
            track.play();
            latencyHelper.start();
        }
        framesWritten = 0;
        int tick = 0;
        while (playing) {
            Bar bar = App.Companion.getCurrentBar();
            // Math.max keeps at least one tick for a numerator of 0. If the new bar is shorter
            // than the current tick index, counting restarts, so tick 5 under a new numerator of 4
            // becomes 0.
            int ticks = Math.max(1, bar.getTimeSignature().getNumerator());
            if (tick >= ticks) {
                tick = 0;
            }
            float clicksPerMinute = bar.getTempo().getClicksPerMinute(1, bar.getTimeSignature());
            // Kept as a double until writeTick rounds it: 48000 Hz at 120 clicks per minute gives
            // 48000 × 60 / 120 = 24000 frames.
            double tickFrames = sampleRate * 60.0 / clicksPerMinute;
            // Must come before writeTick so framesWritten still holds this tick's first frame; the
            // length sent is 60000 / 120 = 500 ms in that example.
            sendPlaybackUpdate(tick + 1, (long) (60000 / clicksPerMinute));
            writeTick(bar, tick, tickFrames);
            tick++;
        }
        synchronized (this) {
            track.release();
            track = null;
            latencyHelper.release();
        }
    }

    /**
     * Writes one tick: the click at its start and the subdivision clicks, each followed by
     * silence up to the next one.
     */
    private void writeTick(Bar bar, int tick, double tickFrames) {
        Beat mainBeat = beatStartingAt(new ArrayList<>(bar.getMainBeats()), tick);
        ArrayList<Beat> subdivisions = new ArrayList<>(bar.getSubdivisions());
        int slots = 0;
        for (Beat beat : subdivisions) {
            slots += beat.getLength();
        }
        // Each boundary is measured from this start, not from the previous segment, so rounding
        // inside a tick never accumulates.
        long tickStart = framesWritten;
        if (slots == 0) {
            writeMainBeat(mainBeat, (int) Math.round(tickFrames));
            return;
        }
        // The subdivision pattern fills each tick; its first click gives way to a main beat.
        int slot = 0;
        for (Beat subdivision : subdivisions) {
            boolean onMainBeat = slot == 0 && mainBeat != null;
            slot += subdivision.getLength();
            // Frames from the current position to this subdivision's rounded end. With 24000 tick
            // frames and lengths 1, 1, 1 (slots 3), the ends fall at 8000, 16000 and 24000, so
            // each segment is 8000 frames.
            int frames = (int) (tickStart + Math.round(tickFrames * slot / slots) - framesWritten);
            if (onMainBeat) {
                writeMainBeat(mainBeat, frames);
            } else if (subdivision.isRest()) {
                writeSilence(frames);
            } else {
                writeClick(samplesFor(Preferences.INSTANCE.getSubdivisionPitch()),
                        Preferences.INSTANCE.getSubdivisionVolume(), frames);
            }
        }
    }

    private void writeMainBeat(Beat beat, int frames) {
        if (beat == null || beat.isRest()) {
            writeSilence(frames);
        } else if (beat.hasAccent()) {
            writeClick(samplesFor(Preferences.INSTANCE.getAccentPitch()),
                    Preferences.INSTANCE.getAccentVolume(), frames);
        } else {
            writeClick(samplesFor(Preferences.INSTANCE.getMainBeatPitch()),
                    Preferences.INSTANCE.getMainBeatVolume(), frames);
        }
    }

    /**
     * @return the main beat whose first tick is the given one, or null inside a longer beat
     */
    private static Beat beatStartingAt(ArrayList<Beat> beats, int tick) {
        // Lengths 2, 1, 2 start at ticks 0, 2 and 3, so ticks 1 and 4 return null, as does any
        // tick at or past the bar's total length.
        int position = 0;
        for (Beat beat : beats) {
            if (position == tick) {
                return beat;
            }
            position += beat.getLength();
        }
        return null;
    }

    /**
     * The pack's three samples are high (tick.wav), middle (tack.wav) and low (tock.wav).
     */
    private short[] samplesFor(String pitch) {
        switch (pitch) {
            case "PITCH_HIGH":
                return sound.getAccentSamples();
            case "PITCH_MIDDLE":
                return sound.getDownbeatSamples();
            default:
                return sound.getTickSamples();
        }
    }

    /**
     * Writes the sample at the given volume (0..100, times the player volume), cut off where the
     * next click starts, then silence for the rest of the frames.
     */
    private void writeClick(short[] samples, int individualVolume, int frames) {
        int count = Math.min(samples.length, frames);
        // Player volume 1.0 with an individual volume of 50 gives gain 0.5, halving every sample.
        float gain = volume * individualVolume / 100f;
        byte[] bytes = bytes(count);
        for (int i = 0; i < count; i++) {
            int value = (int) (samples[i] * gain);
            // Low byte first, then the high byte from the shift.
            bytes[2 * i] = (byte) value;
            bytes[2 * i + 1] = (byte) (value >> 8);
        }
        write(bytes, count);
        writeSilence(frames - count);
    }

    private void writeSilence(int frames) {
        // Read once, so a concurrent setSilence cannot swap arrays mid-gap. The array must be
        // non-empty, because each pass advances by at most its length.
        short[] silentSamples = silence;
        while (playing && frames > 0) {
            int count = Math.min(frames, silentSamples.length);
            byte[] bytes = bytes(count);
            for (int i = 0; i < count; i++) {
                bytes[2 * i] = (byte) silentSamples[i];
                bytes[2 * i + 1] = (byte) (silentSamples[i] >> 8);
            }
            write(bytes, count);
            frames -= count;
        }
    }

    private byte[] bytes(int frames) {
        // Two bytes per frame. The buffer only grows and may be longer than asked for, so callers
        // pass the frame count on to write.
        if (buffer.length < frames * 2) {
            buffer = new byte[frames * 2];
        }
        return buffer;
    }

    private void write(byte[] bytes, int frames) {
        // In stream mode track.write blocks until the data fits, which paces the whole loop to
        // real time.
        if (playing && frames > 0) {
            track.write(bytes, 0, frames * 2);
            framesWritten += frames;
        }
    }

    /**
     * Tells the beat visualiser which main click (1-based) starts now, at the moment it is heard.
     */
    private void sendPlaybackUpdate(int mainClick, long mainBeatLengthMs) {
        // This tick's start in milliseconds, such as 96000 frames at 48000 Hz giving 2000 ms, is
        // handed to the latency helper. Its result becomes the post delay, clamped at 0.
        long delay = latencyHelper.compensateTime(framesWritten * 1000 / Sound.getSampleRate());
        final Intent intent = new Intent("com.example.sevenmetronome.action.AUDIO_PLAYBACK_UPDATES")
                .putExtra("com.example.sevenmetronome.CURRENT_MAIN_CLICK", mainClick)
                .putExtra("com.example.sevenmetronome.MAIN_BEAT_LENGTH_IN_MS", mainBeatLengthMs);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(App.Companion.getAppContext()).sendBroadcast(intent);
            }
        }, Math.max(0, delay));
    }
}
