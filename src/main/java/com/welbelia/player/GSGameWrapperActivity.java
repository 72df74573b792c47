/*
 * Hosts the game player and connects it to ads, analytics, in-app purchases, game services and
 * sharing, with settings read from resources looked up by name. onCreate starts analytics, probes
 * an Amazon helper class by reflection, stores back-button and loading-wheel settings in GameState
 * and tries to install an expansion asset helper, all before the base class's onCreate.
 * initServices later builds the ad managers and starts IAP and game services. Lifecycle callbacks
 * forward to the ad managers when present, to analytics and to the IAP manager. StartSendTweet
 * offers each message to ad, analytics and rating handlers before falling back to a share sheet.
 */
package com.welbelia.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welbelia.common.AssetHelper;
import com.welbelia.common.GSAdFactory;
import com.welbelia.common.GSIAPManager;
import com.welbelia.common.GSIBannerAdManager;
import com.welbelia.common.GSIFullScreenAdManager;
import com.welbelia.common.GSPlayerActivity;
import com.welbelia.common.GSPurchaseTable;
import com.welbelia.common.GameServices;
import com.welbelia.common.GameState;
import com.welbelia.player.analytics.GSAnalyticsManager;
import com.welbelia.player.game.GameServicesManager;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class GSGameWrapperActivity extends GSPlayerActivity {

    private static final String LOG_TAG = "GSPlayer";
    private static final String LOG_TAG_IAP = "GSIAP";

    /**
     * Both ad managers come from GSAdFactory in initServices and may be null; each use in this
     * class checks for null first.
     */
    protected GSIFullScreenAdManager _fullScreenAdManager;
    protected GSIBannerAdManager _bannerAdManager;
    /**
     * Starts as true only on a detected Kindle Fire or Fire TV, but initServices also sets it when
     * GSQuitsOnBackButton is false, and dispatchKeyEvent reads it to decide whether back becomes
     * esc.
     */
    protected boolean _isAmazonDevice;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	// Analytics is created first because the lifecycle methods below call _analyticsManager
    	// without a null check.
    	_analyticsManager = new GSAnalyticsManager();
    	_analyticsManager.onCreate(this);
    	
        Resources res = getResources();

        // If a resource name is missing, getIdentifier yields 0 and getBoolean throws, so the bool
        // resources read here must exist.
        GameState.shouldUseCustomLoadingWheel = res.getBoolean (res.getIdentifier("GSCustomLoadingWheel", "bool", getPackageName()));

        _isAmazonDevice = false;
        // A missing Amazon helper class leaves cls null, and the device then counts as non-Amazon.
        Class<?> cls = null;
        try {
            cls = Class.forName("com.welbelia.common.Amazon");
        } catch (Exception e) {

        }
        if(cls != null) {
            try {
                Field field = cls.getDeclaredField("_isFireTVRemoteSupported");
                if(field != null) {
                    // Copies the GSFireTvRemoteSupported flag into the helper's static field,
                    // which is why the target object is null.
                    field.set(null, res.getBoolean(res.getIdentifier("GSFireTvRemoteSupported", "bool", getPackageName())));
                }

                // The device counts as Amazon if either isKindleFire or isFireTV returns true; if
                // any reflective step throws, the field keeps the false value set above.
                Method method = cls.getMethod("isKindleFire");
                boolean isAmazon = false;
                if(method != null) {
                    isAmazon = ((Boolean) method.invoke(null)).booleanValue();
                }

                method = cls.getMethod("isFireTV");
                if(method != null) {
                    isAmazon = isAmazon || ((Boolean) method.invoke(null)).booleanValue();
                }

                _isAmazonDevice = isAmazon;
            } catch (Exception e) {

            }
        }

        // The game handles back unless the app is set to quit on it: GSQuitsOnBackButton false
        // gives shouldHandleBackButton true.
        GameState.shouldHandleBackButton = !res.getBoolean (res.getIdentifier("GSQuitsOnBackButton", "bool", getPackageName()));

        // The asset helper is installed before super.onCreate runs, so it is already in place when
        // the base activity is created.
        setupExpansionAssetHelper();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void initServices() {
        Resources res = getResources();

        GameState.shouldCropGameView = res.getBoolean (res.getIdentifier("GSOverscan", "bool", getPackageName()));
        GameState.shouldMaintainAspect = res.getBoolean (res.getIdentifier("GSPreserveAspectRatio", "bool", getPackageName()));

        _fullScreenAdManager = GSAdFactory.fullScreenAdManager();
        _bannerAdManager = GSAdFactory.bannerAdManager();

        // Back-button support is also set up on Amazon devices, even when the app is configured to
        // quit on back.
        if (_isAmazonDevice || GameState.shouldHandleBackButton) {
            GameState.SetupBackButtonSupport();
        }

        // From here on the flag is true whenever the device is Amazon or back is not set to quit.
        // dispatchKeyEvent tests this same condition.
        _isAmazonDevice = _isAmazonDevice || !res.getBoolean (res.getIdentifier("GSQuitsOnBackButton", "bool", getPackageName()));

        if (Log.isLoggable(LOG_TAG_IAP, Log.DEBUG)) {
            Log.d(LOG_TAG_IAP, "Initializing IAP Manager.");
        }
        GSIAPManager.initialize();

        GameServicesManager.initialize(this);
    }

    /**
     * Only when the GPlayXFVersionCode resource is above zero does this load
     * GSExpansionAssetHelper by reflection and store it in _assetHelper. The launching intent's
     * useAssetManager extra, true by default, is passed to its constructor. Any failure, including
     * a missing resource or class, is logged and returns false, leaving _assetHelper unchanged.
     */
    protected boolean setupExpansionAssetHelper() {
        try {
            Resources res = getResources();
            int gPlayXFVersionCode = res.getInteger(res.getIdentifier("GPlayXFVersionCode", "integer", getPackageName()));
            if(gPlayXFVersionCode > 0) {
                Class<?> cls = Class.forName("com.welbelia.player.GSExpansionAssetHelper");
                if(cls != null) {
                    Constructor<?> constructor = cls.getDeclaredConstructor(Context.class, AssetManager.class, boolean.class);
                    boolean useAssetManager = getIntent().getBooleanExtra("useAssetManager", true);
                    _assetHelper = (AssetHelper) constructor.newInstance(this, getAssets(), useAssetManager);
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error trying to create an ExpansionAssetHelper: " + e.toString());
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void setUpView(){
    	hideSystemUI();
    	super.setUpView();
    }

    /**
     * Assumes _progressImage is currently a child of _loadingLayout; the field is cleared
     * afterwards so no stale view is kept.
     */
    protected void destroyExpansionProgressImage() {
        _loadingLayout.removeView(_progressImage);
        _progressImage = null;
    }

    /**
     * Builds a centered, unscaled image of the "splash" drawable, sized to its content. The view
     * is not attached to any layout here, so the caller must add it.
     */
    protected void createExpansionProgressImage() {
        if (Log.isLoggable(LOG_TAG, Log.DEBUG))
            Log.d(LOG_TAG, "Creating Loading Image");
        _progressImage = new ImageView(this);
        _progressImage.setScaleType(ImageView.ScaleType.CENTER);
        Resources res = getResources();
        int resId = res.getIdentifier("splash", "drawable", getPackageName());
        _progressImage.setImageResource(resId);
        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        _progressImage.setLayoutParams(lparams);
    }
    
    @Override
    protected void onStart() {
    	// Immersive mode is reapplied on every start, so the bars are hidden again each time the
    	// activity becomes visible.
    	hideSystemUI();
    	super.onStart();
    	
        if (_fullScreenAdManager != null) {
            _fullScreenAdManager.onStart();
        }
        if (_bannerAdManager != null) {
            _bannerAdManager.onStart();
        }
    	getAnalyticsManager().onStart(this);
    }

    @Override
    protected void onResume() {
    	super.onResume();
        if (_fullScreenAdManager != null) {
            _fullScreenAdManager.onResume();
        }
        if (_bannerAdManager != null) {
            _bannerAdManager.onResume();
        }
    	_analyticsManager.onResume(this);
        GSIAPManager.onResume();
    }

    @Override
    protected void onPause() {
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "Pause IAP Manager.");
        }

    	super.onPause();
        if (_fullScreenAdManager != null) {
            _fullScreenAdManager.onPause();
        }
        if (_bannerAdManager != null) {
            _bannerAdManager.onPause();
        }
    	_analyticsManager.onPause(this);

        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG_IAP, "Pause IAP Manager.");
        }
        GSIAPManager.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (_fullScreenAdManager != null) {
            _fullScreenAdManager.onStop();
        }
        if (_bannerAdManager != null) {
            _bannerAdManager.onStop();
        }
    	_analyticsManager.onStop(this);
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG_IAP, "Stop IAP Manager.");
        }
        GSIAPManager.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        GSPurchaseTable.onDestroy();

        if (_fullScreenAdManager != null) {
            _fullScreenAdManager.onDestroy();
        }
        if (_bannerAdManager != null) {
            _bannerAdManager.onDestroy();
        }
    	_analyticsManager.onDestroy(this);
    	if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG_IAP, "Destroy IAP Manager.");
        }
        GSIAPManager.onDestroy();
    }
    
    @Override
    public void onBackPressed() {

    	// The full-screen ad manager gets the back press first. The activity's default back
    	// handling runs only when that manager is absent or returns false.
    	if(_fullScreenAdManager == null || !_fullScreenAdManager.onBackPressed()){
    		super.onBackPressed();
    	}    	
    }
    
    @Override
    public long getAppId() {
        // Parses the appId string resource as a long. Text that is not a whole number, such as
        // "12ab", is logged and yields 0, so callers get 0 both for a real 0 and for unparsable
        // text.
        Resources res = getResources();
        String appId = res.getString(res.getIdentifier("appId", "string", getPackageName()));

        if (appId != null) {
            try {
                return Long.parseLong(appId);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error parsing appId " + appId);
            }
        }

        return 0;
    }

    @Override
    public long getUserId_2() {
        Resources res = getResources();
        String userId = res.getString(res.getIdentifier("userId", "string", getPackageName()));

        if (userId != null) {
            try {
                return Long.parseLong(userId);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error parsing userId " + userId);
            }
        }

       return 0;
    }

    @Override
    public void onAdFinished(){
    	super.onAdFinished();
        if (_fullScreenAdManager != null) {
        	_fullScreenAdManager.onAdFinished();
        }
    }

    @Override
    protected void trackSceneChange(String from, String to){
    	getAnalyticsManager().trackSceneChange(from, to);
    }
    
    @Override
    protected void ShowBanner(int position) {
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d("GSAds", "ShowBanner - " + Integer.toString(position));
        }

        if (_bannerAdManager != null) {
        	_bannerAdManager.showBanner(position);
        }
    }

    /**
     * Acts only when both msg and image are non-empty, and passes image to showAd with 1 for
     * interstitial and 2 for rewarded. Without a full-screen manager the ad is reported finished
     * at once, so the game's completion path still runs. Returns true only for these two commands.
     */
    private boolean tweetMessageHandlerAds(String msg, String image) {
        if (msg != null && !msg.isEmpty() && image != null && !image.isEmpty()) {
            if ( msg.equals("gs:showInterstitialAd") ) {
                if (_fullScreenAdManager != null) {
                    _fullScreenAdManager.showAd(1, image);
                } else {
                    onAdFinished();
                }
                return true;
            } else if ( msg.equals("gs:showRewardedAd") ) {
                if (_fullScreenAdManager != null) {
                    _fullScreenAdManager.showAd(2, image);
                } else {
                    onAdFinished();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The event text is split on the literal ":|:" separator. "level:|:5" tracks ("level", "5"),
     * "start" tracks ("start", null), and any parts after the second are dropped.
     */
    private boolean tweetMessageHandlerAnalytics(String msg, String image) {
        if (msg != null && !msg.isEmpty() && image != null && !image.isEmpty()) {
            if ( msg.equals("gs:trackEvent") ) {
                String[] separated = image.split("\\:\\|\\:");
                if (separated.length > 1) {
                    _analyticsManager.trackEvent(separated[0], separated[1]);
                } else {
                    _analyticsManager.trackEvent(separated[0], null);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the other handlers this one needs only a non-empty msg; image is checked just for the
     * value "pause".
     */
    private boolean tweetMessageHandlerRatings(String msg, String image) {
        Log.d(LOG_TAG, "======== tweetMessageHandlerRatings: " + msg + ":" + image);
        if (msg != null && !msg.isEmpty()) {
            if (msg.equals("gs:rateApp")) {
                ReviewManager manager = ReviewManagerFactory.create(this);
                Task<ReviewInfo> request = manager.requestReviewFlow();
                // With image "pause" the renderer is paused while the review request runs. It is
                // resumed in the completion listener, which runs whether or not the request
                // succeeds.
                if ("pause".equals(image)) {
                	_renderer.requestPause();
                }
                request.addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // We got the ReviewInfo object
                        ReviewInfo reviewInfo = task.getResult();
                    }
                    if ("pause".equals(image)) {
                    	_renderer.requestResume();
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * Each handler returns true once it recognizes msg, and the first match ends the call, so
     * recognized commands never reach the share sheet.
     */
    @Override
    protected void StartSendTweet(String msg, boolean landscape, String image) {
        /*
         * Chat Custom Behaviors
         */

        if ( tweetMessageHandlerAds(msg, image)) {
            return;
        } else if ( tweetMessageHandlerAnalytics(msg, image)) {
            return;
        } else if ( tweetMessageHandlerRatings(msg, image)) {
            return;
        }

        /*
         * Share Sheet
         */
    
    	Intent shareIntent = new Intent();
    	shareIntent.setAction(Intent.ACTION_SEND);
        // IDFA requests, either "gs:requestIDFA" or "requestIDFA" in both arguments, are only
        // logged, and no share sheet is shown.
        if ("gs:requestIDFA".equals(msg) || ("requestIDFA".equals(msg) && "requestIDFA".equals(image)))
        {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, "Request IDFA");
            }
            return;
        }
    	if(image != null && image.length() > 0){
    		if(image.indexOf("http://") == 0 || image.indexOf("https://") == 0){
                if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                    Log.d(LOG_TAG, "https image, appending to msg.");
                }
    			msg += "\n" + image;
                if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                    Log.d(LOG_TAG, msg);
                }
    		} else {
	    		final String uriStr = "content://" + getPackageName() + ".shareprovider/" + image;
                if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                    Log.d(LOG_TAG, "Local img: " + uriStr);
                }
	    		final Uri uri = Uri.parse(uriStr);	    		
	    		shareIntent.setType("image/*");
	    		shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
    		}
    	} 
    	if(msg != null && msg.length() > 0){
    		shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
    		shareIntent.setType("text/plain");
    	}
    	
    	startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    @Override
    protected void UpdatePrivateDataConsentForAds(int state){
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d("GSAds", "UpdatePrivateDataConsentForAds - " + Integer.toString(state));
        }

        if (_bannerAdManager != null) {
            _bannerAdManager.updateConsentState(state);
        }

        if (_fullScreenAdManager != null) {
            _fullScreenAdManager.updateConsentState(state);
        }

        if(getAnalyticsManager() != null) {
            getAnalyticsManager().updateConsentState(state);
        }
    }

    @Override
    protected void HideBanner() {
        if (_bannerAdManager != null) {
        	_bannerAdManager.hideBanner();
        }
    }
    
    @Override
    protected void InterstitialAdDisplay(final int show, boolean landscape) {
        if (_fullScreenAdManager != null) {
            // With no full-screen manager the ad is reported finished immediately, as in
            // tweetMessageHandlerAds.
            _fullScreenAdManager.showAd(show, landscape);
        } else {
            onAdFinished();
        }
    }

    @Override
    public boolean GooglePlayGameSupported() {
        Resources res = getResources();
        return res.getBoolean(res.getIdentifier("GSUsesGooglePlayGameLeaderboards", "bool", getPackageName())) ||
            res.getBoolean(res.getIdentifier("GSUsesGooglePlayGameAchievements", "bool", getPackageName()));
    }

    @Override
    public boolean UsesGooglePlayGameAchievements() {
        Resources res = getResources();
        return res.getBoolean(res.getIdentifier("GSUsesGooglePlayGameAchievements", "bool", getPackageName()));
    }

    @Override
    public boolean UsesGooglePlayGameLeaderboards() {
        Resources res = getResources();
        return res.getBoolean(res.getIdentifier("GSUsesGooglePlayGameLeaderboards", "bool", getPackageName()));
    }

    @Override
    public String GetIAPProviderName() {
        Resources res = getResources();
        return res.getString(res.getIdentifier("IAPProvider", "string", getPackageName()));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is kept from the OS and passed to the game as an "esc" key instead.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && (_isAmazonDevice || (GameState.shouldHandleBackButton))) {
            // Below API 16 the back key is still held back from the activity but is never sent to
            // the game.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                InputManager im = (InputManager)getSystemService(INPUT_SERVICE);
                _joystickManager.checkForNewJoysticks(im);
                // If the joystick manager handles the event, the game gets nothing extra.
                // Otherwise key down and key up become esc down and esc up.
                if (!_joystickManager.handelButtonEvent(event)) {
                    if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                        try {
                            GameState.KeyDown(_S, "esc");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if( event.getAction() == KeyEvent.ACTION_UP ) {
                        try {
                            GameState.KeyUp(_S, "esc");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Returning without calling super keeps the activity's default back handling from
            // seeing this key.
            return false;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Log.isLoggable(LOG_TAG, Log.DEBUG))
            Log.d(LOG_TAG, "onActivityResult(" + Integer.toString(requestCode)+","+Integer.toString(resultCode)+")");

        GameServices.onActivityResult(requestCode, resultCode, data);
    }

    public View getRootViewGroup() {
        Resources res = getResources();
        return findViewById(res.getIdentifier("rootViewGroup", "id", getPackageName()));
    }
    
    protected void hideSystemUI() {
    	// Sticky immersive mode hides the status and navigation bars and lays content out behind
    	// them. A swipe shows the bars only briefly before they hide again.
    	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    	        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    	        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    	        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    	        | View.SYSTEM_UI_FLAG_FULLSCREEN
    	        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
