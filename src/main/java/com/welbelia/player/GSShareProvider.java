/*
 * Content provider that serves the app's packaged files to other apps by path, such as the targets
 * of a share sheet. Only openAssetFile does real work: on first use it builds an AssetHelper,
 * turns the URI path into an asset name, refuses names with a ".." segment and returns the
 * helper's file descriptor. The query, type, insert, update and delete methods return null or
 * zero.
 */
package com.welbelia.player;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

import com.welbelia.common.AssetHelper;

import java.io.FileNotFoundException;
import java.lang.reflect.Constructor;

public class GSShareProvider extends ContentProvider {
  
	    public String LOG_TAG = "GSShareProvider";
  
	    @Override
	    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
		return super.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
	    }

	    @Override
	    public boolean onCreate() {
		return false;
	    }

	    @Override
	    public Cursor query(Uri uri, String[] projection, String selection,
			    String[] selectionArgs, String sortOrder) {
		return null;
	    }

	    @Override
	    public String getType(Uri uri) {
		return null;
	    }

	    @Override
	    public Uri insert(Uri uri, ContentValues values) {
		return null;
	    }

	    @Override
	    public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	    }

	    @Override
	    public int update(Uri uri, ContentValues values, String selection,
			    String[] selectionArgs) {
		return 0;
	    }

	    @Override
	    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		init();
		// The leading slash is dropped, so a URI path "/shots/a.png" becomes the asset name
		// "shots/a.png".
		String filename = uri.getPath().substring(1);
		if (hasParentSegment(filename)) {
			throw new FileNotFoundException(filename);
		}

		return _assetHelper.getAssetAfd(filename);
	    }

	    private static boolean hasParentSegment(String path) {
		// Splits on both / and \, so "a\..\b" is refused too. Only a segment exactly equal to ".."
		// counts, so "..a" is allowed.
		for (String segment : path.split("[/\\\\]")) {
			if (segment.equals("..")) {
				return true;
			}
		}
		return false;
	    }

	    /**
	     * Stays null until the first openAssetFile call, then is reused for later requests.
	     */
	    protected AssetHelper _assetHelper = null;
	    
	    /**
	     * A plain AssetHelper is used when the package cannot be looked up, when the provider's
	     * metadata names a mainFilename, or when the expansion class cannot be built. The
	     * expansion helper is used only when metadata exists without mainFilename and reflection
	     * succeeds.
	     */
	    protected void init(){
		if ( _assetHelper == null ){
			Context context = getContext();
			AssetManager am = context.getAssets();
			
		    	PackageManager pm = context.getPackageManager();
		    	ProviderInfo info = pm.resolveContentProvider(context.getPackageName() + ".shareprovider", PackageManager.GET_META_DATA);
		    	try {
		    	    pm.getPackageInfo(context.getPackageName(), 0);
		    	}
		    	catch (PackageManager.NameNotFoundException e) {
		    	    _assetHelper = new AssetHelper(context, am, true);
		    	    return;
		    	}

		    	if (info.metaData != null) {
		    	    // Check if the main filename has been redefined, in which case there are no expansion
		    	    // files but instead an asset pack was added.
		            String contentMFName = info.metaData.getString("mainFilename");
                    if (contentMFName != null) {
	                _assetHelper = new AssetHelper(context, am, true);
	                return;
                    }

		    	    try {
		    		Class<?> cls = Class.forName("com.welbelia.player.GSExpansionAssetHelper");  
		    		if(cls != null) {
		    		    Constructor<?> constructor = cls.getDeclaredConstructor(Context.class, AssetManager.class, boolean.class);
		    		    _assetHelper = (AssetHelper) constructor.newInstance(context, am, true);
		    		    return;
		    		}
		    	    } catch (Exception e) {
		    		// Ignore and go on, expansion files are not supported.
		    	    }
		    	}

                    	_assetHelper = new AssetHelper(context, am, true);
		}
	    }
}
