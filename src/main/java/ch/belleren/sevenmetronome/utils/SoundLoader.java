package ch.belleren.sevenmetronome.utils;

import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.util.Log;

import app.init.Sound;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * will load metronome sounds async. It notifies the {@link SoundLoadListener} when all samples are loaded.
 */
public final class SoundLoader extends AsyncTask<Integer, Void, ArrayList<short[]>> {

    public static final Companion Companion = new Companion();
    /**
     * Built once at class load: one folder per playback sample rate, which stays fixed for the
     * lifetime of the process.
     */
    private static final String soundDirectory = "sounds" + File.separator + Sound.Companion.getSampleRate() + File.separator;

    private static final String tickFile  = File.separator + "tick.wav",
                                tackFile  = File.separator + "tack.wav",
                                tockFile  = File.separator + "tock.wav";

    private final SoundLoadListener listener;

    /**
     * Filled in mode order: tick, tack, then tock. A sample that fails to read is skipped, so
     * later ones shift down and fewer than three may be delivered.
     */
    private final ArrayList<short[]> samples;


    public SoundLoader(SoundLoadListener listener) {
        super();
        this.listener = listener;
        this.samples = new ArrayList<>();
    }

    /**
     * Loads an {@link AssetFileDescriptor} of the "tick" (mode 0), "tack" (mode 1) or "tock" (mode 2) sample
     * of the given sound-pack.
     *
     * @param mode        : 0 for "tick", 1 for "tack" or 2 for "tock"
     * @param soundPackId : sound pack id which was chosen by the user in the app settings
     * @return the file descriptor of the sample, or null in case the mode is unknown
     * @throws IOException if the sample file cannot be opened
     */
    private AssetFileDescriptor openSampleFile(int mode, int soundPackId) throws IOException {
        // An out-of-range mode is only logged; it falls through the switch to the null return.
        if (mode < 0 || mode >= 3)
            Log.e("SoundLoader", "no sound sample matching the identifier: " + mode);

        String soundName;
        soundName = Companion.getSoundName(soundPackId);
        switch (mode) {
            case 0:
                return App.Companion.getAppContext().getAssets().openFd(soundDirectory + soundName + tickFile);
            case 1:
                return App.Companion.getAppContext().getAssets().openFd(soundDirectory + soundName + tackFile);
            case 2:
                return App.Companion.getAppContext().getAssets().openFd(soundDirectory + soundName + tockFile);
        }

        return null;
    }

    /**
     * reads in sound sample files from assets folder, convert them to array of short, and
     * append them to the instance array list object {@link #samples}
     *
     * @param soundPackId : sound pack id which was chosen by the user in the app settings
     */
    private void loadSamples(int soundPackId) throws IOException {
        int i;
        // Exactly three samples, matching modes 0 to 2.
        for (i = 0; i < 3; i++) {
            AssetFileDescriptor fileDescriptor = openSampleFile(i, soundPackId);

            // Sized from the whole file including the 44-byte header, so the last 22 slots stay
            // zero, e.g. 8044 bytes give 4022 shorts with 4000 filled.
            short[] sampleBuffer = new short[(int) (fileDescriptor.getLength() / 2)];

            // set up a buffered reader for the input
            InputStream inputStream = new BufferedInputStream(fileDescriptor.createInputStream());

            try {
                try {
                    // Assumes a 44-byte header followed by 16-bit little-endian PCM.
                    int index = 0;
                    // size of the wav header, which is 44 bytes
                    long headerSize = 44;

                    // skip the wav header, as we don't need it
                    inputStream.skip(headerSize);

                    int low;
                    while ((low = inputStream.read()) != -1) {
                        // low holds the low byte (0–255) from read(). A file with an odd
                        // trailing byte raises EOFException, which the inner catch logs and then
                        // drops this sample.
                        int high, combine;

                        // if we fail to read the high byte
                        if ((high = inputStream.read()) == -1)
                            throw new EOFException("Found EOF half way through short.");

                        // put both bytes together (little endian)
                        combine = (low & 0xFF) | (high << 8);

                        // The low byte is masked and the high byte is shifted; the short cast
                        // keeps the sign, e.g. low 0x34 and high 0xFF give 0xFF34 = -204.
                        sampleBuffer[index] = (short) combine;
                        index++;
                    }

                    samples.add(sampleBuffer);
                } catch (IOException ex) {
                    // Read errors only skip this sample; the loop continues with the next file.
                    Log.e("SoundLoader", "could not close input stream");
                    ex.printStackTrace();
                }
            } finally {
                // An IOException from close() propagates to doInBackground and stops the remaining
                // samples.
                inputStream.close();
            }

        }
    }


    @Override
    protected ArrayList<short[]> doInBackground(Integer... soundPackId) {
        try {
            // Only the first argument is used, so execute() must be given at least one pack id.
            loadSamples(soundPackId[0]);
        } catch (IOException ex) {
            Log.e("SoundLoader", "error loading sounds");
            ex.printStackTrace();
        }
        // May be partial or empty after an error, but is never null.
        return samples;
    }


    @Override
    protected void onPostExecute(ArrayList<short[]> result) {
        // AsyncTask runs this on the main thread, so the listener is called there.
        listener.onSamplesLoaded(result);
    }


    /**
     * is a default companion-object like class. It can be called without having to instantiate {@link SoundLoader}.
     */
    public static final class Companion {

        private Companion() {
        }

        /**
         * get sound-pack directory by id
         *
         * @param packId : id of the target sound-pack
         * @return directory name of the target sound-pack
         */
        private String getSoundName(int packId) {
            String soundName;
            switch (packId) {
                case 0:
                    soundName = "clave";
                    break;
                case 1:
                    soundName = "cowbell";
                    break;
                case 2:
                    soundName = "wood_block";
                    break;
                case 3:
                    soundName = "game";
                    break;
                case 4:
                    soundName = "electric";
                    break;
                case 5:
                    soundName = "urei";
                    break;
                default:
                    // Unknown ids fall back to the same pack as id 0.
                    soundName = "clave";
            }

            return soundName;
        }
    }

    public interface SoundLoadListener {

        /**
         * gets called when all metronome sound samples got loaded
         * @param result : the loaded samples
         */
        void onSamplesLoaded(ArrayList<short[]> result);
    }
}
