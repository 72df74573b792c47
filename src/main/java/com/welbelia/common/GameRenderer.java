/*
 * Drives a game loop from the GLSurfaceView render callbacks. onSurfaceCreated builds an ES1 or
 * ES2 helper, loads and resets the game unless resuming, then starts play. onSurfaceChanged fits
 * the view rectangle to the game's intended aspect. onDrawFrame applies a pending orientation,
 * drains queued events, settles pause and resume requests and advances the game by the elapsed
 * seconds. Other threads reach the render thread only through two concurrent queues, atomic flags,
 * a volatile orientation flag and the ad intent, and the frame update and pause/resume share a
 * lock on this renderer.
 */
package com.welbelia.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceControl;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer
{
	private final String LOG_TAG = "GSGameRenderer";
	/**
	 * Events queued from any thread and raised in the game on the next initialized frame, in
	 * arrival order.
	 */
	private final Queue<EventItem> _luaEventList = new ConcurrentLinkedQueue<EventItem>();
	/**
	 * Work from other threads, run on the render thread after the queued events.
	 */
	private final Queue<Runnable> _javaEventList = new ConcurrentLinkedQueue<Runnable>();
	private RenderHelper _renderHelper = null;
	/**
	 * When true, onSurfaceCreated skips loading and resetting and only restarts play; nothing in
	 * this class sets it.
	 */
	public boolean isResuming = false;
	protected GLSurfaceView _glView;
	protected long _S;

	/**
	 * Thread of the first onDrawFrame call, compared against in threadSafeRaiseEvent.
	 */
	private Thread _renderThread;

	public GameRenderer(long S, GLSurfaceView glView)
	{
		_glView = glView;
		_S = S;
	}

	private final DeltaTime _frameDeltaTime = new DeltaTime();
	private final DeltaTime _presentDeltaTime = new DeltaTime();
	protected boolean _logFramerate = false;
	/**
	 * Frames per framerate log line: 300 frames summing to 5.0 s log 60 fps.
	 */
	private final int _logFrameratePeriod = 300;
	private int _logFramerate_NumFrames = 0;
	private float _logFramerate_Time = 0;

	/**
	 * Protected so a subclass can send the periodic rate elsewhere.
	 */
	protected void logFramerate(float fps)
	{
		Log.v("Renderer", "onDrawFrame: " +  fps + "fps");
	}

	@Override
	public void onDrawFrame(GL10 gl) 
	{
		// Raise the render thread priority once, on the first frame
		if (_renderThread == null)
		{
			_renderThread = Thread.currentThread();
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
		}
		
		// The timer value is divided as milliseconds, so 16 becomes 0.016 s.
		float deltaTime = _frameDeltaTime.update() / 1000.0f;
		if (_logFramerate)
		{
			_logFramerate_NumFrames++;
			_logFramerate_Time += deltaTime;
			if (_logFramerate_NumFrames == _logFrameratePeriod)
			{
				final float fps = _logFramerate_NumFrames / _logFramerate_Time;
				logFramerate(fps);
				_logFramerate_NumFrames = 0;
				_logFramerate_Time = 0;
			}
		}
		// Until onSurfaceCreated sets hasInitialized, a frame only updates the timers.
		if (GameState.hasInitialized) {
			try {

				if (_requestChangeOrientation) {
					// Cleared before applying, so a request set during the call survives for the
					// next frame.
					_requestChangeOrientation = false;
					GameState.gameOrientation = GameState.SetDeviceOrientation(_S, _newOrientation, 1);
				}

				// Events offered while draining are also raised in this frame, before the update
				// sees the state.
				while (!_luaEventList.isEmpty()) {
					EventItem event = _luaEventList.poll();
					GameState.RaiseExternalEvent(_S, event.event_, event.userInfo_, event.argCount_);
				}
				while (!_javaEventList.isEmpty()) {
					_javaEventList.poll().run();
				}
				GSHttpRequest.processHttpResult();
				// Settles pause/resume requests here, since isPlaying decides below whether the
				// game advances.
				updatePlayingState();
				// Same lock as updatePlayingState, so a pause from another thread waits for a
				// running update to finish.
				synchronized (this) {
					if (GameState.isPlaying.get()) {
						GameState.playedFirstFrame = true;
						GameState.Update(_S, deltaTime);
					}
				}




				if (_adIntent!=null) {
					GSPlayerActivity.Instance.startActivity(_adIntent);

					// Cleared after launching so each stored intent starts only once.
					_adIntent = null;
				}



			} catch (Exception e) { Log.e(LOG_TAG, "Error handling frame: " + e.toString()); }
		}
		_presentDeltaTime.update();
	}

	/**
	 * One queued event, held until the render thread raises it.
	 */
	private class EventItem
	{
		public String event_;
		public String[] userInfo_;
		public int argCount_;

		EventItem(String event, String[] userInfo, int argCount)
		{
			event_ = event;
			userInfo_ = userInfo;
			argCount_ = argCount;

		}
	}

	private String _project;


	/**
	 * Optional callback run after every Play in onSurfaceCreated, resumes included.
	 */
	public Runnable trackPlayGame=null;


	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		// On API 30 and later, asks for 60 fps on this surface.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R) {
			SurfaceControl surfaceControl = _glView.getSurfaceControl();
			SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
			transaction.setFrameRate(surfaceControl, 60f, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT);
			transaction.apply();
		}



		try {
			// Full surface by default; narrowed below only when an intended size exists and aspect
			// is kept.
			GameState.viewX = GameState.viewY = 0;
			GameState.SetScreenSize(_S, width, height);
			GameState.viewWidth = width;
			GameState.viewHeight = height;
			float screen_ratio = (float)width/height;

			int[] size = GameState.GetIntendedDisplaySize(_S);
			if (size != null) {

				// The intended size's longer side follows the surface's longer side: intended
				// 480x800 on a 1920x1080 surface gives a game size of 800x480.
				if (width > height) {
					GameState.gameWidth = Math.max(size[0], size[1]);
					GameState.gameHeight = Math.min(size[0], size[1]);
				} else {
					GameState.gameWidth = Math.min(size[0], size[1]);
					GameState.gameHeight = Math.max(size[0], size[1]);
				}

				if (GameState.maintainAspect()) {
					float intended = (float) GameState.gameWidth / GameState.gameHeight;
					// XOR with shouldCropGameView swaps letterboxing for cropping. For a 1080x1920
					// surface and intended 0.6, ratio 0.5625 is smaller, so without cropping the
					// width fits: height 1800, viewY 60.
					if (screen_ratio < intended ^ GameState.shouldCropGameView) {
						int scaled_height = (int) (width / intended);
						GameState.viewX = 0;
						GameState.viewY = (height - scaled_height) / 2;
						GameState.viewWidth = width;
						GameState.viewHeight = scaled_height;
					} else {
						// With cropping in the same case, width 1152 and viewX -36, so the view
						// spills past both sides.
						int scaled_width = (int) (height * intended);
						GameState.viewX = (width - scaled_width) / 2;
						GameState.viewY = 0;
						GameState.viewWidth = scaled_width;
						GameState.viewHeight = height;
					}
				}
			}

			// The helper gets the whole surface size, not the view rectangle.
			_renderHelper.onSurfaceChanged(width, height);
		}catch (Exception e) {}
	}


    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
    	try {
		// Created once and kept across surface recreations, so the ES version is fixed at first
		// creation.
		if (_renderHelper == null) {
			if (GameState.shouldUseGlEs2) {
				_renderHelper = new ES2RenderHelper(_S);
			} else {
				_renderHelper = new ES1RenderHelper(_S);
			}
		}

			// Runs on each creation because a new surface brings a new GL context.
			_renderHelper.onSurfaceCreated();

		if (!isResuming) {
			// First start only: loads the project given to setGame, resets, and seeds a portrait
			// game size that onSurfaceChanged reorients.
			GameState.LoadGame(_S, _project);
			GameState.Reset(_S);

			int[] size = GameState.GetIntendedDisplaySize(_S);
			if (size != null) {
				GameState.gameWidth = Math.min(size[0], size[1]);
				GameState.gameHeight = Math.max(size[0], size[1]);
			}
			// From here on, pause and resume requests take effect.
			_isLoaded.set(true);
		}
		// Sets isPlaying directly, so a resume request still pending is ignored as contrary.
		GameState.isPlaying.set(true);
		GameState.hasInitialized = true;
		// Restarts the frame timer so the first delta excludes loading time.
		_frameDeltaTime.update();
		GameState.Play(_S);
			if(trackPlayGame!=null)trackPlayGame.run();

	}catch (Exception e) {Log.e(LOG_TAG, "Error loading game: " + e.toString());}
	}
    
    /**
     * Needs to be called before the first surface creation, where the path is loaded.
     */
    public void setGame(final String path) {
    	_project = path;
    }
    
    /**
     * Logs one pending GL error; glGetError returns a single flag per call.
     */
    static void checkError(final String description) {
    	final int error = GLES10.glGetError();
    	if (error != GLES10.GL_NO_ERROR)
    		Log.e("Renderer", "OpenGL error: " + glErrorToString(error) + " in function: " + description);
    }
    
    private static String glErrorToString(final int error) {
		switch(error) {
			case GL10.GL_NO_ERROR: return "no error";
			case GL10.GL_INVALID_ENUM: return "invalid enum";
			case GL10.GL_INVALID_VALUE: return "invalid value";
			case GL10.GL_INVALID_OPERATION: return "invalid operation";
			case GL10.GL_STACK_OVERFLOW: return "stack overflow";
			case GL10.GL_STACK_UNDERFLOW: return "stack underflow";
			case GL10.GL_OUT_OF_MEMORY: return "out of memory";
			default: return "unknown error (" + error + ")";
		}
    }
    
    /**
     * Creates, binds and returns a texture on the current context, so it runs on the GL thread. If
     * width or height differ from the bitmap, it allocates an empty width x height texture and
     * copies the bitmap into its corner: a 100x60 bitmap in a 128x64 texture.
     */
    public int newTexture(final Bitmap bitmap, final int width, final int height) {
    	// Reports errors left by earlier calls so the later checks point at this method.
    	checkError("Renderer.newTexture(Bitmap)");
    	int[] textures = new int[1];
    	GLES10.glGenTextures (1, textures, 0);
    	int texture = textures[0];

    	GLES10.glBindTexture (GLES10.GL_TEXTURE_2D, texture);
    	checkError("Renderer.newTexture(Bitmap) [glBindTexture]");
		// Called while the new texture is bound, so the helper's GL calls act on it.
		_renderHelper.onNewTexture();

	    if ((bitmap.getHeight() != height) || (bitmap.getWidth() != width))
	    {
	    	// Null data allocates storage without uploading pixels.
	    	GLES10.glTexImage2D(GLES10.GL_TEXTURE_2D, 0, GLUtils.getInternalFormat(bitmap), width, height, 0, GLUtils.getInternalFormat(bitmap), GLUtils.getType(bitmap), null);
	    	checkError("Renderer.newTexture(Bitmap) [glTexImage2D]");
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			ByteBuffer buffer = ByteBuffer.allocate(bitmapWidth * bitmapHeight * 4);
			bitmap.copyPixelsToBuffer(buffer);
			((Buffer) buffer).rewind();

			Bitmap.Config bc = bitmap.getConfig();
			// Alignment has to divide each row's byte length: 2-byte pixels at odd width 31 give
			// 62-byte rows, so 2; other configs choose 4, 2 or 1 by width.
			if (bc == Bitmap.Config.ARGB_8888) {
				GLES10.glPixelStorei(GLES10.GL_UNPACK_ALIGNMENT, 4);
			} else if (bc == Bitmap.Config.ARGB_4444) {
				GLES10.glPixelStorei(GLES10.GL_UNPACK_ALIGNMENT, (bitmapWidth % 2 != 0) ? 2 : 4);
			} else if (bc == Bitmap.Config.RGB_565) {
				GLES10.glPixelStorei(GLES10.GL_UNPACK_ALIGNMENT, (bitmapWidth % 2 != 0) ? 2 : 4);
			} else {
				int align = 1;
				if (bitmapWidth % 4 == 0) align = 4;
				else if (bitmapWidth % 2 == 0) align = 2;
				GLES10.glPixelStorei(GLES10.GL_UNPACK_ALIGNMENT, align);
			}
			GLES10.glTexSubImage2D(GLES10.GL_TEXTURE_2D, 0, 0, 0, bitmapWidth, bitmapHeight, GLUtils.getInternalFormat(bitmap), GLUtils.getType(bitmap), buffer);
			checkError("Renderer.newTexture(Bitmap) [glTexSubImage2D]");
	    }
	    else
	    {
	    	// Same size: the bitmap uploads directly.
	    	GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);
	    }
	    
    	return texture;
    }
    
	private final AtomicBoolean _requestPause = new AtomicBoolean(false);
	private final AtomicBoolean _requestResume = new AtomicBoolean(false);
	/**
	 * Set true after the first load and never cleared; before that, requests are consumed without
	 * effect.
	 */
	private final AtomicBoolean _isLoaded = new AtomicBoolean(false);

	public void requestPause() {
		_requestPause.set(true);
		// Also called each frame, so the request is settled at once on the calling thread, under
		// the frame lock.
		updatePlayingState();
	}
	
	public void requestResume() {
		_requestResume.set(true);
		updatePlayingState();
	}

	/**
	 * Handles at most one request per call, pause first; a pending resume waits for a later call.
	 */
	private void updatePlayingState()
	{
		boolean pause = false;
		boolean resume = false;

		// Ignore requests that are contrary to the current state
		if ((_requestPause.get()) && !GameState.isPlaying.get())
		{
			Log.w(LOG_TAG, "Renderer request pause while game is not playing, ignoring");
			_requestPause.set(false);
			return;
		}
		else if ((_requestResume.get()) && GameState.isPlaying.get())
		{
			Log.w(LOG_TAG, "Renderer request resume while game is playing, ignoring");
			_requestResume.set(false);
			return;
		}

		// Only handle one requested action per call
		if (_requestPause.getAndSet(false)) {
			pause = true;
		} else if (_requestResume.getAndSet(false)) {
			resume = true;
		}

		if (_isLoaded.get()) {
			synchronized (this) {
				if (pause) {
					try {
						GameState.isPlaying.set(false);
						GameState.Pause(_S);
						GameState.RaiseExternalEvent(_S, "AppHibernateStart", null, 0);
					} catch (Exception e) {Log.e(LOG_TAG, "Error pausing/hibernating game: " + e.toString());}
				} else if (resume) {
					try {
						GameState.isPlaying.set(true);
						GameState.RaiseExternalEvent(_S, "AppHibernateResume", null, 0);
						GameState.Play(_S);
					} catch (Exception e) {Log.e(LOG_TAG, "Error pausing/hibernating game: " + e.toString());}
				}
			}
		}
	}

	private volatile boolean _requestChangeOrientation=false;
	/**
	 * Only the latest orientation set before the next frame is applied.
	 */
	private int _newOrientation=0;

	public void onOrientationChanged(int orient){
		_newOrientation = orient;
		_requestChangeOrientation = true;
	}

	/**
	 * Always queued, even on the render thread, so the event waits for the next frame.
	 */
	public void threadSafeRaiseEvent(final String event, final String[] userInfo, final int argCount) {
		EventItem item = new EventItem(event, userInfo, argCount);
		_luaEventList.offer(item);
	}

	public void threadSafeRaiseEvent(final Runnable runnable) {
        // Before the first frame _renderThread is null, so every runnable is queued.
        if (Thread.currentThread() == _renderThread) {
            runnable.run();
        } else {
			_javaEventList.offer(runnable);
		}
	}

	public void setAdIntent(final Intent intent) {
		// Launched on the next frame; a second call before then replaces the first intent.
		_adIntent = intent;

	}

	private Intent _adIntent = null;

}
