package ch.belleren.sevenmetronome.draw;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public final class RenderHandler extends Handler {

    @NonNull
    private final WeakReference<BeatVisualiserThread> renderThreadRef;

    public RenderHandler(@NonNull BeatVisualiserThread renderThread) {
        // super() binds this handler to the Looper of the constructing thread, so every message is
        // handled on that thread.
        super();
        // The weak reference lets the render thread be collected. Messages that arrive after that
        // are logged and dropped.
        renderThreadRef = new WeakReference<BeatVisualiserThread>(renderThread);
    }

    /**
     * Ask the RenderThread to quit safely.
     */
    public final void requestQuit() {
        // Codes 0, 1, 2 and 5 must match the cases in handleMessage, and any other code throws
        // there.
        sendMessage(obtainMessage(5));
    }
    /**
     * Ask thread to resize the view.
     */
    public final void requestResize(int format, int width, int height) {
        sendMessage(obtainMessage(1, width, height));
    }

    /**
     * Ask the RenderThread to render a new frame.
     */
    public final void requestFrame(long nanoseconds) {
        // Message arguments are ints, so the 64-bit timestamp travels as a high half and a low
        // half.
        sendMessage(obtainMessage(2, (int) (nanoseconds >> 32), (int) nanoseconds));
    }
    /**
     * Ask the RenderThread to initialize rendering.
     */
    public final void requestRender() {
        sendMessage(obtainMessage(0));
    }


    /**
     * Handler function for render thread
     */
    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        BeatVisualiserThread renderThread = renderThreadRef.get();
        if (renderThread == null) {
            Log.w("RenderHandler", "RenderHandler.handleMessage: weak ref is null");
            return;
        }

        switch (what) {
            case 2: // new frame, timestamp split into two ints
                // The low half is masked so its sign bit does not spread. A low int of -1 becomes
                // 0xffffffff, not all ones across 64 bits.
                long timeStampNanos = (long) msg.arg1 << 32 |
                        (long) msg.arg2 & 0xffffffffL;
                renderThread.onFrame(timeStampNanos);
                break;
            case 0: // surface created
                renderThread.initialize();
                break;
            case 1: // surface changed
                renderThread.setSize(msg.arg1, msg.arg2);
                break;
            case 5: // quit
                renderThread.quitLooper();
                break;
            default:
                throw new RuntimeException("unknown message " + what);
        }
    }
}
