/*
 * Tests MainActivity under Robolectric by calling its WebView client's callbacks directly and
 * reading the results from shadows: the splash, orientation, reloads, the intro video, back
 * navigation, downloads and app event logging. Every test first calls start(), which builds a
 * fresh activity and keeps the activity, its WebView and the client in fields that the helpers
 * read. Setup.AddedIntro is static and is reset before each test, because the intro tests turn it
 * on and the activity changes it. Effects that arrive later are awaited by sleeping and then
 * idling the main looper, so that posted work runs.
 */
package com.bridatix.palace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.LoggingBehavior;
import com.facebook.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

/** MainActivity and its WebView client as Robolectric hosts them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * These fields stay null until start() sets them, so each test must call it before using any
	 * helper.
	 */
	private MainActivity activity;
	private WebView webView;
	private WebViewClient client;

	@Before
	public void resetIntro() {
		// A static flag outlives a single test, so without this reset a test that turned the intro
		// on could leave the next test starting with the intro showing.
		Setup.AddedIntro = false;
	}

	private void start() {
		// setup() takes the activity through create, start and resume, so the first URL is already
		// loaded and the splash is showing when this returns.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		webView = activity.findViewById(R.id.webView1);
		client = shadowOf(webView).getWebViewClient();
	}

	private String splashText() {
		return ((TextView) activity.mSplashDialog.findViewById(R.id.textView1)).getText().toString();
	}

	private void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detail = online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		// Replaces the mobile network entry with one whose connected flag and state both follow
		// online. Switching it between two callbacks changes which branch the activity takes, as
		// the splash and offline tests do.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_MOBILE, 0, online, state));
	}

	/** Runs the main looper until the condition holds, for at most five seconds. */
	private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// Checks the condition up to 50 times, 100 ms apart, and idles the looper after each sleep
		// so that work posted from other threads can run. The last check reports whether the
		// condition held in time.
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return condition.getAsBoolean();
	}

	private static boolean logged(String text) {
		// ShadowLog keeps every line logged during the test, so a match can come from any earlier
		// point in it.
		return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
	}

	@Test
	public void startLoadsTheStartPageWithTheDeviceQueryAndShowsTheSplash() {
		start();
		String url = shadowOf(webView).getLastLoadedUrl();
		// \Q and \E quote the start URL so its dots and slashes match literally. ref is empty
		// because no referrer was stored, and r must be a fraction such as 0.42.
		assertTrue(url, url.matches("\\Q" + Setup.setURL + "\\Edmodel=.+&dtype=.+&duuid=.*&dlang=.+&dtime=.+"
				+ "&appversion=1\\.0&ref=&r=0\\.\\d+.*"));
		WebSettings settings = webView.getSettings();
		assertTrue(settings.getJavaScriptEnabled());
		assertTrue(settings.getDomStorageEnabled());
		assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
		assertTrue(activity.mSplashDialog.isShowing());
		assertTrue(((AnimationDrawable) activity.mSplashDialog.findViewById(R.id.imageView1).getBackground()).isRunning());
	}

	@Test
	public void installReferrerIsSentAsRefOnTheNextStart() {
		Context app = RuntimeEnvironment.getApplication();
		// The broadcast is delivered only when the main looper is idled. The idle has to come
		// before start(), or the activity would read an empty ref.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(app.getPackageName()).putExtra("referrer", "utm_source=store&utm_medium=cpc"));
		shadowOf(Looper.getMainLooper()).idle();
		start();
		assertEquals("utm_source=store&utm_medium=cpc", Uri.parse(shadowOf(webView).getLastLoadedUrl()).getQueryParameter("ref"));
	}

	@Test
	public void splashShowsDuringALoadAndHidesWhenItStartedOnline() {
		start();
		String url = "https://casino.example/page";
		// Hiding the splash and setting stale text first proves that onPageStarted itself shows
		// the splash and clears its text.
		activity.mSplashDialog.hide();
		((TextView) activity.mSplashDialog.findViewById(R.id.textView1)).setText("old");
		client.onPageStarted(webView, url, null);
		assertTrue(activity.mSplashDialog.isShowing());
		assertEquals("", splashText());
		client.onPageFinished(webView, url);
		assertFalse(activity.mSplashDialog.isShowing());

		// If a page starts while offline, the splash stays up after the page finishes, even when
		// the network is back by then.
		setOnline(false);
		client.onPageStarted(webView, url, null);
		setOnline(true);
		client.onPageFinished(webView, url);
		assertTrue(activity.mSplashDialog.isShowing());
	}

	@Test
	public void loadErrorsShowTheirMessageAndReloadByKind() throws InterruptedException {
		start();
		// A 404 shows the generic message without reloading. ERROR_TIMEOUT shows the same text and
		// reloads exactly once.
		client.onReceivedError(webView, 404, "not found", "https://casino.example/x");
		assertEquals("Error please try again!", splashText());
		assertTrue(activity.mSplashDialog.isShowing());
		assertEquals(0, shadowOf(webView).getReloadInvocations());

		client.onReceivedError(webView, WebViewClient.ERROR_TIMEOUT, "timeout", "https://casino.example/x");
		assertEquals("Error please try again!", splashText());
		assertEquals(1, shadowOf(webView).getReloadInvocations());
	}

	@Test
	public void offlineErrorWaitsForTheNetworkThenReloadsOnce() throws InterruptedException {
		start();
		setOnline(false);
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://casino.example/x");
		assertEquals("Please check your Network connection?", splashText());
		assertTrue(activity.mSplashDialog.isShowing());
		// Sleeping and then idling gives any delayed retry a chance to run while still offline,
		// which shows that no reload happens without a network.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(webView).getReloadInvocations());
		setOnline(true);
		// Once the network is back, a reload follows within the wait window. The second sleep
		// checks that no further reload comes after it.
		assertTrue(waitFor(() -> shadowOf(webView).getReloadInvocations() > 0));
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(webView).getReloadInvocations());
	}

	@Test
	public void gamePagesTurnLandscapeAndGetTheScalingScripts() {
		start();
		String game = "https://m.gameassists.co.uk/MobileWebGames/game?id=1";
		client.onPageStarted(webView, game, null);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		List<String> loads = new ArrayList<>();
		// This subclass records loadUrl calls instead of loading them, so the injected scripts can
		// be counted and their order checked.
		WebView recorder = new WebView(activity) {
			@Override
			public void loadUrl(String url) {
				loads.add(url);
			}
		};
		// The lower-cased URL still gets all three scripts in order: the scale setup, the layout
		// fix, and a timer that repeats both.
		client.onPageFinished(recorder, game.toLowerCase());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(3, loads.size());
		assertTrue(loads.get(0).startsWith("javascript:var zmSet=false; function setupScale"));
		assertTrue(loads.get(1).contains("function correctLayout"));
		assertTrue(loads.get(2).startsWith("javascript:setInterval(function(){setupScale(); correctLayout();}"));

		// A non-game page on the same host switches back to the full sensor. Finishing a page
		// whose path contains Setup.setLobby turns the screen landscape again.
		client.onPageStarted(webView, "https://m.gameassists.co.uk/lobby", null);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());
		client.onPageFinished(webView, "https://casino.example/" + Setup.setLobby + "/home");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}

	@Test
	public void introVideoEndDuringALoadGivesWayToTheSplash() {
		// While the intro plays, a load does not show the splash. When the video completes during
		// the load, the splash takes over and the flag is cleared.
		Setup.AddedIntro = true;
		start();
		VideoView video = activity.dialogIntro.findViewById(R.id.videoView1);
		assertTrue(activity.dialogIntro.isShowing());
		assertFalse(activity.mSplashDialog.isShowing());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		String url = "https://casino.example/page";
		client.onPageStarted(webView, url, null);
		assertFalse(activity.mSplashDialog.isShowing());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertFalse(activity.dialogIntro.isShowing());
		assertTrue(activity.mSplashDialog.isShowing());
		assertFalse(Setup.AddedIntro);

		// With the intro gone, later loads show the splash as usual.
		client.onPageFinished(webView, url);
		activity.mSplashDialog.hide();
		client.onPageStarted(webView, url, null);
		assertTrue(activity.mSplashDialog.isShowing());
	}

	@Test
	public void introVideoEndAfterTheLoadHidesTheIntroWithoutSplash() {
		Setup.AddedIntro = true;
		start();
		String url = "https://casino.example/page";
		client.onPageStarted(webView, url, null);
		// If the load finished before the video ended, completion closes the intro with no splash
		// and returns to the full sensor.
		client.onPageFinished(webView, url);
		VideoView video = activity.dialogIntro.findViewById(R.id.videoView1);
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertFalse(activity.dialogIntro.isShowing());
		assertFalse(activity.mSplashDialog.isShowing());
		assertFalse(Setup.AddedIntro);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());
	}

	@Test
	public void introSkipDuringALoadShowsTheSplash() {
		Setup.AddedIntro = true;
		start();
		client.onPageStarted(webView, "https://casino.example/page", null);
		// The skip button ends the intro the same way completion does, showing the splash because
		// a load is still running.
		activity.dialogIntro.findViewById(R.id.imageButton1).performClick();
		assertFalse(activity.dialogIntro.isShowing());
		assertTrue(activity.mSplashDialog.isShowing());
		assertFalse(Setup.AddedIntro);
	}

	@Test
	public void linksStayInTheWebViewAndBackWalksItsHistory() {
		start();
		// true means the client handled the URL itself by loading it in the same WebView.
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://casino.example/link"));
		assertEquals("https://casino.example/link", shadowOf(webView).getLastLoadedUrl());

		shadowOf(webView).setCanGoBack(true);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());

		shadowOf(webView).setCanGoBack(false);
		// With no history left, a back press sent as down then up finishes the activity without
		// calling goBack again.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void downloadOpensItsUrl() {
		start();
		// The download listener opens the URL with an ACTION_VIEW intent instead of fetching the
		// file.
		shadowOf(webView).getDownloadListener().onDownloadStart("https://casino.example/app.apk", "agent", "", "application/octet-stream", 10);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://casino.example/app.apk", view.getDataString());
	}

	@Test
	public void facebookEventsAreLoggedOnResumeRegisterAndPurchase() throws InterruptedException {
		// Debug logging of app events makes the SDK write each event as JSON to the log, which
		// logged() searches.
		Settings.setIsDebugEnabled(true);
		Settings.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		start();
		// The SDK logs a new session's activation, or a resume of the session that is still active.
		assertTrue(waitFor(() -> logged("fb_mobile_activate_app") || logged("Resume for active app")));

		// Of the three purchase requests, only the first logs an event: its amount decodes to "25
		// 50" and is logged as 25.5. A non-numeric amount or a missing amount logs nothing.
		client.shouldInterceptRequest(webView, "https://pixeltrack.flonline.eu/purchase?DEPOSITAMOUNT=25+50&CURRENCY=EUR");
		client.shouldInterceptRequest(webView, "https://pixeltrack.flonline.eu/purchase?DEPOSITAMOUNT=abc&CURRENCY=EUR");
		client.shouldInterceptRequest(webView, "https://pixeltrack.flonline.eu/purchase?CURRENCY=EUR");
		// AsyncTasks run one after another, so the register event comes after all three purchases.
		client.shouldInterceptRequest(webView, "https://pixeltrack.flonline.eu/register?id=7");
		assertTrue(waitFor(() -> logged("\"_eventName\":\"Register\"")));
		List<String> purchases = ShadowLog.getLogs().stream().map(item -> item.msg)
				.filter(m -> m.contains("\"_eventName\":\"Purchased\"")).collect(Collectors.toList());
		assertEquals(1, purchases.size());
		assertTrue(purchases.get(0), purchases.get(0).contains("\"Purchased\":\"25.5\""));
		assertTrue(purchases.get(0).contains("\"Currency\":\"EUR\""));
	}
}
