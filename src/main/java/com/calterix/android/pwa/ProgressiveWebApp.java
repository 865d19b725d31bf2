package com.calterix.android.pwa;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calterix.android.pwa.caching.VersionCache;
import com.calterix.android.pwa.javascript.from_pwa.JavascriptLocatorInterface;
import com.calterix.android.pwa.javascript.from_pwa.JavascriptStartUpInterface;
import com.calterix.android.pwa.javascript.to_pwa.JavascriptRunner;
import com.calterix.android.pwa.locator.LocationPermissionGrantedListener;
import com.calterix.android.pwa.webservice.AppInfo;
import com.calterix.android.pwa.webservice.AppInfoFetcher;
import com.calterix.android.pwa.webservice.AppInfoListener;

/**
 * This class wraps a Webview with enabled JavaScript interfaces to
 * provide hardware access to the actual PWA.
 * Access to the wrapped PWA is requested from an online web service,
 * which will provide a URL to a Web-Ssite including requested application-
 * short-descriptors and possible-containerVersion.
 */
public class ProgressiveWebApp extends FrameLayout implements AppInfoListener, RetryConnectionListener{

    /**
     * Static, so every instance shares one toast; createStartupToast cancels the previous one so a
     * new message replaces the old one at once.
     */
    private static Toast startupToast;

    private Activity activity;
    private WebView webView;
    /**
     * Counts clicks on the debug button and is never reset.
     */
    private int debugClickCount = 0;

    private String appid;
    private String pwaTargetVersion;
    private String platform;

    private LocationPermissionGrantedListener locationPermissionListener;

    public ProgressiveWebApp(@NonNull Context context) {
        super(context);
    }

    public ProgressiveWebApp(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressiveWebApp(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This methods initializes the PWA-Wrapper view.
     * @param activity the main activity
     * @param splashScreen an optional splash screen (Bitmap)
     * @param appid the app's short description
     * @param containerversion the container's compatible PWA-version
     * @param usedPlatform usually "android"
     */
    public void init(Activity activity, Bitmap splashScreen, String appid, String containerversion, String usedPlatform) {
        // Must run first, because every findViewById below depends on the inflated layout.
        inflate(activity, R.layout.progressive_web_app, this);

        this.appid = appid;
        this.pwaTargetVersion = containerversion;
        this.platform = usedPlatform;
        // activity must be set before startApp, which uses it for the toast and the preferences.
        this.activity = activity;

        ImageView imageView = findViewById(R.id.splashImage);
        imageView.setImageBitmap(splashScreen);

        initDebugButton();
        setProgressBarColor();

        // Runs last so the splash image and progress bar are already in place while the app
        // starts.
        startApp(appid, containerversion, usedPlatform);
    }

    /**
     * 10 times press "debugButton" to make Webview or an error appear
     */
    private void initDebugButton(){
        Button button = findViewById(R.id.debugButton);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                debugClickCount++;

                // Fires on the 11th click and on every click after it.
                if(debugClickCount > 10)
                    setPostStartVisibilities();
            }
        });
    }

    /**
     * Set top bar color on Android 5.0 and above
     * @param red [0-255]
     * @param green [0-255]
     * @param blue [0-255]
     */
    public void setTopBarColor(int red, int green, int blue){
        // setStatusBarColor exists from API 21; on older versions this does nothing. Color.rgb
        // makes the color fully opaque.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.setStatusBarColor(Color.rgb(red, green, blue));
        }
    }

    /**
     * Sets black progress bar color
     */
    private void setProgressBarColor(){
        ProgressBar progressBar = findViewById(R.id.initialLoadProgressBar);
        Drawable drawable = progressBar.getIndeterminateDrawable();
        drawable.setColorFilter(new LightingColorFilter(Color.BLACK, Color.WHITE));
    }

    /**
     * Starts the ProgressiveWebApp in the needed version from cache
     * or by fetching the version from a webservice
     * @param appid the app's short description
     * @param containerversion the container's compatible PWA-version
     * @param usedPlatform usually "android"
     */
    private void startApp(String appid, String containerversion, String usedPlatform){
        createStartupToast("Initializing", Toast.LENGTH_SHORT);

        // Missing stored values read as empty strings, so an empty version means nothing has been
        // cached yet.
        AppInfo appInfo = getStoredAppInfo();

        if(appInfo.getVersion() != null && !appInfo.getVersion().isEmpty()){
            // Order matters: startFromCache sets webView before the background fetch can call
            // onNewAppInfo, which passes webView on to checkForUpdate.
            startFromCache(appInfo, containerversion, usedPlatform);
            checkForNewVersion(appid, containerversion);
        }else{
            startWithEmptyCache(appid, containerversion, usedPlatform);
        }
    }

    /**
     * If a version has already been cached, it will be started from there
     * and a possible existence is checked in background by fetching PWA - version and url
     * @param appid the app's short description
     * @param containerversion the container's compatible PWA-version
     */
    private void checkForNewVersion(String appid, String containerversion){
        new AppInfoFetcher().fetchAppInfoAsync(this, appid, containerversion);
    }

    /**
     * Fetches PWA - version and url synchronously.
     * @param appid the app's short description
     * @param containerversion the container's compatible PWA-version
     * @param usedPlatform usually "android"
     */
    private void startWithEmptyCache(String appid, String containerversion, String usedPlatform){
        // Blocks the calling thread until the web service answers; null means no usable answer.
        AppInfo appInfo = new AppInfoFetcher().fetchAppInfoSync(appid, containerversion);
        // cacheAppInfo ignores null, so a failed fetch leaves the cache empty and the next retry
        // fetches again.
        cacheAppInfo(appInfo);

        if(appInfo != null){
            initWebView(appInfo, containerversion, usedPlatform);
        }else{
            // Retry in the dialog calls retryConnection, which restarts the whole startApp
            // sequence.
            showNoConnectionDialog();
        }
    }

    /**
     * Show a dialog to open internet connection
     */
    private void showNoConnectionDialog(){
        new NoConnectionDialog().show(activity, this);
    }

    /**
     * Start a PWA from the version cache
     * @param appInfo url and version WITHOUT application parameters
     * @param pwaTargetVersion the container's compatible PWA version
     * @param usedPlatform usually "android"
     */
    private void startFromCache(AppInfo appInfo, String pwaTargetVersion, String usedPlatform){
        initWebView(appInfo, pwaTargetVersion, usedPlatform);
    }

    /**
     * After the webview has loaded, make splash screen and loading spinner disappear
     */
    public void setPostStartVisibilities(){
        final ImageView loadingScreen = findViewById(R.id.splashImage);
        final ProgressBar loadingSpinner = findViewById(R.id.initialLoadProgressBar);
        // This is called from the JavaScript bridge, which does not run on the UI thread, so the
        // view changes are posted to it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // startupToast is non-null here once init has run, since startApp creates it
                // before anything can call this method.
                startupToast.cancel();

                loadingSpinner.setVisibility(GONE);

                // The splash image stays visible 1000 ms longer than the spinner.
                loadingScreen.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingScreen.setVisibility(GONE);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Creates the toast at the bottom of the screen to inform about loading status
     * NOTE THAT FOR THIS METHOD THE ACTIVITY MUST BE SET
     * @param text message to display
     * @param duration Toast.LENGTH_SHORT; Toast.LENGTH_LONG
     */
    public void createStartupToast(String text, int duration){
        if(startupToast != null)
            startupToast.cancel();

        startupToast = Toast.makeText(activity.getApplicationContext(), text, duration);
        startupToast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        startupToast.show();
    }

    /**
     * This method is called in background by the AppInfoFetcher when the webservice responded
     * and informs for changes in case there is a cache for this application
     * @param appInfo versionId and fetched url
     */
    @Override
    public void onNewAppInfo(AppInfo appInfo){
        if(appInfo != null){
            // Reached with a cached version, so checkForUpdate compares the fetched version with
            // it. A change clears the WebView cache and empties the stored version, so the next
            // start fetches afresh.
            SharedPreferences sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE);
            VersionCache versionCache = new VersionCache(sharedPreferences);
            versionCache.checkForUpdate(webView, appInfo.getVersion(), appInfo.getUrl());
        }
    }

    /**
     * Returns the stored version-id and url
     * @return empty version and url if not stored before
     */
    private AppInfo getStoredAppInfo(){
        SharedPreferences sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE);
        VersionCache versionCache = new VersionCache(sharedPreferences);
        AppInfo appInfo = versionCache.readStoredAppInfo();

        return appInfo;
    }

    /**
     * This method sets all html-5 specific webview settings.
     * Creates JS-interfaces to PWA. Opens online PWA web page
     * @param appInfo the new information about web page and version
     * @param containerVersion the containerVersion which will be sent for compatibility reasons
     * @param usedPlatform usually "android"
     */
    private void initWebView(AppInfo appInfo, String containerVersion, String usedPlatform){
        UrlBuilder urlBuilder = new UrlBuilder();
        // Fills the placeholders in the stored or fetched url; the version and url must be
        // non-null.
        String url = urlBuilder.addAppParams(appInfo.getUrl(), appInfo.getVersion(), containerVersion, usedPlatform);

        webView = findViewById(R.id.pwaWebview);
        // Cached resources are used even when stale, which is why VersionCache clears the WebView
        // cache when the version changes.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // Interfaces are added before loadUrl so the loaded page can see them; each init fills the
        // static fields the bridge instances read.
        webView.addJavascriptInterface(new JavascriptLocatorInterface(), "locatorInterface");
        JavascriptLocatorInterface.init(this, activity, webView, (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        webView.addJavascriptInterface(new JavascriptStartUpInterface(), "startUp");
        JavascriptStartUpInterface.init(this);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(getClass().toString(), description);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Dial and mail links go to other apps. Returning true stops the WebView from
                // loading them; false lets it load the url itself.
                if (url.startsWith("tel:"))
                {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    activity.startActivity(intent);
                    return true;
                } else if (url.startsWith("mailto:")){
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    activity.startActivity(intent);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Loading about:blank is taken as a failed start and brings up the no-connection
                // dialog.
                if(url.equals("about:blank"))
                    showNoConnectionDialog();
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // JavaScript is enabled before loadUrl so the page and the bridges run from the first
        // load.
        webView.loadUrl(url);

        JavascriptRunner jsRunner = new JavascriptRunner();
        jsRunner.setAndroidPlatform(webView);
    }

    /**
     * Cache this version and url
     * @param appInfo the new information about web page and version
     */
    private void cacheAppInfo(AppInfo appInfo){
        if(appInfo != null){
            SharedPreferences sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE);
            VersionCache versionCache = new VersionCache(sharedPreferences);
            versionCache.storeVersion(appInfo.getVersion(), appInfo.getUrl());
        }
    }

    /**
     * Android back-button listener for webView-Browser steps back in web page history
     * @param keyCode the pressed key
     * @param event the key event
     * @return true if the back key was handled
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only key-down events are handled. The back key is always consumed: it steps back in the
        // WebView history or, at its start or before the WebView exists, finishes the activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        activity.finish();
                    }

                    return true;
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Triggered from no-connection dialog. Tries to start from cache or requests
     * new app info
     */
    @Override
    public void retryConnection() {
        // Uses the values saved by init, so init must have run.
        startApp(appid, pwaTargetVersion, platform);
    }

    public void requestPermissions(LocationPermissionGrantedListener locationPermissionListener) {

        // Kept for permissionCallback, which receives the answer to the asynchronous request
        // below.
        this.locationPermissionListener = locationPermissionListener;

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The result is delivered to the activity's permission callback, not returned here;
            // 200 is the request code.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);
        } else {
            this.locationPermissionListener.permissionsGranted();
        }

    }

    public void permissionCallback(int requestCode, String[] permissions, int[] grantResults) {
        boolean permissionGranted = false;

        // An empty result, as when the request is interrupted, leaves permissionGranted false, and
        // the listener is not called.
        if(grantResults.length > 0 && permissions.length == grantResults.length) {
            for(int i = 0; i < permissions.length; i++) {
                permissionGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }

        if(permissionGranted) {
            locationPermissionListener.permissionsGranted();
        }
    }

}
