/*
 * Drives the splash, intro and error screens around loads in the app's WebView, and logs sign-up
 * and deposit events to Facebook app events. onPageStarted records whether the device is online
 * and shows the splash with its animation unless the intro is up. onPageFinished hides the splash
 * only if that load began online, sets the orientation and, on the games pages, injects scaling
 * scripts. onReceivedError writes a message on the splash and, when offline, starts a watcher
 * thread that reloads the page once a connection returns. The intro state is shared with
 * MainActivity through Setup.AddedIntro and the pageLoading flag.
 */
package com.bridatix.palace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.AppEventsLogger;

import java.util.Locale;

public class CustomWebViewClient extends WebViewClient {
	
	
  /**
   * videoplay is copied from Setup.AddedIntro here, so it reflects the intro setting when the
   * client is built; the skip listener is attached at once, so skipButton must not be null.
   */
  public CustomWebViewClient(Activity mainclass,WebView webView,Dialog splashDialog, Dialog introDialog,TextView errorText,AnimationDrawable loadingAnimation,ImageButton skipButton) {
		this.splashDialog=splashDialog;
		this.introDialog=introDialog;
		_mainClass=mainclass;
		videoplay=Setup.AddedIntro;
		this.errorText=errorText;
		this.loadingAnimation=loadingAnimation;
		this.skipButton=skipButton;
		webcontainer=webView;
		skipButton.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pageLoading is true only between onPageStarted and onPageFinished, so a skip
				// during a load brings the splash back.
				if(pageLoading)
				{
				splashDialog.show();
				}
				introDialog.hide();
				// While the intro still counts as playing, the splash is shown whatever the load
				// state, and videoplay is cleared so onPageStarted stops treating the intro as on
				// screen.
				if(videoplay)
				{
					videoplay=false;
					splashDialog.show();
				}
				// Clearing the shared flag lets later onPageStarted calls show the splash;
				// MainActivity clears it the same way when the video ends.
				Setup.AddedIntro=false;
				   _mainClass.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR );
			}
		});
	}
  private Activity _mainClass;
  private Dialog splashDialog ,introDialog;
  private ImageButton skipButton;
  private WebView webcontainer;
  /**
   * onlineAtStart holds the connection state at the last onPageStarted and decides in
   * onPageFinished whether the splash is hidden.
   */
  private Boolean videoplay=false,onlineAtStart=false;
  Boolean pageLoading =false;
  private TextView errorText;
  private AnimationDrawable loadingAnimation;
  
@Override
public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
	introDialog.hide();
	if(errorCode==404)
	{
		loadingAnimation.stop();
		errorText.setText("Error please try again!");
		splashDialog.show();
}else if(isNetworkOnline()!=true)
	{
	
			// The watcher is started only when it is not already running, so repeated errors while
			// offline never add more polling threads.
			if(!connectionWatcher.isAlive())
			{
				// a finished thread cannot be started again, so run its loop on a new one
				if(connectionWatcher.getState()==Thread.State.TERMINATED)
				{
					connectionWatcher = new Thread(connectionWatcher);
				}
				connectionWatcher.start();	
			}
				loadingAnimation.stop();
				errorText.setText("Please check your Network connection?");
			splashDialog.show();
	}
	else
	{
		// Online but failed: the same page is reloaded at once, and onPageStarted then clears this
		// text and shows the splash again unless the intro is up.
		loadingAnimation.stop();
		errorText.setText("Error please try again!");
		splashDialog.show();
		view.reload();
	}
    super.onReceivedError(view, errorCode, description, failingUrl);
}
/**
 * Polls once a second until isNetworkOnline reports true, then posts one reload and ends; an
 * interrupt ends it without reloading.
 */
Thread connectionWatcher = new Thread()
{	
	@Override
	public void run() {
		boolean connected=false;
		while(connected==false)
		{
		try {
		
	        sleep(1000);
	        if(isNetworkOnline()==true)
	        {
	        	 //Reload page if connection found!
	        	webcontainer.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the WebView's UI thread; the watcher thread itself never touches
						// the WebView.
						webcontainer.reload();
					}
				});
	        	connected=true;
	        }
	    } catch (InterruptedException e) {
	        e.printStackTrace();
	        break;
	    }
		}
	}
};
  @SuppressLint("SetJavaScriptEnabled")
@Override
public void onPageStarted(WebView view,String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
    pageLoading =true;
    // Taken fresh for each load, so a reload after reconnecting can hide the splash again.
    onlineAtStart=isNetworkOnline();
    // Lower-cased so the host checks below match whatever letter case the URL uses.
    String checkurl = url.toLowerCase(Locale.getDefault());
    	 if(checkurl.contains("gameassists.co.uk/")&&Setup.AddedIntro!=true&&videoplay!=true)
    {
    	//let the page follow the device orientation
    	   _mainClass.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR );	
    }
    // Runs after the check above, so a games URL, which also contains the host, ends locked to
    // landscape even when full sensor was just set.
    if(checkurl.contains("gameassists.co.uk/mobilewebgames"))
 	{
    	 _mainClass.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	
    }
    
    System.out.println("load start");
    //show start up page
    if(Setup.AddedIntro!=true&&videoplay!=true)
    {
    splashDialog.show();
 loadingAnimation.start();
    errorText.setText("");
		}
		else
	{
		splashDialog.hide();// if internet connection fix then hide no connection 
	}
}
@Override
public void onPageFinished(WebView view, String url) {
	//Clear variables.
	pageLoading=false;
	// Here the URL is matched as given, not lower-cased; the scripts are injected only on Android
	// 4.4 and later (above JELLY_BEAN_MR2).
	if(url.contains("gameassists.co.uk/mobilewebgames")){
		_mainClass.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);		
	
       if (Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN_MR2){

       // Defines zmSet and setupScale. Until zmSet is set it reloads a page that is taller than
       // wide, then zooms the body by innerWidth / clientWidth when they differ by more than 1%:
       // innerWidth 640 with clientWidth 1024 gives zoom 0.625 and sets zmSet, while a clientWidth
       // from 633.6 to 646.4 resets the zoom to 1.0.
       String FScreenPortrait="javascript:var zmSet=false; ";
              FScreenPortrait +="function setupScale () { ";
              FScreenPortrait +="if(!zmSet){ ";
              FScreenPortrait +="if(window.innerWidth < window.innerHeight){ ";
              FScreenPortrait +="location.reload(false); ";
              FScreenPortrait +="} ";
              FScreenPortrait +="var viewWidth = window.innerWidth; ";
              FScreenPortrait +="var viewHeight = window.innerHeight; ";
              FScreenPortrait +="var landWidth = document.documentElement.clientWidth; ";
              FScreenPortrait +="var fixScale = function () ";
              FScreenPortrait +="{ ";
              FScreenPortrait +="if(document.documentElement.clientWidth != window.innerWidth){ ";
              FScreenPortrait += "if (landWidth > viewWidth*1.01 ||  landWidth < viewWidth*0.99 ) ";
                   FScreenPortrait +="{ ";
                   FScreenPortrait +="document.body.style.zoom = viewWidth / landWidth; ";
                   FScreenPortrait +="zmSet=true; ";
                   FScreenPortrait +="} ";
                    FScreenPortrait +="else { document.body.style.zoom = 1.0; }";
                   FScreenPortrait +="} ";
              FScreenPortrait +="}; ";
              FScreenPortrait +="fixScale(); ";
              FScreenPortrait +="window.onorientationchange = fixScale;";
          FScreenPortrait +="} ";
          FScreenPortrait +="}";
   
          // Defines correctLayout, idle until zmSet is true. Its first such call records the
          // document size and left = floor((clientWidth - 1024) / 2), 128 for a clientWidth of
          // 1280, and sets needFix on a mismatch above 1%; each later call with needFix pins
          // #viewporter to that size, shifts the content section by left and hides the overlay and
          // bar elements.
          String FScreenLandscape="javascript:var fixed=false; ";
          FScreenLandscape +="var fWidth = 0; ";
          FScreenLandscape +="var fHeight = 0; ";
          FScreenLandscape +="var left = 0; ";
          FScreenLandscape +="var myElemCS = null; ";
          FScreenLandscape +="var myElemMC = null; ";
          FScreenLandscape +="var myElemSTH = null; ";
          FScreenLandscape +="var needFix = false; ";
          FScreenLandscape +="function correctLayout () { ";
          FScreenLandscape +="if(zmSet && !fixed){ ";
          FScreenLandscape +="fixed = true; ";
          FScreenLandscape +="fWidth = document.documentElement.clientWidth; ";
          FScreenLandscape +="fHeight = document.documentElement.clientHeight; ";
          FScreenLandscape +="left = Math.floor((document.documentElement.clientWidth - 1024) / 2); ";
          FScreenLandscape +="myElemCS = document.getElementById('contentSection'); ";
          FScreenLandscape +="myElemMC = document.getElementById('moduleContent'); ";
          FScreenLandscape +="myElemSTH = document.getElementById('iOSFullScreenBar'); ";
          FScreenLandscape +="if(document.documentElement.clientWidth > window.innerWidth*1.01 || document.documentElement.clientWidth < window.innerWidth*0.99){ ";
          FScreenLandscape +="needFix = true;";
          FScreenLandscape +="} ";
          FScreenLandscape +="} ";
          FScreenLandscape +="if(needFix){ ";
          FScreenLandscape +="$('#viewporter').attr('style', 'position: fixed; height: '+fHeight+'px; width: '+fWidth+'px;'); ";
          FScreenLandscape +="if (myElemCS != null) { ";
          FScreenLandscape +="$('#contentSection').attr('style', 'left:'+left+'px;'); ";
          FScreenLandscape +="$('#bgOverlay').attr('style', 'display:none;'); ";
          FScreenLandscape +="} ";
          FScreenLandscape +="if (myElemMC != null) { ";
          FScreenLandscape +="$('#moduleContent').attr('style', 'left:'+left+'px;'); ";
          FScreenLandscape +="$('#bgOverlay').attr('style', 'display:none;'); ";
          FScreenLandscape +="} ";
          FScreenLandscape +="if (myElemSTH != null) { ";
          FScreenLandscape +="$('#iOSFullScreenBar').attr('style', 'display:none;'); ";
          FScreenLandscape +="$('#handAnim').attr('style', 'display:none;'); ";
          FScreenLandscape +="} ";
          FScreenLandscape +="} ";
          FScreenLandscape +="}";

// Calls both functions every 500 ms for the life of the page.
String FScreentimer="javascript:setInterval(function(){setupScale(); correctLayout();},500);";

         // Loaded in this order because correctLayout reads zmSet, which only the first script
         // declares, and the timer needs both functions defined.
         view.loadUrl(FScreenPortrait);
         view.loadUrl(FScreenLandscape);
         view.loadUrl(FScreentimer);
       }	
	}
	// The lobby check lower-cases the URL, so Setup.setLobby must be lower case to match.
	super.onPageFinished(view, url);
	// check if the lobby page is loaded
	if (url.toLowerCase().contains(Setup.setLobby))
	{
		//should lock the screen again as it might been unlocked
	   _mainClass.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);		
	}
	// Hide load symbol when page is complete loaded.
	if(onlineAtStart)
	{	
		// If that load began offline, the splash stays up with whatever message onReceivedError
		// wrote.
		splashDialog.hide();}
	System.out.println("load complete");
	//change page type to reload page
	videoplay =false;
}
/**
 * Online when the mobile or the wifi network is connected. Any exception counts as offline.
 */
public boolean isNetworkOnline() {
	  boolean status=false;
	  try{
	    ConnectivityManager cm = (ConnectivityManager) _mainClass.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Wi-Fi is checked only when mobile is not connected; other network types are never
	    // checked, so they count as offline.
	    NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	      if (netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED) {
	        status= true;
	    }else {
	        netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        if(netInfo!=null && netInfo.getState()==NetworkInfo.State.CONNECTED)
	            status= true;
	    }
	  }catch(Exception e){
	    e.printStackTrace();  
	  return false;
	  }
	  return status;
	  } 

@Override
public boolean shouldOverrideUrlLoading(WebView view, String url) {
    // Every link is loaded in this same WebView; true keeps the WebView from loading it again.
    view.loadUrl(url);
    return true;
}
@Override
public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    // the default handling cancels pages with an invalid certificate
    super.onReceivedSslError(view, handler, error);
}

/**
 * Requests still load as usual because super's response is returned; the tracking paths only start
 * a logging task, and any exception is printed and swallowed.
 */
@Override
public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

	// Allows facebook purchase and sign ups to log.
	try{
		if (url.contains("pixeltrack.flonline.eu/register")) {
			new facebookeventlogReg().execute("");
		}
		if (url.contains("pixeltrack.flonline.eu/purchase")) {
			System.out.println("Purchased");
			// Every '+' is stripped before parsing, so an amount written as 1+000 reaches the task
			// as 1000.
			Uri uri = Uri.parse(url.replace("+", ""));
			String amount = uri.getQueryParameter("DEPOSITAMOUNT");
			String currency = uri.getQueryParameter("CURRENCY");
			System.out.println("Amount :"+amount);
			// A missing parameter reaches the task as null; its toString call then throws inside
			// the task's catch and no event is logged.
			new facebookeventPurch().execute(amount,currency);
			System.out.println("Done :");
		}
		
	}catch( Exception ee ){ 
		System.out.println("Errorr :"+ee.getMessage());
	}

	return super.shouldInterceptRequest(view, url);
}

@SuppressLint("NewApi")
private class facebookeventlogReg extends AsyncTask<String, Void, String> {
    @Override protected String doInBackground(String... params) {
        try{
			System.out.println("Start FB register call :");
        	Bundle bundle = new Bundle();
			bundle.putString("Register","True");
        AppEventsLogger.newLogger(_mainClass.getApplicationContext(), Setup.setFacebookID) .logEvent("Register",bundle);
		   System.out.println("Complete FB register call :");
         }catch( Exception ee ){ 
            System.out.println("Reg Errorr :"+ee.getMessage());
         }
        return "Executed"; // return value
    }

}
	
@SuppressLint("NewApi")
private class facebookeventPurch extends AsyncTask<String, Void, String> {
	@Override
	protected String doInBackground(String... param) {
		try {
			System.out.println("Start FB Purchase call :" + param[0].toString());
			Bundle bundle = new Bundle();
			double amount=Double.parseDouble(param[0].toString())/100;
			bundle.putString("Purchased", String.valueOf(amount));
			bundle.putString("Currency", param[1].toString());
			AppEventsLogger.newLogger(_mainClass.getApplicationContext(), Setup.setFacebookID).logEvent("Purchased",bundle);
			System.out.println("Complete FB Purchase call :");
		} catch (Exception ee) {
			System.out.println("Purch Errorr :" + ee.getMessage());
		}
		return "Executed"; // return value
	}
}

}
