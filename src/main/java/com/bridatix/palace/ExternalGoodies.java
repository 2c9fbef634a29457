/*
 * Collects device and app details for the start URL's query string. Each getter reads a platform
 * value, and getQueryString joins them all, URL-encoded, together with the referrer from
 * RefChecker and a random number.
 */
package com.bridatix.palace;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExternalGoodies {
	public Activity activity;
	private RefChecker refChecker;
	public ExternalGoodies(MainActivity activity,Context context)
	{
		this.activity = activity;
		refChecker= new RefChecker (context);
	 }
	/**
	 * Returns "N/A" when the secure-settings lookup throws.
	 */
	public String getDeviceId()
	{
		String deviceId="N/A";
		try{
			deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID); 
			}catch(Exception e){
				
			}
		return deviceId;
	}
	public String getDeviceLanguage()
	{
		return Locale.getDefault().getLanguage();
	}
	/**
	 * Returns the Android release version string.
	 */
	public String getDeviceType() 
	{
	return Build.VERSION.RELEASE;
	}
	public String getDeviceBuild() 
	{
		return Build.DEVICE;
		}
	public String getModelProduct()
	{
		return Build.MODEL+" ("+Build.PRODUCT+")";
	}
	public String getDeviceDateTime()
	{
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return df.format(new Date());
	}
	/**
	 * Returns "NA" when the package cannot be found.
	 */
	public String getAppVersion()
	{
		String result ="NA";

			try {
				result=activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				//DO not crash app if failed, better safe than sorry!
			}
			
		return result;
	}
	/**
	 * A referrer of null would be passed to Uri.encode, so RefChecker's result decides the ref
	 * value.
	 */
	public String getQueryString()
	{
	// Values are URL-encoded. r is a random number, so each start URL differs.
	return "dmodel="+Uri.encode(getModelProduct())+"&dtype="+Uri.encode(getDeviceType())+"&duuid="+Uri.encode(getDeviceId())+"&dlang="+Uri.encode(getDeviceLanguage())+"&dtime="+Uri.encode(getDeviceDateTime())+"&appversion="+Uri.encode(getAppVersion())+"&ref="+Uri.encode(refChecker.getReferrer())+"&r="+Math.random();
	}
}
