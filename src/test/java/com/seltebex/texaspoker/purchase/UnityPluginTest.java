/*
 * Runs UnityPlugin's verification round against VerificationServer on a free port, with purchases
 * added to BillingService. UnityPlugin is a singleton and BillingService keeps a static list, so
 * state carries between tests. verifyPurchases clears the pending list at its start, and each test
 * that buys ends with the store's list emptied. UnityPlayerActivity is set up and
 * UnityPlayer.messages cleared before each test.
 */
package com.seltebex.texaspoker.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.BillingService;
import com.seltebex.texaspoker.HttpReceive;
import com.seltebex.texaspoker.server.VerificationServer;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginTest
{
	/**
	 * Carries the orderId and purchaseToken that Purchase reads; the token is what consumePurchase
	 * matches.
	 */
	private static final String BOUGHT = "{\"orderId\":\"GPA.1234\",\"productId\":\"chips_1000\",\"purchaseToken\":\"tok-1234\"}";
	
	private HttpServer server;
	private String url;
	
	@Before
	public void startUnityAndServer() throws Exception
	{
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		UnityPlayer.messages.clear();
		server = VerificationServer.start(0);
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/verify";
	}
	
	@After
	public void stopServer()
	{
		server.stop(0);
	}
	
	/** Runs the main looper, where HttpComm answers, until Unity heard n messages or 5 s passed. */
	private void awaitUnity(int n) throws InterruptedException
	{
		for (long end = System.currentTimeMillis() + 5000; UnityPlayer.messages.size() < n && System.currentTimeMillis() < end;)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
	
	@Test
	public void verifiedPurchaseIsConsumedAndUnityToldOfDuplicates() throws Exception
	{
		// The first verification of the order reports duplicate 0, and the purchase leaves both
		// the pending list and the store.
		BillingService.addPurchase(BOUGHT, "sig");
		UnityPlugin.instance().verifyPurchases(url, "Shop");
		awaitUnity(1);
		assertEquals(Arrays.asList("Shop", "OnConsumeServer", "GPA.1234,0"), Arrays.asList(UnityPlayer.messages.get(0)));
		assertTrue(UnityPlugin.instance().getmPurchases().isEmpty());
		assertTrue(BillingService.getPurchases().isEmpty());
		
		// Bought and verified again, the same order id is reported with duplicate 1 and is still
		// consumed.
		BillingService.addPurchase(BOUGHT, "sig");
		UnityPlugin.instance().verifyPurchases(url, "Shop");
		awaitUnity(2);
		assertEquals("GPA.1234,1", UnityPlayer.messages.get(1)[2]);
		assertTrue(BillingService.getPurchases().isEmpty());
	}
	
	@Test
	public void answerWithoutPendingOrderIdConsumesNothing() throws Exception
	{
		// A closed port makes the real post fail, so the purchase stays pending while answers are
		// fed straight to HttpReceive.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		BillingService.addPurchase(BOUGHT, "sig");
		UnityPlugin.instance().verifyPurchases("http://127.0.0.1:" + closedPort + "/", "Shop");
		assertEquals(1, UnityPlugin.instance().getmPurchases().size());
		
		HttpReceive receive = new HttpReceive();
		int verification = HttpReceive.Command_Request_PurchaseVerification;
		// An answer without orderid, and one naming an order that is not pending, change nothing.
		receive.onHttpRespondContent(verification, 200, "<r><returnMsg>ok</returnMsg><duplicate>0</duplicate></r>".getBytes());
		receive.onHttpRespondContent(verification, 200, "<r><orderid>GPA.9999</orderid></r>".getBytes());
		assertEquals(1, UnityPlugin.instance().getmPurchases().size());
		assertEquals(1, BillingService.getPurchases().size());
		assertTrue(UnityPlayer.messages.isEmpty());
		
		// Spaces around the order id still match, so the id is trimmed before lookup.
		receive.onHttpRespondContent(verification, 200, "<r><orderid> GPA.1234 </orderid></r>".getBytes());
		assertTrue(BillingService.getPurchases().isEmpty());
	}
	
	@Test
	public void nothingBoughtPostsNothing() throws Exception
	{
		final AtomicInteger posts = new AtomicInteger();
		// Counts requests to /count and answers 500 with no body.
		server.createContext("/count", ex -> { posts.incrementAndGet(); ex.sendResponseHeaders(500, -1); ex.close(); });
		UnityPlugin.instance().verifyPurchases(url.replace("/verify", "/count"), "Shop");
		// Leaves time for any stray post to arrive before the count is read; with nothing owned,
		// none is sent.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, posts.get());
		assertTrue(UnityPlugin.instance().getmPurchases().isEmpty());
	}
}
