/*
 * Hosts a game run by a native engine: the activity creates a native state handle, a GL view and a
 * renderer, then acts as the Java side that the engine calls back into for assets, textures,
 * music, saved values, HTTP, input and device facts. Startup runs in onCreate, which installs a
 * crash reporter and window flags, then either calls initGame at once when AssetHelper reports
 * assets available or shows a loading indicator instead. initGame verifies the device, builds the
 * view, media player, database helper and joystick manager, initializes the native state and
 * leaves the game paused until resumeGame is called. The lifecycle callbacks pause and resume the
 * renderer, view, joystick listener and music, guarding on a zero state handle or a null renderer
 * for the case where initGame never ran. Textures are drawn into bitmaps whose sizes round up to
 * powers of two, and the music position survives onStop so that a later playMusic with a null name
 * restores it.
 */
package com.welbelia.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.input.InputManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.welbelia.common.plugins.KeyboardInputActivity;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

import org.freestick.FreestickDeviceManager;

public class GSPlayerActivity extends Activity {

    /**
     * Blank-line separators for the crash report built in onCreate: a double one after each
     * exception's text, a single one after each stack frame and device field.
     */
    static final String DOUBLE_LINE_SEP = "\n\n";
    static final String SINGLE_LINE_SEP = "\n";

    private final static String LOG_TAG                = "GSPlayerActivity";
    /**
     * Set to the newest activity at the start of onCreate and never cleared here; static callers
     * such as getLuaState and the play hook built in initGame reach the activity through it.
     */
    public static GSPlayerActivity Instance           = null;

    // Enables method tracing for profiling
    // use debug.startmethodtracing
    private static boolean        __ENABLE_TRACE      = false;

    /**
     * Request code for the keyboard activity started by showKeyboard; onActivityResult matches on
     * it only after the in-app purchase manager has declined the result.
     */
    private final static int      __KEYBOARD_ACTIVITY = 1;
    protected Handler             _handler;
    protected GameRenderer        _renderer;
    protected GSPlayerView        _view;
    protected RelativeLayout      _loadingLayout;
    protected ProgressBar         _loadingIndicator;

    /**
     * Handle to the native game state from GameState.NewState; it stays 0 until initGame creates a
     * state and is reset to 0 when device verification fails, and onResume and getLuaState treat 0
     * as no game.
     */
    protected long                _S                  = 0L;
    private MediaPlayer           _mp;
    private DbOpenHelper          _dbHelper;
    /**
     * Name, loop flag and millisecond position of the last track started, kept so playMusic can
     * restore it after onStop has released the player; stopMusic clears the name, which turns
     * restoring off.
     */
    private String                _currentMusic;
    private boolean               _currentMusicLoop;
    private int                   _lastMusicPosition;
    /**
     * Read from the launching intent's useAssetManager extra in onCreate, defaulting to true, and
     * handed to AssetHelper.
     */
    private boolean               _useAssetManagerForGames = true;
    private AssetManager          _assetManager;

    protected IGSAnalyticsProvider _analyticsManager;

    /**
     * Optional image in the loading layout; it stays null unless an override of
     * createProgressImage assigns it.
     */
    protected ImageView			  _progressImage = null;

    /**
     * Hook that createLoadingView calls after adding the indicator; an override that assigns
     * _progressImage gets that image added to the loading layout after the indicator.
     */
    protected void createProgressImage() {
    	
    }

    /**
     * Created in initGame only on API 16 and later, so it stays null on older devices or until
     * initGame runs; each input and lifecycle use checks for null.
     */
    protected FreestickDeviceManager _joystickManager     = null;
	// Manages our asset loading
	protected AssetHelper _assetHelper;

    // Load the native libraries when the class is loaded
    static {

        System.loadLibrary("openal");
        System.loadLibrary("gsengine");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so the activity is reachable statically from the very start of
        // creation.
        GSPlayerActivity.Instance = this;

        super.onCreate(savedInstanceState);

        // Setup our crash handler that writes the stack trace to the current
        // Android log and launches a new intent to display an error page
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {

                // Only this short message travels to DisplayErrorActivity; the full report
                // assembled below goes nowhere but the log.
                String message = "Unexpected error:" + ex.getMessage();
                Log.e(LOG_TAG, message);

                StackTraceElement[] frames = ex.getStackTrace();
                StringBuffer report = new StringBuffer(ex.toString());
                report.append(DOUBLE_LINE_SEP);
                report.append("--------- Stack trace ---------\n\n");
                for (int i = 0; i < frames.length; i++) {

                    report.append("    ");
                    report.append(frames[i].toString());
                    report.append(SINGLE_LINE_SEP);
                }

                report.append("-------------------------------\n\n");

                report.append("--------- Cause ---------\n\n");
                // Only the direct cause is reported, with its frames; causes nested deeper are
                // left out of the report.
                Throwable cause = ex.getCause();
                if (cause != null) {
                    report.append(cause.toString());
                    report.append(DOUBLE_LINE_SEP);
                    frames = cause.getStackTrace();
                    for (int i = 0; i < frames.length; i++) {

                        report.append("    ");
                        report.append(frames[i].toString());
                        report.append(SINGLE_LINE_SEP);
                    }
                }

                report.append("-------------------------------\n\n");

                report.append("--------- Device ---------\n\n");
                report.append("Brand: ");
                report.append(Build.BRAND);
                report.append(SINGLE_LINE_SEP);
                report.append("Device: ");
                report.append(Build.DEVICE);
                report.append(SINGLE_LINE_SEP);
                report.append("Model: ");
                report.append(Build.MODEL);
                report.append(SINGLE_LINE_SEP);
                report.append("Id: ");
                report.append(Build.ID);
                report.append(SINGLE_LINE_SEP);
                report.append("Product: ");
                report.append(Build.PRODUCT);
                report.append(SINGLE_LINE_SEP);
                report.append("-------------------------------\n\n");

                report.append("--------- Firmware ---------\n\n");
                report.append("SDK: ");
                report.append(Integer.toString(Build.VERSION.SDK_INT));
                report.append(SINGLE_LINE_SEP);
                report.append("Release: ");
                report.append(Build.VERSION.RELEASE);
                report.append(SINGLE_LINE_SEP);
                report.append("Incremental: ");
                report.append(Build.VERSION.INCREMENTAL);
                report.append(SINGLE_LINE_SEP);
                report.append("-------------------------------\n\n");

                String errorReport = report.toString();

                Log.e(LOG_TAG, "Report ::" + errorReport);

                // Display the error in a separate activity
                Intent errorIntent = new Intent(GSPlayerActivity.this, DisplayErrorActivity.class);
                // The error page is started with flags that clear activities above it, and
                // System.exit then ends the process.
                errorIntent.putExtra("com.welbelia.common.ErrorMessage", message);
                errorIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(errorIntent);
                System.exit(0);
            }
        });

        GSHttpRequest.processHttpResult();

        // Window features must be requested before any content view is set, which happens later in
        // setUpView or createLoadingView, so these calls come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        _useAssetManagerForGames = this.getIntent().getBooleanExtra("useAssetManager", true);
        
        if (__ENABLE_TRACE) {

            Debug.startMethodTracing(LOG_TAG);
        }
        
        // The asset manager and helper are created only when still unset, so values already
        // assigned before this point are kept.
        if (_assetManager == null) {
            _assetManager = this.getAssets();
        }
        
        if (_assetHelper == null) {
	        _assetHelper = new AssetHelper(this, _assetManager, _useAssetManagerForGames);
        }
        
        // With assets ready the game starts now; otherwise only the loading layout appears and no
        // renderer, view or state exists, which is why the lifecycle methods test _renderer, _view
        // and _S before use.
        if(_assetHelper.isAssetsAvailable()) {
        	initGame();
        }
        else {
        	createLoadingView();
        	showLoadingIndicator();
        }
    }
    
    
    /**
     * Builds and starts the native game; the state is created first because setUpView passes _S to
     * the view and renderer, and the game project is set only after GameState.Init has received
     * the paths.
     */
    public void initGame() {
        GameState.activity = this;
        // Resetting the static play flags makes the next onResume see a game that has not yet
        // played a frame.
        GameState.isPlaying.set(false);
        GameState.playedFirstFrame = false;

        try {

            // A failure is only logged and leaves _S at its previous value, normally 0.
            _S = GameState.NewState();

        } catch (Exception e) {

            Log.e(LOG_TAG, "Error getting new game state: " + e.getMessage());
        }

        // Make sure we can run on this device, otherwise show
        // an alert and quit. This will usually have to do with
        // the device functionality.
        String canRun = GameState.VerifyDevice();
        // A non-null string from VerifyDevice is the message shown to the user; the new state is
        // destroyed, _S returns to 0, the alert's OK button finishes the activity, and nothing
        // after the return runs, so no view or renderer exists.
        if (canRun != null) {

            try {
                GameState.DestroyState(_S);
            } catch (Exception e) {

            }
            _S = 0;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(canRun);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    GSPlayerActivity.this.finish();
                }
            });
            builder.create().show();

            return;
        }

        Log.i(LOG_TAG, "Setup View");
        
        this.setUpView();

        _mp = new MediaPlayer();
        _currentMusic = null;
        _lastMusicPosition = 0;
        _dbHelper = new DbOpenHelper(this);

        // FreeStick Initialize Joystick code
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            InputManager inputManager = (InputManager) getSystemService(Context.INPUT_SERVICE);
            _joystickManager = new FreestickDeviceManager();
            _joystickManager.checkForNewJoysticks( inputManager );
            inputManager.registerInputDeviceListener(_joystickManager, null);
        }

        // Native code receives the files directory with a trailing slash plus the expansion file
        // path from AssetHelper; the three empty strings fill the remaining Init arguments.
        String writablePath = getFilesDir().getPath() + "/";
        String pathToExpansionFile = _assetHelper.getExpansionFilePath();
        try {
            Log.d(LOG_TAG,"Expansion File Path: "+pathToExpansionFile);
            GameState.Init(_S, writablePath, GameState.shouldUseGlEs2, getResources().getAssets(), "", "", "", pathToExpansionFile);
        } catch (Exception ex) {

        }

        // When the game starts playing, hide the progress image and resume.
        _renderer.trackPlayGame = new Runnable() {

            @Override
            public void run() {

                // The image hide is posted to the UI thread because views may only be changed
                // there, while resumeGame runs on whichever thread invokes the hook.
                GSPlayerActivity.Instance.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        GSPlayerActivity.Instance.hideProgress();
                    }
                });
                GSPlayerActivity.Instance.resumeGame();
            }
        };

        // The project name comes from the intent, and the game is paused at once afterwards; it
        // stays paused until resumeGame is called, as the trackPlayGame hook does.
        _renderer.setGame(this.getGameprojName());

        pauseGame();

        // Empty here; an override runs after the game project is set.
        initServices();
    }

    /**
     * Returns the intent's game extra, or game.gameproj when the extra is absent.
     */
    public String getGameprojName() {

        String gameprojName = this.getIntent().getStringExtra("game");
        if (gameprojName == null) {

            gameprojName = "game.gameproj";
        }

        return gameprojName;
    }
    
    /**
     * Run on the UI thread by the play hook; does nothing when no progress image was created.
     */
    public void hideProgress() {
    	if(_progressImage != null) {
    		_progressImage.setVisibility(View.GONE);
    	}
    }

    /**
     * The GL view goes into the root layout of R.layout.main first and the loading layout is added
     * afterwards through addContentView, so the loading views sit above the game view.
     */
    protected void setUpView() {        
        
        _view = new GSPlayerView(this, _S);
        this.createRenderer();
        _view.setRenderer(_renderer);
        this.setContentView(R.layout.main);

        RelativeLayout myLayout = this.findViewById(R.id.rootViewGroup);

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        myLayout.addView(_view, param);
        
        this.createLoadingView();
    }

    /**
     * Overridable to supply another GameRenderer; it runs after _view exists and before the view
     * receives the renderer.
     */
    protected void createRenderer() {

        // Default renderer
        _renderer = new GameRenderer(_S, _view);
    }

    /**
     * Create the loading view.
     */
    protected void createLoadingView() {

        // A second call, as when onCreate showed loading before initGame built the view, first
        // takes the old indicator, image and layout out so only one loading layout remains.
        if (_loadingLayout != null) {
            if (_loadingIndicator != null) {

                _loadingLayout.removeView(_loadingIndicator);
                _loadingIndicator = null;
            }
            if( _progressImage != null) {
            	_loadingLayout.removeView(_progressImage);
            	_progressImage = null;
            }

            ((ViewGroup) _loadingLayout.getParent()).removeView(_loadingLayout);
        }

        _loadingLayout = new RelativeLayout(this);

        _loadingIndicator = new ProgressBar(this);
        _loadingIndicator.setIndeterminate(true);

        //  if they've rigged a custom indeterminate progress indicator, we have to set it on the view.
        if( GameState.shouldUseCustomLoadingWheel) {
        	// GameState.shouldUseCustomLoadingWheel swaps in the app's
        	// R.drawable.progress_indeterminate as the spinning drawable.
        	_loadingIndicator.setIndeterminateDrawable( getResources().getDrawable( R.drawable.progress_indeterminate ));
        }
        
        // Hide the loading indicator by default, we should control when it is displayed
        _loadingIndicator.setVisibility(View.GONE);
        _loadingLayout.addView(_loadingIndicator);

        this.createProgressImage();
        
        if (_progressImage != null) {        	
            _loadingLayout.addView(_progressImage);
        }

        // The loading layout is added to fill the whole window above any content already present.
        this.addContentView(_loadingLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        // Save handler for when we need to update it later
        if (_handler == null) {
            // The handler binds to this UI thread's looper; showLoadingIndicator and
            // hideLoadingIndicator post view changes through it from any thread.
            _handler = new Handler();
        }
    }


    /**
     * Places the loading indicator in a corner of the screen that depends on the
     * orientation of the game.
     */
    protected RelativeLayout.LayoutParams getLoadingIndicatorParams() {

        // The indicator keeps its own size and the corner follows GameState.gameOrientation, where
        // 0 and 2 are the codes onConfigurationChanged passes for landscape and portrait; for
        // example 2 puts it bottom right, and a value outside 0 to 3 adds no rules, leaving
        // RelativeLayout's top-left placement.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        switch (GameState.gameOrientation) {

        case 0: // Landscape
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            break;
        case 1: // Landscape Reverse
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            break;
        case 2: // Portrait
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            break;
        case 3: // Portrait Reverse
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            break;
        }

        return params;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	
        super.onConfigurationChanged(newConfig);
      
        // Checks the orientation of the screen
        if( _renderer != null ) {        	        	
	        // Only landscape and portrait are mapped, to codes 0 and 2, and other orientations
	        // reach the renderer as nothing; this callback runs only when the activity handles
	        // configuration changes itself instead of being recreated.
	        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	                Log.e(LOG_TAG,"onConfigurationChanged LANDSCAPE");
	                _renderer.onOrientationChanged(0);
	        }
	        else
	        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
	                Log.e(LOG_TAG,"onConfigurationChanged PORTRAIT");
	                _renderer.onOrientationChanged(2);
	        }
        }
    }

    @Override
    protected void onStart() {
    	// AssetHelper gets its start and stop calls even while assets are still loading and no
    	// game exists.
    	if (_assetHelper != null) {
    		_assetHelper.onStart();
    	}
        super.onStart();
    }

    @Override
    protected void onResume() {

        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {

            Log.d(LOG_TAG, "onResume");
        }

        super.onResume();

        // Re-Register the device manager when app resumes
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && _joystickManager != null) {
            // The listener removed in onPause is registered again, after the manager refreshes
            // which joysticks are connected.
            InputManager inputManager = (InputManager) getSystemService(Context.INPUT_SERVICE);
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, "FreeStick: registering device manager");
            }
            _joystickManager.updateJoystickConnectedStatus();
            inputManager.registerInputDeviceListener(_joystickManager, null);
        }

        // _S is 0 while assets load or after verification failed, so services, renderer and view
        // are left alone.
        if (_S != 0) {

            GameServices.onResume();
            GSIAPManager.onResume();

            // isResuming records whether a frame was already drawn; onWindowFocusChanged resumes a
            // Fire TV game only when it is true.
            _renderer.isResuming = GameState.playedFirstFrame;

            // Fire TV specific logic
            // Instead of resuming the renderer immediately
            // we will wait until we have focus on Fire TV
            // we will pause the renderer when we lose focus
            // and similarly resume the renderer when gaining focus.
            boolean shouldResume = (Amazon.isFireTV() && hasWindowFocus()) ||
                                   (!Amazon.isFireTV() && !GameState.isPlaying.get());
            
            // Example: on Fire TV without window focus nothing resumes here and the focus callback
            // does it later; elsewhere a game whose isPlaying flag is still set is not resumed a
            // second time.
            if(shouldResume) {
            	_renderer.requestResume();
	            _view.onResume();
            }
        }
    }

    @Override
    protected void onPause() {

        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {

            Log.d(LOG_TAG, "onPause");
        }

        super.onPause();

        GameServices.onPause();

        // Unregister the joystick listener
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && _joystickManager != null) {
            InputManager inputManager = (InputManager) getSystemService(Context.INPUT_SERVICE);
            inputManager.unregisterInputDeviceListener(_joystickManager);
        }

        if (__ENABLE_TRACE) {

            Debug.stopMethodTracing();
        }

        // Renderer, view and player are null-checked because initGame may never have run.
        if (_renderer != null) {

            _renderer.requestPause();
        }

        if (_view != null) {

            _view.onPause();
        }

        // Pausing keeps the player's position, which onStop then reads before releasing the
        // player.
        if (_mp != null
            && _mp.isPlaying()) {

            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {

                Log.d(LOG_TAG, "onPause / mp.pause");
            }

            _mp.pause();
        }
    }

    @Override
    protected void onStop() {

        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {

            Log.d(LOG_TAG, "onStop");
        }

        if (_assetHelper != null) {
        	_assetHelper.onStop();
        }
        super.onStop();

        if (__ENABLE_TRACE) {

            Debug.stopMethodTracing();
        }

        if (_mp != null) {

            // onPause has already paused the track, so its position is kept whenever one is loaded.
            if (_currentMusic != null) {

                _lastMusicPosition = _mp.getCurrentPosition();
            }

            // If the game places the app in the background all music must stop
            _mp.release();
            // With _mp null, the next playMusic builds a new player, and a null name then restores
            // _currentMusic at _lastMusicPosition.
            _mp = null;
        }

    }

    @Override
    protected void onDestroy() {

        Log.d(LOG_TAG, "onDestroy");

        try {

            // onStop normally released the player already, so this usually finds null.
            if (_mp != null) {

                _mp.release();
                _mp = null;
            }

            // DestroyState receives _S even when it is 0; an exception here skips the remaining
            // calls, and super.onDestroy still runs in finally.
            GameState.DestroyState(_S);
            GSIAPManager.onDestroy();

        } catch (Exception e) {

            // Do nothing
        } finally {

            super.onDestroy();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {

            Log.d(LOG_TAG, "onWindowFocusChanged");
        }
        super.onWindowFocusChanged(hasFocus);

        // Fire TV specific logic
        // Stop playing the game if you lose focus on Fire TV
        // Wait for focus to Resume. Without a renderer (assets loading, or the device refused)
        // there is no game to pause or resume.
        if (Amazon.isFireTV() && _renderer != null) {
            if (hasFocus) {
                // Focus alone does not resume a game that has not drawn its first frame, since
                // isResuming came from GameState.playedFirstFrame in onResume.
                if (_renderer.isResuming) {
                    _renderer.requestResume();
                    _view.onResume();
                }
            } else {
                _renderer.requestPause();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

    }

    /**
     * Both need _renderer, which exists only after initGame built the view.
     */
    public void pauseGame() {

        _renderer.requestPause();
    }

    public void resumeGame() {

        _renderer.requestResume();
    }

    /**
     * Raises interstitialAdDismiss through the renderer's threadSafeRaiseEvent with a null value
     * array and a count of 0; it needs _renderer set.
     */
    public void onAdFinished() {
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d("GSAds", "GSPlayerActivity.onAdFinished");
        }
        // Notify the game that the interstitial ad was dismissed
        _renderer.threadSafeRaiseEvent("interstitialAdDismiss", null, 0);
    }

    /*****************************************************************************
     * Native Callbacks For Game State Methods
     ******************************************************************************/

    public long getAppId() {

        return 0;
    }

    public long getUserId_2() {

        return 0;
    }

    public String getOsName() {

        return "android";
    }
    
    /**
     * Asset reads all go through AssetHelper, which learned in onCreate whether to use the asset
     * manager.
     */
    public long getAssetLength(String assetName) {
        return _assetHelper.getAssetLength(assetName);
    }

    public byte[] getAssetBytes(String assetName) {
        return _assetHelper.getAssetBytes(assetName);
    }

    public byte[] getTableBytes(String assetName) {
        return _assetHelper.getTableBytes(assetName);
    }

    /**
     * Load a bitmap for the provided name as a texture. Returns the texture id, the image
     * width and height and the texture width and height, or all zeros if the image is invalid.
     * 
     * @param name
     */
    public int[] loadAssetBitmapAsTexture(String name) {
        // Result layout: texture id, image width and height, then the power-of-two texture width
        // and height; the five zeros stay when no bitmap is found.
        int[] textureValues = { 0, 0, 0, 0, 0 };
        Bitmap bitmap = _assetHelper.getAssetBitmap(name);

        if (bitmap == null) {
            if (Log.isLoggable(LOG_TAG, Log.WARN)) {
                Log.w(LOG_TAG, "loadAssetBitmapAsTexture: invalid image " + name);
            }
            return textureValues;
        }

        int textureId;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        if (h >= 0 && w >= 0) {
            // Example: a 100 by 60 bitmap gives a 128 by 64 texture, and the result is id, 100,
            // 60, 128, 64.
            int textureWidth = powerOf2(w);
            int textureHeight = powerOf2(h);
            // Bitmaps whose GL internal format is alpha, RGB or RGBA go to newTexture directly;
            // any other format is passed as a same-size copy from createScaledBitmap, which is
            // recycled right after.
            switch (GLUtils.getInternalFormat(bitmap)) {
            case GL10.GL_ALPHA:
            case GL10.GL_RGB:
            case GL10.GL_RGBA:
                textureId = _renderer.newTexture(bitmap, textureWidth, textureHeight);
                break;
            default:
                Bitmap copy = Bitmap.createScaledBitmap(bitmap, w, h, false);
                textureId = _renderer.newTexture(copy, textureWidth, textureHeight);
                copy.recycle();
                break;
            }

            // The source bitmap is recycled once newTexture returns, freeing its pixels, so
            // newTexture must be finished with them by then.
            bitmap.recycle();
            bitmap = null;

            textureValues[0] = textureId;
            textureValues[1] = w;
            textureValues[2] = h;
            textureValues[3] = textureWidth;
            textureValues[4] = textureHeight;

        } else {
            if (Log.isLoggable(LOG_TAG, Log.WARN)) {
                Log.w(LOG_TAG, "loadAssetBitmapAsTexture: invalid image " + name);
            }
        }

        return textureValues;
    }

    /**
     * Renders text in white with antialiasing into an ARGB bitmap and turns it into a texture,
     * returning the same five values as loadAssetBitmapAsTexture; any exception yields five zeros.
     */
    public int[] loadStringAsTexture(String text, String fontFile, float size, int align, boolean isConstrained,
            float width, float height) {
        try {
            Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
            StaticLayout layout;
            float textWidth = 0f;
            int w, h;

            // align 0 is normal, 2 is opposite, and every other value, including 1, centers the
            // text.
            if (align == 0) {
                alignment = Layout.Alignment.ALIGN_NORMAL;
            } else if (align == 2) {
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
            }

            // Font names are matched exactly and case-sensitively; a name outside both sets, or
            // null, falls back to sans serif.
            TextPaint textPaint = new TextPaint();
            
            // System default is sans serif
            Typeface family = Typeface.SANS_SERIF;

            // support serif set
            if ("Baskerville".equals(fontFile) || "Cochin".equals(fontFile) || "Georgia".equals(fontFile) || "Times New Roman".equals(fontFile)) {
                family = Typeface.SERIF;
            }

            // support mono set
            else if ("American Typewriter".equals(fontFile) || "Courier New".equals(fontFile)) {
                family = Typeface.MONOSPACE;
            }

            // A null typeface is only logged; setTypeface then receives null, which leaves the
            // paint on the default typeface.
            Typeface typeface = Typeface.create(family, Typeface.NORMAL);
            if (typeface == null) {
                Log.e(LOG_TAG, ">>>>> Couldn't create typeface " + family);
            }

            textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

            textPaint.setTypeface(typeface);
            textPaint.setTextSize(size);
            textPaint.setColor(Color.WHITE);

            // A constrained label uses the given size; otherwise the layout is sized to the text.
            if (isConstrained) {
                // Constrained sizes are truncated toward zero, so a width of 99.9 becomes 99; text
                // wraps to that width, and lines past the given height fall outside the bitmap and
                // are not drawn.
                w = (int) width;
                h = (int) height;
                layout = new StaticLayout(text, textPaint, w, alignment, 1.0f, 0.0f, false);
            } else {
                // Example: text measuring 57.3 pixels gets a layout 58 wide, a 58 pixel bitmap and
                // a 64 pixel texture width; empty text measures 0, and Bitmap.createBitmap rejects
                // a width of 0, so the catch returns zeros.
                textWidth = textPaint.measureText(text, 0, text.length());

                layout = new StaticLayout(text, textPaint, (int) Math.ceil(textWidth), alignment, 1.0f, 0.0f, false);
                w = layout.getWidth();
                h = layout.getHeight();
            }

            // Texture width and height
            Bitmap bufferImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bufferImage);
            layout.draw(canvas);

            int textureWidth = powerOf2(w);
            int textureHeight = powerOf2(h);

            int textureId = _renderer.newTexture(bufferImage, textureWidth, textureHeight);
            bufferImage.recycle();
            bufferImage = null;

            return new int[] { textureId, w, h, textureWidth, textureHeight };
        } catch (final Exception ex) {

            ex.printStackTrace();
        }

        return new int[] { 0, 0, 0, 0, 0 };
    }

    public float getTimeInSeconds() {

        // Time since boot without deep sleep, as SystemClock.uptimeMillis counts it, converted to
        // seconds.
        return SystemClock.uptimeMillis() / 1000.0f;
    }

    /**
     * Play music referenced a provided asset name
     * 
     * @param bufferName
     */
    public void playMusic(String bufferName, boolean loop) {

        // Three cases follow: restart of the loaded track, restore of the remembered track after
        // onStop released the player, or loading a newly named asset.
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {

            Log.d(LOG_TAG, "playMusic(" + bufferName + ", " + Boolean.toString(loop) + ")");
        }

        // Easy case. If the current music is loaded and the caller hasn't passed in a new name
        // then they must want to restart the current music.
        if (_currentMusic != null
            && _mp != null
            && (bufferName == null
                || bufferName.length() == 0
                || _currentMusic.equals(bufferName))) {

            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {

                Log.d(LOG_TAG, "playMusic() - already loaded, let's start");
            }
            // start resumes a paused track from its position; a track ended by stopMusic never
            // reaches this branch, because stopMusic clears _currentMusic.
            _mp.start();
            return;
        }

        // The start position in milliseconds, the unit of MediaPlayer.seekTo and of the
        // getCurrentPosition value saved in onStop.
        int startPosition = 0;
        // A missing player, as after onStop, is rebuilt with logging listeners; an existing one is
        // reset to the idle state, where it can take a new data source.
        if (_mp == null) {

            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {

                Log.d(LOG_TAG, "playMusic() - making new media player.");
            }

            _mp = new MediaPlayer();
            _mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mediaplayer, int what, int extra) {

                    if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {

                        Log.e(LOG_TAG, "playMusic() - Unknown Error Playing Music.");
                    } else {

                        Log.e(LOG_TAG, "playMusic() - Server died.");
                    }

                    String errorString = null;
                    switch (extra) {
                    case MediaPlayer.MEDIA_ERROR_IO: {
                        errorString = "IO Error";
                        break;
                    }
                    case MediaPlayer.MEDIA_ERROR_MALFORMED: {
                        errorString = "Malformed Media";
                        break;
                    }
                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED: {
                        errorString = "Unsupported Media";
                        break;
                    }
                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT: {
                        errorString = "Timed out";
                        break;
                    }
                    default: {
                        errorString = "System error: " + Integer.toString(extra);
                    }
                    }

                    Log.e(LOG_TAG, "playMusic() - Media Player Error: " + errorString);

                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // an OnCompletionListener.
                    return true;
                }
            });

            _mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {

                    if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {

                        Log.d(LOG_TAG, "playMusic() - Buffering at " + Integer.toString(percent));
                    }

                }
            });
        } else {

            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {

                Log.d(LOG_TAG, "playMusic() - resetting media player.");
            }

            _mp.reset();
        }

        // Store information we need to restore music
        if (_currentMusic != null
            && bufferName == null) {

            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {

                Log.d(LOG_TAG, "playMusic() - restoring playing music: " + _currentMusic);
            }

            // Only a null name restores: for example after onStop saved 42000, playMusic(null,
            // false) seeks the rebuilt player to 42000 ms with the old loop flag, while an empty
            // name with no player loads nothing.
            bufferName = _currentMusic;
            loop = _currentMusicLoop;
            startPosition = _lastMusicPosition;
        }

        if (bufferName != null
            && bufferName.length() > 0) {

            try {

                if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {

                    Log.d(LOG_TAG, "playMusic() - Setting media player data source using File Descriptor.");
                }

                // Try calling setDataSource using file descriptor
                AssetFileDescriptor afd = _assetHelper.getAssetAfd(bufferName);
                // An AssetFileDescriptor supplies an offset and length inside a larger file and is
                // closed right after setDataSource; with neither descriptor available the method
                // returns and leaves the player idle.
                if (afd != null) {
                    _mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    afd = null;
                } else {
                    final FileDescriptor fd = _assetHelper.getAssetFd(bufferName);
                    if (fd == null) {
                        return;
                    }
                    _mp.setDataSource(fd);
                }

                if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {

                    Log.d(LOG_TAG, "playMusic() - Preparing player");
                }

                // prepare blocks the calling thread until the source is ready to play.
                _mp.prepare();

                if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {

                    Log.d(LOG_TAG, "playMusic() - Seek set: " + Integer.toString(startPosition));
                }

                _mp.seekTo(startPosition);

                if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {

                    Log.d(LOG_TAG, "playMusic() - Looping set: " + Boolean.toString(loop));
                }

                _mp.setLooping(loop);

                if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {

                    Log.d(LOG_TAG, "playMusic() - Starting music.");
                }

                _mp.start();

                // The track is remembered only after start succeeded and the saved position is
                // cleared; any caught exception leaves the previous name and position in place.
                _currentMusic = bufferName;
                _currentMusicLoop = loop;

                _lastMusicPosition = 0;

            } catch (IllegalArgumentException e) {

                e.printStackTrace();
            } catch (IllegalStateException e) {

                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            }

        }
    }

    public void pauseMusic() {

        if (this.isMusicPlaying()) {

            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {

                Log.d(LOG_TAG, "pauseMusic()");
            }

            _mp.pause();
        }
    }

    /**
     * Stopping acts only while playing, but the name is cleared in every case, so a later
     * playMusic(null) loads nothing.
     */
    public void stopMusic() {

        if (this.isMusicPlaying()) {

            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {

                Log.e(LOG_TAG, "stopMusic()");
            }

            _mp.stop();
        }

        _currentMusic = null;
    }

    public boolean isMusicPlaying() {

        if (_mp != null) {

            return _mp.isPlaying();
        }

        return false;
    }

    /**
     * Sets both channels to one level; with no player, as after onStop, the value is not kept for
     * the next player.
     */
    public void setMusicVolume(float fVolume) {

        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {

            Log.e(LOG_TAG, "setMusicVolume()");
        }

        if (_mp != null) {

            _mp.setVolume(fVolume, fVolume);
        }
    }

    public void dbClose() {

        // Cleanup the BD
        _dbHelper.close();
    }

    /**
     * Parameters arrive as value then key but bind as key then value, and String.valueOf turns a
     * null into the text null; whether an existing key is replaced depends on a uniqueness
     * constraint in the savedValues table that DbOpenHelper creates.
     */
    public void dbStoreValueForKey(String value, String key) {

        SQLiteDatabase writableDb = _dbHelper.getWritableDatabase();
        String insertSql = "INSERT OR REPLACE INTO savedValues( key, value )" +
                "VALUES( ?, ? )";
        writableDb.execSQL(insertSql, new Object[] { String.valueOf(key), String.valueOf(value) });
    }

    /**
     * Returns the value of the first matching row, or null when no row matches.
     */
    public String dbLoadValueForKey(String key) {

        Cursor cursor = null;
        String retvalue = null;

        SQLiteDatabase readableDb = _dbHelper.getReadableDatabase();
        String sqlQuery = "SELECT value from savedValues WHERE key=?";

        cursor = readableDb.rawQuery(sqlQuery, new String[] { key });

        if (cursor.moveToFirst()) {
            retvalue = cursor.getString(0);
        }

        cursor.close();
        return retvalue;
    }

    /**
     * A delete with no where clause removes every row of savedValues.
     */
    public void dbDeleteAllValues() {

        SQLiteDatabase writable = _dbHelper.getWritableDatabase();
        writable.delete("savedValues", null, null);
    }

    /**
     * The request is fire and forget; requestId is stored as callbackId in the parameters, and
     * results are read through getHttpResult.
     */
    public void sendHttpRequest(String url, String method, String content, int requestId) {

        GSHttpParams params = new GSHttpParams();
        params.url = url;
        params.method = method;
        params.body = content;
        params.callbackId = requestId;

        new GSHttpRequest().execute(params);
    }

    public GSHttpResult getHttpResult() {

        return GSHttpRequest.getLuaHttpResult();
    }

    public String getRegion() {

        return Locale.getDefault().getCountry();
    }

    /**
     * Example: a locale with language zh and script Hant gives zh-Hant, and one with no script
     * gives only the language code, such as en.
     */
    public String getLanguage() {

        Locale currentLocale = Locale.getDefault();
        String script = currentLocale.getScript();

        if (!"".equals(script)) {

            return currentLocale.getLanguage() + "-" + script;
        } else {

            return currentLocale.getLanguage();
        }
    }

    public String getOsVersion() {

        return Build.VERSION.RELEASE;
    }

    public String getDeviceModel() {

        // Avoid repeating the manufacturer when the model name already starts with it.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive; for example manufacturer Maker with model Maker One
        // gives Maker One, and model One gives Maker One too.
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * Posts through _handler, made in createLoadingView, so it may be called from any thread; the
     * indicator is moved to the orientation's corner before it shows.
     */
    public void showLoadingIndicator() {

        if (_loadingIndicator != null) {

            _handler.post(new Runnable() {

                @Override
                public void run() {

                    _loadingIndicator.setLayoutParams(GSPlayerActivity.this.getLoadingIndicatorParams());
                    _loadingIndicator.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void hideLoadingIndicator() {

        if (_loadingIndicator != null) {

            _handler.post(new Runnable() {

                @Override
                public void run() {

                    _loadingIndicator.setVisibility(View.GONE);
                }
            });
        }
    }

    public void buzzPhone() {

        try {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // A 500 ms one-shot at default amplitude; VibrationEffect exists from API 26 on.
            // Exceptions, for example from a null vibrator service, are only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                VibrationEffect effect = VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE);

                v.vibrate(effect);
            } else {
                v.vibrate(500);
            }
        } catch (final Exception e) {
            Log.e(LOG_TAG, "buzzPhone exception: " + e.toString());
        }
    }
    
    
    public void openUrl(String url, boolean sameApp) {

        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // When no app handles the URL, the link is only logged.
        try {
            startActivity(myIntent);
        } catch (ActivityNotFoundException e) {
            Log.e(LOG_TAG, "openUrl: no app opens " + url);
        }
    }

    /**
     * The typed text comes back through onActivityResult, which raises keyboardInputEntered or
     * keyboardInputCancelled in the native state.
     */
    public void showKeyboard(String prompt, String initialValue, boolean isNumeric) {

        Intent keyboardIntent = new Intent(GSPlayerActivity.this, KeyboardInputActivity.class);
        keyboardIntent.putExtra("prompt", prompt);
        keyboardIntent.putExtra("initialValue", initialValue);
        keyboardIntent.putExtra("numpad", isNumeric);
        startActivityForResult(keyboardIntent, __KEYBOARD_ACTIVITY);
    }

    public GameRenderer getRenderer() {

        return _renderer;
    }

    /**
     * Static access for code without the activity; returns 0 before the first onCreate or while no
     * game state exists.
     */
    public static long getLuaState() {

        if (GSPlayerActivity.Instance != null) {

            return GSPlayerActivity.Instance._S;
        }

        return 0;
    }

    public IGSAnalyticsProvider getAnalyticsManager() {

        return _analyticsManager;
    }

    /**
     * These hooks are empty here and do nothing unless a subclass overrides them.
     */
    protected void InterstitialAdDisplay(int block_size, boolean immediately) {

    }

    protected void ShowBanner(int where) {

    }

    protected void HideBanner() {

    }

	protected void StartSendTweet(String text, boolean usePictureFromRenderBuffer, String imageURL) {
		
	}
    
    protected void UpdatePrivateDataConsentForAds(int consent) { }

    protected void trackSceneChange(String oldScene, String newScene) {
    }


    /**
     * Any landscape flag together with any portrait flag selects the sensor; otherwise the fixed
     * normal orientation is chosen even when only the upside-down flag is set, so only
     * supportsUpsideDownPortrait gives SCREEN_ORIENTATION_PORTRAIT, and with all four false the
     * orientation is left unchanged.
     */
    protected void SetSupportedOrientations(boolean supportsLandscape, boolean supportsUpsideDownLandscape, boolean supportsPortrait, boolean supportsUpsideDownPortrait) {
        if( (supportsLandscape || supportsUpsideDownLandscape) &&
                (supportsPortrait || supportsUpsideDownPortrait)) {
            // support all
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else if( supportsLandscape || supportsUpsideDownLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if( supportsPortrait || supportsUpsideDownPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        try {

        	// The in-app purchase manager sees each result first, and handling stops when it
        	// returns true.
        	if (GSIAPManager.onActivityResult(requestCode, resultCode, data)) {
        		return;
        	}
        	
            if (requestCode == __KEYBOARD_ACTIVITY) {

                // Each event carries one string, the entered text or an empty string on cancel; an
                // exception here, including a null data intent on success, is swallowed by the
                // catch below.
                if (resultCode == Activity.RESULT_OK) {
                    String enteredText = data.getStringExtra("textValue");
                    String[] values = { enteredText };
                    GameState.RaiseExternalEvent(_S, "keyboardInputEntered", values, values.length);
                } else {
                    String[] values = { "" };
                    GameState.RaiseExternalEvent(_S, "keyboardInputCancelled", values, values.length);
                }

                return;
            }
        } catch (Exception e) {

            // Do nothing
        }

    }

    // Rounds up to the next power of two
    private static int powerOf2( int x ) {
        // Subtracting one first keeps exact powers: 64 becomes 63, the shifts fill every bit below
        // the highest set bit, and adding one returns 64, while 100 fills from 99 to 127 and gives
        // 128; 0 gives 0, and values above 2 to the 30 overflow to a negative number.
        --x;
        x |= x >> 1;
        x |= x >> 2;
        x |= x >> 4;
        x |= x >> 8;
        x |= x >> 16;
        ++x;
        return x;
    }


    public void nativeCrashed() {
        Log.e(LOG_TAG, "NATIVE CODE CRASH");
    }

    @Override
    public boolean dispatchGenericMotionEvent (MotionEvent motionEvent) {
        // Below API 16 motion events are not passed on and false is returned; otherwise the
        // joystick manager gets the first chance.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return false;
        }

        if (_joystickManager == null) {
            return super.dispatchGenericMotionEvent(motionEvent);
        }

        // Call super if it could not be handled
        return _joystickManager.handelMotionEvent(motionEvent) || super.dispatchGenericMotionEvent(motionEvent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {

        // Each key event first re-checks for new joysticks; below API 16 key events are neither
        // handled nor passed to super, and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            if (_joystickManager == null) {
                return super.dispatchKeyEvent(keyEvent);
            }

            InputManager inputManager = (InputManager) getSystemService(Context.INPUT_SERVICE);
            _joystickManager.checkForNewJoysticks( inputManager );

            // Call super if it could not be handled
            return _joystickManager.handelButtonEvent(keyEvent) || super.dispatchKeyEvent(keyEvent);
        }

        return false;
    }

	/**
	 * Base defaults report no in-app purchase provider name and no game service support until a
	 * subclass overrides them.
	 */
	public String GetIAPProviderName() {
		return null;
	}
    
    public void endActivity() {
    	finish();
    }

    public void initServices() {
    }

    public boolean GooglePlayGameSupported() {
        return false;
    }
    
    public boolean UsesGooglePlayGameAchievements() {
        return false;
    }
    public boolean UsesGooglePlayGameLeaderboards() { 
        return false;
    }
}
