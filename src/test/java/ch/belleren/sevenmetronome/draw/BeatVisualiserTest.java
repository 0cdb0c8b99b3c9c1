/*
 * Drives BeatVisualiserThread as its panel does and reads the pixels it draws. A hand-made
 * SurfaceHolder hands out a canvas on a 300 by 300 bitmap and releases a semaphore on every post,
 * so each requested frame can be awaited. Native graphics mode makes Robolectric draw real pixels
 * into that bitmap. The test waits for the thread to be ready, asks for a render and a resize,
 * draws two frames at chosen times, then quits and joins the thread.
 */
package ch.belleren.sevenmetronome.draw;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import ch.belleren.sevenmetronome.R;

/** The render thread as BeatDrawPanel drives it, drawing into a bitmap-backed surface. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeatVisualiserTest {

    private final Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
    /**
     * Starts with zero permits and gains one per posted frame, so each tryAcquire waits for
     * exactly one frame.
     */
    private final Semaphore posted = new Semaphore(0);

    private final SurfaceHolder holder = new SurfaceHolder() {
        @Override public Canvas lockCanvas() { return new Canvas(bitmap); }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { posted.release(); }
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, 300, 300); }
        @Override public Surface getSurface() { return null; }
    };

    private void frame(RenderHandler handler, long nanos) throws InterruptedException {
        handler.requestFrame(nanos);
        // Fails if no frame is posted within 10 s, rather than blocking forever on a stalled
        // render thread.
        assertEquals(true, posted.tryAcquire(10, TimeUnit.SECONDS));
    }

    @Test
    public void threadInitialisesAndDrawsTheCurrentBeatOfTheBar() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        int red = ContextCompat.getColor(context, R.color.red);
        int grey = ContextCompat.getColor(context, R.color.grey);
        BeatVisualiserThread thread = new BeatVisualiserThread(holder, 1_000_000_000L);
        thread.start();
        thread.waitUntilReady();
        RenderHandler handler = thread.getRenderHandler();
        handler.requestRender();
        handler.requestResize(0, 300, 300);

        long start = System.nanoTime();
        frame(handler, start); // the 4/4 bar at 100 bpm: beat 1 is the top segment of the ring
        // (150, 75) is 75 px above the centre of the 300 px canvas and (225, 150) is 75 px to its
        // right: the top and right of the ring.
        assertEquals(red, bitmap.getPixel(150, 75));
        assertEquals(grey, bitmap.getPixel(225, 150));
        // At 100 bpm a beat lasts 600 ms, so 700 ms falls inside beat 2, 100 ms after it starts.
        frame(handler, start + 700_000_000L); // one 600 ms beat later, beat 2 on the right
        assertEquals(grey, bitmap.getPixel(150, 75));
        assertEquals(red, bitmap.getPixel(225, 150));

        handler.requestQuit();
        // The join is bounded so a thread that ignores the quit request fails the check instead of
        // hanging the test.
        thread.join(10_000);
        assertEquals(false, thread.isAlive());
    }
}
