/*
 * Hosts the full-screen WebView that shows the casino site, with an intro video dialog and a
 * splash dialog in front of it. onCreate builds both dialogs, shows the intro when
 * Setup.AddedIntro is set and the splash otherwise, then hands the dialogs, error text, animation
 * and skip button to CustomWebViewClient. It appends ExternalGoodies' device query string to
 * Setup.setURL for the first load. Back walks the WebView history, and each resume reports app
 * activation to Facebook.
 */
package com.bridatix.palace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.AppEventsLogger;

public class MainActivity extends Activity {
	private ExternalGoodies externalGoodies;// pull stats from phone;
	private WebView wvpage;
	private VideoView videoView;
	private CustomWebViewClient webClient;
	private String startUrl;
	private ImageView loadImage;
	private TextView txtConError;
	private ImageButton btnstopintro;
	/**
	 * Copied from Setup.AddedIntro when the activity is built and cleared when the video ends; the
	 * client keeps its own copy.
	 */
	public Boolean videoplay=Setup.AddedIntro;
	private AnimationDrawable frameAnimation;
	protected Dialog mSplashDialog;
	protected Dialog dialogIntro;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);    
   
    if(Setup.AddedIntro!=true)
    {
    	//Follow the device orientation while no intro plays
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR );    		    
    }
    // Hide top bar !
	  getWindow().requestFeature(Window.FEATURE_ACTION_BAR );
	  getActionBar().hide();
	  // Android requires requestFeature to come before setContentView, so the window setup stays
	  // above it.
	  getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_main);
    // Variables
     wvpage = findViewById(R.id.webView1);
	 startUrl=Setup.setURL;
	
	dialogIntro = new Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    dialogIntro.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialogIntro.setContentView(R.layout.intro);
    btnstopintro=dialogIntro.findViewById(R.id.imageButton1);
    videoView =dialogIntro.findViewById(R.id.videoView1);
    // The intro video is the file packed as R.drawable.intro, addressed by an android.resource URI
    // built from the package name.
    videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.drawable.intro));
    // Create Splash Screen
	mSplashDialog = new Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    mSplashDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    mSplashDialog.setContentView(R.layout.splash);
	txtConError=mSplashDialog.findViewById(R.id.textView1);
	// Only one dialog is shown at start: the intro, with its video playing, or the splash.
	if(Setup.AddedIntro)
	{
	dialogIntro.show();
	videoView.start();
	}else{
    mSplashDialog.show();
	}
	
    // The splash animation starts here even while the intro covers it; the client stops it on
    // errors and restarts it in onPageStarted when no intro is up.
    loadImage=mSplashDialog.findViewById(R.id.imageView1);
    loadImage.setBackgroundResource(R.drawable.myanimation);
    frameAnimation = (AnimationDrawable) loadImage.getBackground();
    frameAnimation.start();
    //Set Custom Page Client so we can detect onPageStarted and onPageFinished. 
    wvpage.setWebViewClient(webClient = new CustomWebViewClient(this,wvpage,mSplashDialog,dialogIntro,txtConError,frameAnimation,btnstopintro));
    externalGoodies = new ExternalGoodies(this,this);
    // Setup.setURL ends with '?', so the device query string is appended directly after it.
    startUrl +=externalGoodies.getQueryString();
    wvpage.loadUrl(startUrl);
    setUpWebView(wvpage);
    // implement download Listener to allow you to download any files linked to the links on the page 
    wvpage.setDownloadListener(new DownloadListener() {				 
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
               // Downloads are handed to whichever app handles a VIEW intent for the URL; the
               // WebView itself downloads nothing.
               Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
           }
        });
    videoView.setOnCompletionListener(new OnCompletionListener(){
    	@SuppressLint("NewApi")
		@Override
		public void onCompletion(MediaPlayer mp) {
			// The load state is the client's, set from onPageStarted to onPageFinished.
			if(webClient.pageLoading)
			{
				mSplashDialog.show();
			}
			// Same steps as the skip button in the client; clearing Setup.AddedIntro lets the next
			// onPageStarted show the splash.
			dialogIntro.hide();
			videoplay=false;
			Setup.AddedIntro=false;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR );		
		};
    	});
    }
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wvpage.canGoBack()) {
        	wvpage.goBack();
             return true;
         }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
         // system behavior (probably exit the activity)
         return super.onKeyDown(keyCode, event);
       }
   /**
    * Static and applies to whatever WebView is passed in: it clears the cache, turns on cookies,
    * DOM storage and JavaScript, and loads with no cache.
    */
   @SuppressLint("NewApi")
   public static void setUpWebView(WebView webView)
   {
	   // enable so webpage can store items locally
	   webView.clearCache(true);
	   CookieManager.getInstance().setAcceptCookie(true);
	   WebSettings webSettings = webView.getSettings();
       webSettings.setDomStorageEnabled(true);
       webSettings.setJavaScriptEnabled(true);
       webView.setPadding(0, 0, 0, 0);
       webView.getSettings().setRenderPriority(RenderPriority.HIGH);
       webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
       if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
       {
    	   webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
       }
       // This if/else sets the final layer type: hardware on Android 4.4 and later, software below
       // it.
       if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
       {
    	   webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
       }
       else{
    	   webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
       }
   }
      @Override
      public void onResume()
      {
        // Reports app activation under Setup.setFacebookID each time the activity resumes.
        AppEventsLogger.activateApp(getApplicationContext(), Setup.setFacebookID);
        super.onResume();
      }
  
 
}
