/*
 * Process-wide mutable fields that ServiceHelper.initService fills and ad server requests read.
 */
package com.example.servicejar;

public class AppConstants {

	/** -1 when there is no network */
	public static int networkType = 0;
	public static String channelId = "";
	public static String imei = "";
	public static String deviceExtra = "";
}
