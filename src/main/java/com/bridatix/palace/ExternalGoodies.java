package com.bridatix.palace;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds the device query string that is appended to the start URL.
 */
public class ExternalGoodies {
	public Activity mGap;
	private RefChecker rc;
	public ExternalGoodies(MainActivity activity,Context getcon)
	{
		mGap = activity;
		rc= new RefChecker (getcon);
	 }
	public String getDeviceId()
	{
		// Stays "N/A" only if the lookup throws.
		String deviceuuid="N/A";
		try{
			String android_id = Settings.Secure.getString(mGap.getContentResolver(), Settings.Secure.ANDROID_ID); 
			deviceuuid=android_id;
			}catch(Exception e){
				
			}
		return deviceuuid;
	}
	public String getDeviceLanguage()
	{
		String deviceLanguage =Locale.getDefault().getLanguage();
		return deviceLanguage;
	}
	public String getDeviceType() 
	{
	String AndroidVersion = android.os.Build.VERSION.RELEASE;
	return AndroidVersion;
	}
	public String getDeviceBuild() 
	{
		String AndroidModel= android.os.Build.DEVICE;
		return AndroidModel;
		}
	public String getModelProduct()
	{
		String detail= Build.MODEL+" ("+Build.PRODUCT+")";
		return detail;
	}
	public String getDeviceDateTime()
	{
		String currentDateTimeString="";
		Date dateTime = new Date();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		currentDateTimeString = df.format(dateTime);
		return(currentDateTimeString);
	}
	public String getAppVersion()
	{
		// Stays "NA" if the package cannot be found.
		String result ="NA";
		PackageInfo pinfo = null;

			try {
				pinfo = mGap.getPackageManager().getPackageInfo(mGap.getPackageName(), 0);
				result=pinfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				//DO not crash app if failed, better safe than sorry!
			}
			
		return result;
	}
	public String getQueryString()
	{
	// Values are URL-encoded. r is a random number, so each start URL differs.
	String response="dmodel="+Uri.encode(getModelProduct())+"&dtype="+Uri.encode(getDeviceType())+"&duuid="+Uri.encode(getDeviceId())+"&dlang="+Uri.encode(getDeviceLanguage())+"&dtime="+Uri.encode(getDeviceDateTime())+"&appversion="+Uri.encode(getAppVersion())+"&ref="+Uri.encode(rc.getReferrer())+"&r="+Math.random();
	return response;
	}
}
