/*
 * Parses the order id and the token out of the store's JSON once. It keeps that JSON and its
 * signature exactly as given, so they can be sent on unchanged.
 */
package com.seltebex.texaspoker.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: its purchase data (JSON) and the signature of that data.
 */
public class Purchase
{
	private final String mOrderId;
	private final String mToken;
	private final String mOriginalJson;
	private final String mSignature;
	
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
	{
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// optString gives "" for a missing key, so only text that is not a JSON object throws.
		mOrderId = o.optString("orderId");
		mToken = o.optString("purchaseToken");
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
	}
	
	public String getOrderId()
	{
		return mOrderId;
	}
	
	public String getToken()
	{
		return mToken;
	}
	
	public String getOriginalJson()
	{
		return mOriginalJson;
	}
	
	public String getSignature()
	{
		return mSignature;
	}
}
