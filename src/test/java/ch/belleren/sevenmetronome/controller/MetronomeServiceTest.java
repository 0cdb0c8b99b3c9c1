/*
 * Plays the metronome through a Robolectric-built MetronomeService, started by the same toggle
 * intent the app sends, and checks the bytes ShadowAudioTrack reports as written against the sound
 * packs' WAV assets. Setup unmutes audio, selects pack id 1 and sets the current bar to a name and
 * 120 bpm, so one beat lasts half a second. A listener copies the written bytes into a capped
 * buffer and counts them all. record polls that buffer while idling the main looper, and
 * recordFrom restarts collection mid-stream while keeping the stream offset, so bar boundaries can
 * still be located. Tear-down stops playback, destroys the service and unregisters the listener.
 */
package ch.belleren.sevenmetronome.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.audio.latency.SoundPlayer;
import app.init.Sound;
import ch.belleren.sevenmetronome.R;
import ch.belleren.sevenmetronome.data.Preferences;
import ch.belleren.sevenmetronome.data.bar.Bar;
import ch.belleren.sevenmetronome.utils.App;

/** Playback through MetronomeService, started the way the app starts it, reading the PCM it writes. */
@RunWith(RobolectricTestRunner.class)
public class MetronomeServiceTest {

    /** Keeps the first bytes written after {@link #recordFrom}, at stream offset {@link #recordStart}. */
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    /**
     * Total bytes reported since setup, including those past the buffer cap.
     */
    private long written;
    private long recordStart;
    /**
     * Guarded by pcm's lock because record and recordFrom read the buffer and counter from the
     * test thread while the writes come from the player.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
        synchronized (pcm) {
            // The 2,000,000-byte cap bounds memory on long runs; later bytes are counted but not
            // kept.
            if (pcm.size() < 2_000_000) {
                pcm.write(data, 0, data.length);
            }
            written += data.length;
        }
    };
    private ServiceController<MetronomeService> controller;
    private int beatBytes;

    @Before
    public void setUp() {
        ShadowAudioTrack.addAudioDataListener(listener);
        Preferences.INSTANCE.putBoolean("AUDIO_MUTED", false);
        Preferences.INSTANCE.putInt("SOUND_PACK_ID", 1);
        Bar bar = App.Companion.getCurrentBar();
        bar.setName("Groove");
        bar.getTempo().setBpm(120f);
        // One beat at 120 bpm is 60 / 120 = 0.5 s, so half the sample rate in samples times two
        // bytes per sample. For example, at 48000 Hz that is 24000 × 2 = 48000 bytes.
        beatBytes = Sound.getSampleRate() / 2 * 2;
        controller = Robolectric.buildService(MetronomeService.class).create();
    }

    @After
    public void tearDown() {
        // Playback is stopped through its normal toggle path before the service is destroyed.
        if (MetronomeService.companion.isPlaying()) {
            toggle();
        }
        controller.destroy();
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    private void toggle() {
        controller.withIntent(new Intent("ch.belleren.sevenmetronome.action.TOGGLE_PLAYBACK")).startCommand(0, 1);
        // Runs the main-thread work the command posted before the caller checks state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private byte[] toggleAndRecord(int bytes) throws InterruptedException {
        toggle();
        return record(bytes);
    }

    private void recordFrom() {
        synchronized (pcm) {
            // Clearing the buffer and keeping the current total together, under the lock, ties the
            // first kept byte to stream offset recordStart.
            pcm.reset();
            recordStart = written;
        }
    }

    private byte[] record(int bytes) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (pcm) {
                // Returns as soon as at least the requested bytes are held, possibly more; after
                // 20 s of real time it fails the test.
                if (pcm.size() >= bytes) {
                    return pcm.toByteArray();
                }
            }
            Thread.sleep(5);
        }
        throw new AssertionError("no PCM written");
    }

    private static byte[] sampleData(String pack, String file) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets()
                .open("sounds/" + Sound.getSampleRate() + "/" + pack + "/" + file)) {
            byte[] wav = in.readAllBytes();
            // Drops the canonical 44-byte RIFF/WAVE header so the raw samples can be compared with
            // the stream.
            return Arrays.copyOfRange(wav, 44, wav.length);
        }
    }

    /**
     * True when every byte in the half-open range from..to is zero.
     */
    private static boolean silent(byte[] data, int from, int to) {
        for (int i = from; i < to; i++) {
            if (data[i] != 0) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void toggleClicksTheBarInTempoInTheForegroundAndAgainStops() throws Exception {
        // Five beats cover a whole 4/4 bar plus the next bar's first beat, so the accent sample
        // must appear at offset 0 and again at 4 beats.
        byte[] data = toggleAndRecord(5 * beatBytes);
        assertTrue(MetronomeService.companion.isPlaying());

        byte[] accent = sampleData("cowbell", "tick.wav");
        assertArrayEquals(accent, Arrays.copyOfRange(data, 0, accent.length));
        assertArrayEquals(accent, Arrays.copyOfRange(data, 4 * beatBytes, 4 * beatBytes + accent.length));
        int clickBytes = sampleData("cowbell", "tack.wav").length;
        // For beats 1 to 3: the 400 bytes before the beat are silent, sound starts within its
        // first 8 bytes, and everything after a click's length is silent until the next beat.
        for (int beat = 1; beat < 4; beat++) {
            int start = beat * beatBytes;
            assertTrue(silent(data, start - 400, start));
            assertFalse(silent(data, start, start + 8));
            assertTrue(silent(data, start + clickBytes, start + beatBytes));
        }

        MetronomeService service = controller.get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        Context context = RuntimeEnvironment.getApplication();
        // Inflating the notification's RemoteViews into a throwaway parent lets the test read the
        // bar name and tempo as shown.
        View content = notification.contentView.apply(context, new FrameLayout(context));
        assertEquals("Groove", ((TextView) content.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("120 BPM", ((TextView) content.findViewById(R.id.notification_subtitle)).getText().toString());

        toggle();
        assertFalse(MetronomeService.companion.isPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void mutedPlaybackWritesSilence() throws Exception {
        // Muted playback still runs and writes, but only zeros.
        Preferences.INSTANCE.putBoolean("AUDIO_MUTED", true);
        byte[] data = toggleAndRecord(3 * beatBytes);
        assertTrue(MetronomeService.companion.isPlaying());
        assertTrue(silent(data, 0, data.length));
    }

    /** The framework hands a headset key to the session callback as a media-button intent. */
    private void mediaButton(int keyCode) {
        // Gets the framework MediaSession.Callback held in the compat session's mCallbackFwk
        // field, so the key passes through the same media-button handling a headset press would;
        // true means it was handled.
        MediaSessionController session = ReflectionHelpers.getField(controller.get(), "session");
        MediaSession.Callback framework = ReflectionHelpers.getField(session, "mCallbackFwk");
        assertTrue(framework.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mediaButtonPlayKeepsPlayingAndPauseStops() throws Exception {
        toggleAndRecord(beatBytes);
        SoundPlayer player = ReflectionHelpers.getField(controller.get(), "metronome");
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
        // Play while already playing keeps the same player instance running, and pause stops it.
        assertSame(player, ReflectionHelpers.getField(controller.get(), "metronome"));
        assertTrue(player.isPlaying());
        mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(MetronomeService.companion.isPlaying());
    }

    /** Runs the main looper until done, for at most 20 s. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Until the player is ready, as right after the service starts. */
    private void awaitPlayerReady() throws InterruptedException {
        SoundPlayer player = ReflectionHelpers.getField(controller.get(), "metronome");
        // The player's state is compared by its string form.
        waitUntil(() -> "Ready".equals(ReflectionHelpers.getField(player, "state").toString()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void secondToggleBeforeThePlayerIsReadyCancelsThePlay() throws Exception {
        awaitPlayerReady();
        toggle();
        toggle(); // stopping releases the player: the next play waits for a new one
        Intent toggle = new Intent("ch.belleren.sevenmetronome.action.TOGGLE_PLAYBACK");
        // Both commands go straight to onStartCommand with start ids 1 and 2, with no idling
        // between, so both arrive before the new player is ready. Once it is ready, the second has
        // cancelled the first.
        controller.get().onStartCommand(toggle, 0, 1);
        controller.get().onStartCommand(toggle, 0, 2); // a double tap, before the new player is ready
        awaitPlayerReady();
        assertFalse(MetronomeService.companion.isPlaying());
    }

    @Test
    public void deniedAudioFocusStartsNothing() throws Exception {
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        // Makes the next focus request fail; the toggle must then neither play nor post a
        // foreground notification.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        awaitPlayerReady();
        toggle();
        assertFalse(MetronomeService.companion.isPlaying());
        assertNull(shadowOf(controller.get()).getLastForegroundNotification());
    }

    @Test
    public void soundPackChangeIsHeardWhilePlaying() throws Exception {
        toggleAndRecord(beatBytes);
        SoundPlayer player = ReflectionHelpers.getField(controller.get(), "metronome");
        Object engine = ReflectionHelpers.getField(player, "audioPlayer");
        Sound cowbell = ReflectionHelpers.getField(engine, "sound");
        // The pack id is changed first and the broadcast then makes the player reload, which is
        // awaited by the sound object's identity.
        Preferences.INSTANCE.putInt("SOUND_PACK_ID", 0);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("com.example.sevenmetronome.action.SOUND_PACK_CHANGED"));
        waitUntil(() -> ReflectionHelpers.getField(engine, "sound") != cowbell);
        recordFrom();
        byte[] data = record(9 * beatBytes);
        assertTrue(player.isPlaying());
        int barBytes = 4 * beatBytes;
        // The bytes still to go to the next bar boundary in the recording, plus one more bar, so
        // the check lands a full bar after the switch. Bars are counted from stream offset 0,
        // where the first accent was seen. Example: if beatBytes is 48000, a bar is 192000 bytes.
        // With recordStart 250000, 250000 % 192000 = 58000, and 192000 − 58000 + 192000 = 326000.
        // A recordStart exactly on a boundary gives 0 from the outer modulo, then one bar.
        int barStart = (int) ((barBytes - recordStart % barBytes) % barBytes) + barBytes;
        byte[] clave = sampleData("clave", "tick.wav");
        assertArrayEquals(clave, Arrays.copyOfRange(data, barStart, barStart + clave.length));
    }
}
