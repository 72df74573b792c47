/*
 * Reads game files either from the AssetManager or from device paths, as the flag fixed at
 * construction decides through open(). Every reader closes its stream and turns an IOException
 * into null or -1. Each descriptor getter works in only one mode and returns null in the other.
 * getAssetFd holds one file open at a time, so each call closes the descriptor that the previous
 * call returned. The remaining methods are overridable hooks with defaults for packaged files.
 */
package com.welbelia.common;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The player's game files. With useAssetManager they are the packaged assets; without it they are
 * files on the device, named by path. A missing file gives null, or -1 as its length, and never
 * throws to the engine.
 */
public class AssetHelper {

    private static final String LOG_TAG = "GSAssetHelper";

    protected final AssetManager _assetManager;
    protected final boolean _useAssetManager;

    // Keeps the last file opened by getAssetFd open while its descriptor is in use.
    private FileInputStream _openFile;

    /**
     * The context is not kept.
     */
    public AssetHelper(Context context, AssetManager assetManager, boolean useAssetManager) {
        _assetManager = assetManager;
        _useAssetManager = useAssetManager;
    }

    /**
     * Packaged files are always there. A helper for downloaded files answers false until they are.
     */
    public boolean isAssetsAvailable() {
        return true;
    }

    /**
     * Path of the expansion file that holds the game, or null when the game is packaged.
     */
    public String getExpansionFilePath() {
        return null;
    }

    /**
     * Hook for helpers that check their files when the activity starts.
     */
    public void onStart() {
    }

    /**
     * Hook for helpers that release their files when the activity stops.
     */
    public void onStop() {
    }

    /**
     * Every reader below goes through this method, so overriding it changes the source for all of
     * them.
     */
    protected InputStream open(String name) throws IOException {
        return _useAssetManager ? _assetManager.open(name) : new FileInputStream(name);
    }

    public long getAssetLength(String name) {
        try (InputStream in = open(name)) {
            // The length is whatever available() reports on a freshly opened stream, that is, the
            // bytes readable without blocking. A file that cannot be opened gives -1.
            return in.available();
        } catch (IOException e) {
            Log.w(LOG_TAG, "getAssetLength: missing " + name);
            return -1;
        }
    }

    public byte[] getAssetBytes(String name) {
        try (InputStream in = open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads until read() returns 0 or -1, so an empty file yields an empty array, not
            // null.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Log.w(LOG_TAG, "getAssetBytes: missing " + name);
            return null;
        }
    }

    public byte[] getTableBytes(String name) {
        // Returns the same bytes as getAssetBytes through a separate public entry point that a
        // subclass may override.
        return getAssetBytes(name);
    }

    public Bitmap getAssetBitmap(String name) {
        try (InputStream in = open(name)) {
            // decodeStream returns null for data it cannot decode, so null covers both a missing
            // file and an undecodable image; neither case is logged.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A descriptor into the package for a packaged file stored uncompressed, else null.
     */
    public AssetFileDescriptor getAssetAfd(String name) {
        if (!_useAssetManager) {
            return null;
        }
        try {
            // openFd throws for an asset stored compressed, and the catch turns that into null.
            return _assetManager.openFd(name);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A descriptor of a file on the device, else null.
     */
    public FileDescriptor getAssetFd(String name) {
        if (_useAssetManager) {
            return null;
        }
        try {
            // Closing the previous stream invalidates any descriptor handed out earlier, so a
            // caller must be done with it before asking again.
            if (_openFile != null) {
                _openFile.close();
            }
            _openFile = new FileInputStream(name);
            return _openFile.getFD();
        } catch (IOException e) {
            return null;
        }
    }
}
