/*
 * Stand-in for the store's billing service, which is not rebuilt here: it keeps the unconsumed
 * purchases in memory. Nothing is bought; only a test's own addPurchase call adds a purchase.
 */
package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingService
{
	private static final List<String[]> owned = new ArrayList<String[]>();
	
	/** For tests only: the store reports this purchase (its JSON data and signature) as unconsumed. */
	public static synchronized void addPurchase(String purchaseData, String signature)
	{
		owned.add(new String[] { purchaseData, signature });
	}
	
	/** The unconsumed purchases, each as {purchaseData, signature}. */
	public static synchronized List<String[]> getPurchases()
	{
		return new ArrayList<String[]>(owned);
	}
	
	/** Consumes the purchase with this token; false when none is owned. */
	public static synchronized boolean consumePurchase(String purchaseToken)
	{
		for (String[] p : owned)
		{
			try
			{
				if (new JSONObject(p[0]).optString("purchaseToken").equals(purchaseToken))
					return owned.remove(p);
			}
			catch (JSONException e)
			{
				// data the store would never report: not this purchase
			}
		}
		return false;
	}
}
