/*
 * Shows the beat visualisation on a SurfaceView whose drawing runs on a separate
 * BeatVisualiserThread, paced by display vsync. surfaceCreated starts the thread, waits until it
 * is ready, queues an initialize request and starts the Choreographer frame loop. Each doFrame
 * re-posts itself and forwards the frame time through the thread's RenderHandler, and
 * surfaceChanged forwards the new size. surfaceDestroyed stops the loop, queues a quit and joins
 * the thread. The app-wide running flag and keep-screen-on follow the surface's lifetime.
 */
package ch.belleren.sevenmetronome.draw;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Choreographer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ch.belleren.sevenmetronome.utils.App;

public final class BeatDrawPanel extends SurfaceView implements SurfaceHolder.Callback,
        Choreographer.FrameCallback {

    @Nullable private BeatVisualiserThread renderThread;

    public BeatDrawPanel (Context context) {
        super(context);
    }

    public BeatDrawPanel(@NonNull Context context, @NonNull AttributeSet attributeSet) {
        super(context, attributeSet);
        // Registers this view for the surface callbacks that start and stop the render thread.
        getHolder().addCallback(this);
    }

    public BeatDrawPanel(@NonNull Context context, @NonNull AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        assert renderThread != null;
        RenderHandler handler = renderThread.getRenderHandler();
        // A posted frame callback fires only once, so re-posting here keeps one call per display
        // frame; once the handler is null no new callback is posted and the loop ends.
        if (handler != null) {
            // Post callback before processing message
            Choreographer.getInstance().postFrameCallback(this);
            handler.requestFrame(frameTimeNanos);
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int format, int width, int height) {
        assert renderThread != null;
        RenderHandler handler = renderThread.getRenderHandler();
        if (handler != null) {
            handler.requestResize(format, width, height);
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {
        // The display's frame interval is passed to the render thread, which uses it to pace its
        // frames.
        long nanosPerFrame = DisplayFrameTimer.INSTANCE.getFrameIntervalNanos(getContext());
        renderThread = new BeatVisualiserThread(getHolder(), nanosPerFrame);

        assert renderThread != null;
        renderThread.setName("BeatDraw RenderThread");
        renderThread.start();

        // Blocks until the render thread is ready, so that getRenderHandler below can return its
        // handler and the initialize request is not dropped.
        renderThread.waitUntilReady();

        RenderHandler handler = renderThread.getRenderHandler();
        if (handler != null) {
            handler.requestRender();
        }

        // The frame loop starts only after the initialize request is queued, so that request
        // reaches the handler's queue ahead of the first frame message.
        Choreographer.getInstance().postFrameCallback(this);

        App.Companion.setRunning(true);
        surfaceHolder.setKeepScreenOn(true);
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {
        // Vsync callbacks stop first, so doFrame posts no more frames to a thread that is about to
        // quit.
        Choreographer.getInstance().removeFrameCallback(this);

        surfaceHolder.setKeepScreenOn(false);

        RenderHandler handler = renderThread.getRenderHandler();
        if (handler != null) {

            handler.requestQuit();

            // The join is retried until it completes, so this method returns only after the render
            // thread has ended.
            boolean retry = true;
            while(retry) {
                try {

                    assert renderThread != null;
                    renderThread.join();
                    retry = false;

                } catch (InterruptedException e) {
                    Log.w("BeatDrawPanel", "Thread join was interrupted");
                }
            }

            // A later surfaceCreated builds a new thread.
            renderThread = null;
            App.Companion.setRunning(false);
        }
    }
}
