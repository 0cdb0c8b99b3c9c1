/*
 * Hosts the surface that a BeatDrawThread draws on, and drives that thread from the surface
 * callbacks. surfaceCreated marks the thread as running, first replacing it if it was already
 * started. The next surfaceChanged passes the size and starts it, and surfaceDestroyed clears the
 * running flag. Creation and destruction also update the App's surface-active flag.
 */
package ch.belleren.sevenmetronome.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import ch.belleren.sevenmetronome.controller.BeatDrawThread;
import ch.belleren.sevenmetronome.model.App;

public class BeatDrawPanel extends SurfaceView implements SurfaceHolder.Callback {
	
	private BeatDrawThread drawThread;
	private int surfaceState;
	
	public BeatDrawPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public BeatDrawPanel(Context context) {
		super(context);
	}
	
	/**
	 * Only this constructor registers the holder callback, sets the RGBA_8888 format and creates
	 * the thread; it is the constructor Android uses when inflating the view from XML.
	 */
	public BeatDrawPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		getHolder().setFormat(PixelFormat.RGBA_8888);
            
		surfaceState = SurfaceState.CREATED;
		drawThread = new BeatDrawThread(getHolder(), this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The size is handed over before start, so the thread has its dimensions before its loop
		// begins; later calls, such as on a resize, only update the size.
		if (surfaceState == SurfaceState.SURFACE_CREATED_FIRST) {
			drawThread.setSurfaceSize(width, height);
			drawThread.start();
			surfaceState = SurfaceState.RUNNING;
		}
		else
			drawThread.setSurfaceSize(width, height);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Pauses based on the window's visibility, not on the focus flag passed in.
		if (getWindowVisibility() == View.VISIBLE) {
			drawThread.paused = false;
		}
		else {
			drawThread.paused = true;
		}
	}	
	
	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		if (drawThread.getState() == Thread.State.NEW) {
			drawThread.setRunning(true);
		}
		else {
			// a started thread cannot be started again, so a fresh one is created; the old one
			// ends its loop on its own
			drawThread = new BeatDrawThread(getHolder(), this);
			drawThread.setRunning(true);
		}
			
		App.setSurfaceActive(true);
		surfaceState = SurfaceState.SURFACE_CREATED_FIRST;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		drawThread.setRunning(false);
		App.setSurfaceActive(false);
		surfaceState = SurfaceState.DESTROYED;
	}
	
	
	/**
	 * Only SURFACE_CREATED_FIRST is compared anywhere; it makes surfaceChanged start the thread
	 * once after each surfaceCreated.
	 */
	private static class SurfaceState {		
		public static final int CREATED = -1;
		public static final int SURFACE_CREATED_FIRST = 1;
		public static final int RUNNING = 0;
		public static final int DESTROYED = -1;
	}

}
