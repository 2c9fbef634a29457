/*
 * Holds a Context and passes it to ReferralReceiver.retrieveReferrer, whose result becomes the ref
 * value in the start URL.
 */
package com.bridatix.palace;

import android.content.Context;

public class RefChecker {
	
private Context _context;
	
	public RefChecker(Context context) {
		this._context = context;
	}
	
	public String getReferrer()
	{
		return ReferralReceiver.retrieveReferrer(_context);
	}
}
