/*
 * Holds process-wide static settings for a game player, plus a thin Java front end to a native
 * engine addressed by a long handle S. The view geometry fields feed getGameX and getGameY, which
 * the touch handlers use to turn touch coordinates into game coordinates. Each handle-taking
 * wrapper takes the one shared msLuaLock before calling its native counterpart and releases it in
 * finally, so calls made through these wrappers run one at a time across threads. A handle from
 * NewState is set up with Init, then passed to the other wrappers until DestroyState. PgfVersion
 * caches a version string, building and destroying a temporary handle when given none.
 */
package com.welbelia.common;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class GameState
{
  public static String LOG_TAG = "GameState";
  public static Object activity = null;
  /**
   * Atomic, unlike the plain flags beside it, so reads and writes made from different threads see
   * a consistent value.
   */
  public static AtomicBoolean isPlaying = new AtomicBoolean(false);
  public static boolean playedFirstFrame = false;
  public static boolean hasInitialized = false;
  public static boolean isNativeOrientationPortrait = true;

  public static boolean shouldCropGameView = true;
  public static boolean shouldMaintainAspect = true;

  public static boolean shouldUseGlEs2 = false;

  public static boolean shouldUseCustomLoadingWheel = false;

  public static boolean shouldHandleBackButton = false;

  public static boolean maintainAspect ()
  {
    return shouldMaintainAspect;
  }

  /**
   * Offset and size of the drawing area, in the same units as the touch coordinates given to
   * getGameX and getGameY, which subtract the offset and divide by the size.
   */
  public static int viewX = 0;
  public static int viewY = 0;
  public static int viewWidth = 0;
  public static int viewHeight = 0;

  /**
   * Size of the game's own coordinate space that view coordinates are scaled into.
   */
  public static int gameWidth = 0;
  public static int gameHeight = 0;
  public static int  gameOrientation = 0;


  /**
   * Float arithmetic throughout, e.g. viewX 100, viewWidth 800, gameWidth 480 and inX 500 give
   * (400 * 480) / 800 = 240; while viewWidth is still 0 the result is infinity or NaN rather than
   * an exception.
   */
  public static float getGameX(float inX)
  {
    return ( (inX - viewX) * gameWidth) / viewWidth;
  }

  /**
   * Same mapping on the vertical axis, using viewY, viewHeight and gameHeight.
   */
  public static float getGameY(float inY)
  {
    return ( (inY - viewY) * gameHeight) / viewHeight;
  }

  //=================================
  // Native methods
  //=================================
  private static ReentrantLock msLuaLock = new ReentrantLock();

  /**
   * These private natives are called only from inside the locked methods further down.
   */
  private static native long LuaNewState();
  private static native void LuaDestroyState(long S);
  private static native void LuaInit(long S, String basePath, boolean useGlEs2,
      AssetManager assetManager, String UUID, String subscriberID,
      String deviceID, String imeiNumber);
  private static native void LuaLoadGame(long S, String sceneID);
  private static native void LuaSetScreenSize(long S, float width, float height);

  private static native void LuaPlay(long S);
  private static native void LuaPause(long S);
  private static native void LuaStop(long S);
  private static native void LuaReset(long S);

  private static native void LuaUpdate(long S, float dt);
  private static native void LuaRender(long S);

  private static native void LuaKeyDown(long S, String key);
  private static native void LuaKeyUp(long S, String key);
  private static native void LuaTouchDown(long S, float x, float y, int pointerId, int touchCount);
  private static native void LuaTouchUp(long S, float x, float y, int pointerId, int touchCount);
  private static native void LuaTouchMoved(long S, float x, float y, int pointerId);
  private static native void LuaAccelerated(long S, float x, float y, float z);

  private static native int LuaSetDeviceOrientation(long S, int gsOrientation, int orientation);
  private static native int[] LuaGetIntendedDisplaySize(long S);
  private static native void LuaSetShouldChangeToScene(long S, String sceneID);
  private static native void LuaRaiseExternalEvent(long S, String eventName, String[] args, int argCount);

  private static native long LuaTotalBytesUsed(long S);
  private static native void LuaSetUpGL(long S);

  private static native String LuaGetPgfVersion(long S);
  /**
   * Filled by PgfVersion; it stays null, and later calls try again, if the native read throws or
   * returns null.
   */
  private static String viewerPgfVersion = null;


  /**
   * These public natives take no engine handle and are called directly, without msLuaLock.
   */
  public static native void ImageAllocated(int width, int height);
  public static native long ImageBytesUsed();
  public static native long SoundBytesUsed();

  public static native String VerifyDevice();

  public static native void SetupBackButtonSupport();

  /**
   * Returns a table reference that the functions below take to read column and row counts, row
   * titles and cells, and to write a cell.
   */
  public static native long GetTableNamed( String name );

  public static native int NumberOfColumns( long tableRef );
  public static native int NumberOfRows( long tableRef );
  public static native String RowTitle( long tableRef, int row );
  public static native String CellValue( long tableRef, int row, int column );
  public static native void SetCellValue( long tableRef,int row,int column, String value );

  /**
   * A failure while creating the handle is logged by its message and rethrown, so callers still
   * see it; the lock is released in finally either way.
   */
  public static long NewState()
    throws Exception
  {
    try
    {
      msLuaLock.lock();
      return LuaNewState();
    }
    catch (Exception e)
    {
      Log.d(LOG_TAG, e.getMessage());
      throw e;
    }
    finally
    {
      msLuaLock.unlock();
    }
  }

  public static void DestroyState(long S)
    throws Exception
  {
    try
    {
      msLuaLock.lock();
      LuaDestroyState(S);
    }
    finally
    {
      msLuaLock.unlock();
    }
  }

  public static void Init(long S, String basePath, boolean useGlEs2, AssetManager assetManager,
      String UUID, String subscriberID, String deviceID, String imeiNumber)
    throws Exception
  {
    try
    {
      msLuaLock.lock();
      LuaInit(S, basePath, useGlEs2, assetManager, UUID, subscriberID, deviceID, imeiNumber);
    }
    finally
    {
      msLuaLock.unlock();
    }
  }

  public static void LoadGame(long S, String sceneID)
    throws Exception
  {
    try
    {
      msLuaLock.lock();
      LuaLoadGame(S, sceneID);
    }
    finally
    {
      msLuaLock.unlock();
    }
  }

  public static void SetScreenSize(long S, float width, float height)
      throws Exception
  {
    try
    {
      msLuaLock.lock();
      LuaSetScreenSize(S, width, height);
    }
    finally
    {
      msLuaLock.unlock();
    }
  }

  public static void Play(long S)
      throws Exception
  {
    try
    {
      msLuaLock.lock();
      LuaPlay(S);
    }
    finally
    {
      msLuaLock.unlock();
    }
  }

  public static void Pause(long S)
    throws Exception
  {
    try
    {
      msLuaLock.lock();
      LuaPause(S);
    }
    finally
    {
      msLuaLock.unlock();
    }
  }

  public static void Stop(long S)
    throws Exception
  {
    try
    {
      msLuaLock.lock();
      LuaStop(S);
    }
    finally
    {
      msLuaLock.unlock();
    }
  }

  public static void Reset(long S)
    throws Exception
  {
    try
    {
      msLuaLock.lock();
      LuaReset(S);
    }
    finally
    {
      msLuaLock.unlock();
    }
  }

  public static void Update(long S, float dt)
      throws Exception
  {
    try
    {
      msLuaLock.lock();
      LuaUpdate(S, dt);
    }
    finally
    {
      msLuaLock.unlock();
    }
  }

  public static void Render(long S)
      throws Exception
  {
    try
    {
      msLuaLock.lock();
      LuaRender(S);
    }
    finally
    {
      msLuaLock.unlock();
    }
  }

  public static void KeyDown(long S, String key)
      throws Exception
  {
    try
    {
      msLuaLock.lock();
      LuaKeyDown(S, key);
    }
    finally
    {
      msLuaLock.unlock();
    }
  }

  public static void KeyUp(long S, String key)
      throws Exception
  {
    try
    {
      msLuaLock.lock();
      LuaKeyUp(S, key);
    }
    finally
    {
      msLuaLock.unlock();
    }
  }

  /**
   * The touch handlers pass coordinates already in game space and pointer ids starting at 1.
   */
  public static void TouchDown(long S, float x, float y, int pointerId, int touchCount)
      throws Exception
  {
    try
    {
      msLuaLock.lock();
      LuaTouchDown(S, x, y, pointerId, touchCount);
    }
    finally
    {
      msLuaLock.unlock();
    }
  }

  public static void TouchUp(long S, float x, float y, int pointerId, int touchCount)
      throws Exception
  {
    try
    {
      msLuaLock.lock();
      LuaTouchUp(S, x, y, pointerId, touchCount);
    }
    finally
    {
      msLuaLock.unlock();
    }
  }

  public static void TouchMoved(long S, float x, float y, int pointerId)
      throws Exception
  {
    try
    {
      msLuaLock.lock();
      LuaTouchMoved(S, x, y, pointerId);
    }
    finally
    {
      msLuaLock.unlock();
    }
  }

  public static void Accelerated(long S, float x, float y, float z)
      throws Exception
  {
    try
    {
      msLuaLock.lock();
      LuaAccelerated(S, x, y, z);
    }
    finally
    {
      msLuaLock.unlock();
    }
  }

  public static int SetDeviceOrientation( long S, int gsOrientation, int orientation )
      throws Exception
  {
    try
    {
      msLuaLock.lock();
      return LuaSetDeviceOrientation(S, gsOrientation, orientation);
    }
    finally
    {
      msLuaLock.unlock();
    }
  }

  /**
   * The array comes straight from native code; its length is not checked here.
   */
  public static int[] GetIntendedDisplaySize( long S )
      throws Exception
  {
    try
    {
      msLuaLock.lock();
      return LuaGetIntendedDisplaySize(S);
    }
    finally
    {
      msLuaLock.unlock();
    }
  }

  public static void 	SetShouldChangeToScene( long S, String sceneID )
      throws Exception
  {
    try
    {
      msLuaLock.lock();
      LuaSetShouldChangeToScene(S, sceneID);
    }
    finally
    {
      msLuaLock.unlock();
    }
  }

  public static long TotalBytesUsed( long S)
      throws Exception
  {
    try
    {
      msLuaLock.lock();
      return LuaTotalBytesUsed(S);
    }
    finally
    {
      msLuaLock.unlock();
    }
  }

  /**
   * params and numArgs are forwarded as given; nothing here checks that numArgs matches the array
   * length.
   */
  public static void RaiseExternalEvent(long S, String eventName, String[] params, int numArgs)
    throws Exception
  {
    try
    {
      msLuaLock.lock();
      LuaRaiseExternalEvent(S, eventName, params, numArgs);
    }
    finally
    {
      msLuaLock.unlock();
    }
  }

  public static void SetUpGL( long S )
    throws Exception
  {
    try
    {
      msLuaLock.lock();
      LuaSetUpGL(S);
    }
    finally
    {
      msLuaLock.unlock();
    }
  }

  /**
   * Returns the cached string, filling it on first use; when S is 0 it builds a temporary handle
   * from the activity's files directory and assets, reads the version from it and destroys it.
   * Every exception in this path is swallowed, so the result may be null.
   */
  public static String PgfVersion( long S, Activity activity )
  {
    if (viewerPgfVersion == null)
    {
      try
      {
        // The lock is reentrant, so the nested NewState, Init and DestroyState calls on this same
        // thread take it again while it is held here.
        msLuaLock.lock();
        boolean createdState = false;
        // createdState is set before NewState runs; the check that S is nonzero below keeps
        // DestroyState from running when creation failed and S is still 0.
        if (S == 0)
        {
          try
          {
            createdState = true;
            S = NewState();
            Init(S, activity.getFilesDir().getPath() + "/", GameState.shouldUseGlEs2, activity.getResources().getAssets(), "", "", "", null);
          }
          catch (Exception e)
          {
          }
        }
        viewerPgfVersion = LuaGetPgfVersion( S );
        if (createdState && S != 0) DestroyState( S );
      }
      catch (Exception e)
      {
      }
      finally
      {
        msLuaLock.unlock();
      }
    }
    // May be null if no attempt so far has produced a value.
    return viewerPgfVersion;
  }
}
