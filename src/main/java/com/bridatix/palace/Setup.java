/*
 * Static settings read across the app: start URL, lobby match, Facebook app ID and whether the
 * intro video plays.
 */
package com.bridatix.palace;

public class Setup  extends MainActivity{
	public static String setURL ="https://casino.example/brand/app/?";
	public static String setLobby ="xxxxxxxx";
	public static String setFacebookID="YOUR_FACEBOOK_APP_ID";
	public static Boolean AddedIntro=false;
}
