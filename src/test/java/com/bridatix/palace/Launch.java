package com.bridatix.palace;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app with Robolectric as its host: run it with mvn -q test -Dtest=Launch, adding
 * -Dreferrer=... to send the store's INSTALL_REFERRER broadcast first. It builds MainActivity as the
 * host does, reports the page that it loaded as started and finished, as the WebView would, and
 * prints the URL and the splash.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() {
		String referrer = System.getProperty("referrer");
		if (referrer != null) {
			Context app = RuntimeEnvironment.getApplication();
			app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
					.setPackage(app.getPackageName()).putExtra("referrer", referrer));
			shadowOf(Looper.getMainLooper()).idle();
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		WebView webView = activity.findViewById(R.id.webView1);
		String url = shadowOf(webView).getLastLoadedUrl();
		System.out.println("URL: " + url);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageStarted(webView, url, null);
		printSplash(activity, "page started");
		client.onPageFinished(webView, url);
		printSplash(activity, "page finished");
	}

	private static void printSplash(MainActivity activity, String when) {
		TextView text = activity.mSplashDialog.findViewById(R.id.textView1);
		System.out.println("Splash after " + when + ": " + (activity.mSplashDialog.isShowing() ? "showing" : "hidden")
				+ ", text \"" + text.getText() + "\"");
	}
}
