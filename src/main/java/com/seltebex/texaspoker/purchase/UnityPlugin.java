/*
 * Holds one pending-purchase round at a time. verifyPurchases refills the pending list from
 * BillingService and posts each purchase through one shared HttpComm, with a new HttpReceive as
 * listener. consumeServer closes a purchase by consuming it at the store and removing it.
 * getmPurchases hands out the live list, so other code sees the same pending purchases.
 */
package com.seltebex.texaspoker.purchase;

import com.android.vending.billing.BillingService;
import com.seltebex.texaspoker.HttpComm;
import com.seltebex.texaspoker.HttpReceive;
import com.seltebex.texaspoker.iap.Purchase;
import com.unity3d.player.UnityPlayer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Purchase entry points for Unity scripts. Pending purchases and HttpComm's callbacks live on the
 * UI thread of UnityPlayer.currentActivity.
 */
public class UnityPlugin
{
	private static UnityPlugin _instance = null;
	
	private ArrayList<Purchase> mPurchases = new ArrayList<Purchase>();
	private HttpComm mHttpComm = null;
	/**
	 * Overwritten by each verifyPurchases call, so a late answer from an earlier round is reported
	 * to the newest scriptObj.
	 */
	private String mScriptObj = null;
	
	public static UnityPlugin instance()
	{
		if (_instance == null)
		{
			_instance = new UnityPlugin();
		}
		return _instance;
	}
	
	public ArrayList<Purchase> getmPurchases()
	{
		return mPurchases;
	}
	
	/**
	 * Posts every unconsumed purchase to the verification server at url; HttpReceive consumes those
	 * the server confirms, and scriptObj hears of each through OnConsumeServer.
	 */
	public void verifyPurchases(final String url, final String scriptObj)
	{
		// UnityPlayer.currentActivity must be set before this call.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mScriptObj = scriptObj;
				if (mHttpComm == null)
				{
					mHttpComm = new HttpComm();
				}
				// Cleared first, so a purchase still unconsumed from an earlier round is listed
				// and posted once again, not twice.
				mPurchases.clear();
				for (String[] owned : BillingService.getPurchases())
				{
					try
					{
						Purchase purchase = new Purchase(owned[0], owned[1]);
						mPurchases.add(purchase);
						
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("orderid", purchase.getOrderId()));
						params.add(new BasicNameValuePair("purchasedata", purchase.getOriginalJson()));
						params.add(new BasicNameValuePair("signature", purchase.getSignature()));
						mHttpComm.postHttp(HttpReceive.Command_Request_PurchaseVerification, url, null, params, new HttpReceive());
					}
					catch (JSONException e)
					{
						// An entry whose data is not JSON is skipped; the rest are still posted.
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * The server verified this purchase: consume it at the store and tell Unity "orderId,duplicate".
	 */
	public void consumeServer(Purchase purchase, String duplicate)
	{
		BillingService.consumePurchase(purchase.getToken());
		// Purchase does not override equals, so this removes by identity and needs the same object
		// that the list holds.
		mPurchases.remove(purchase);
		UnityPlayer.UnitySendMessage(mScriptObj, "OnConsumeServer", purchase.getOrderId() + "," + duplicate);
	}
}
