/*
 * Key names for the GCM intent extras and the JSON push payload.
 */
package com.seltebex.texaspoker.gcm;

public class GcmConstants {
	// json传输参数定义
	public static final String GCM_INTENT = "gcm";
	public static final String GCM_JSON_TEXAS = "texas";

	public static final String GCM_JSON_APS = "aps";
	public static final String GCM_JSON_ALERT = "alert";

	// 自定义参数
	public static final String GCM_JSON_TITLE = "title";
	/**
	 * Integer view type, which also selects the notification id.
	 */
	public static final String GCM_JSON_VIEWTYPE = "vtype";
}
