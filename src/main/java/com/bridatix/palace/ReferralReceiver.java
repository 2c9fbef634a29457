/*
 * Saves the referrer extra of an incoming broadcast in private preferences and reads it back
 * later, so a later start can put it in its URL.
 */
package com.bridatix.palace;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the referrer of the store's INSTALL_REFERRER broadcast for the query string's ref value.
 */
public class ReferralReceiver extends BroadcastReceiver {

	private static final String PREFS = "referral";
	private static final String REFERRER = "referrer";

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra(REFERRER);
		if (referrer != null) {
			// commit writes synchronously before the receiver returns; a null extra leaves any
			// earlier value in place.
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(REFERRER, referrer).commit();
		}
	}

	public static String retrieveReferrer(Context context) {
		// Returns an empty string until a referrer has been saved.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(REFERRER, "");
	}
}
