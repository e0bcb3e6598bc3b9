/*
 * Parses a purchase-verification XML reply. When the reply names an order id, each pending
 * purchase with that id is consumed through the purchase plugin. The returnMsg, gamemoney,
 * gamegold, orderid and duplicate values are read by tag name at any depth, and a later occurrence
 * overwrites an earlier one.
 */
package com.seltebex.texaspoker;

import android.util.Xml;

import com.seltebex.texaspoker.iap.Purchase;
import com.seltebex.texaspoker.purchase.UnityPlugin;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class XmlParseUtil {
	public static void parsePurchaseVerification(InputStream is) {
		XmlPullParser parser = Xml.newPullParser();
		String verifyResult = ""; // 操作结果
		String gameMoney = ""; // 金币
		String gameGold = ""; // 钻石
		String orderId = ""; // 订单号
		String duplicate = "";
		
		try {
			parser.setInput(is, "utf-8");
			int type = parser.getEventType();
			
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_TAG:
					
					String name = parser.getName();
					if ("returnMsg".equals(name)) {
						verifyResult =parser.nextText(); // 操作结果
						verifyResult = verifyResult.trim();
					}

					if ("gamemoney".equals(name)) {
						gameMoney = parser.nextText(); // 金币
						// Round-tripping through Long normalizes the number, for example "007"
						// becomes "7". Non-numeric text throws, which ends the parse, so tags
						// after it are not read.
						gameMoney = String.valueOf(Long.parseLong(gameMoney));
					}

					if ("gamegold".equals(name)) {
						gameGold =parser.nextText(); // 钻石
						gameGold = String.valueOf(Long.parseLong(gameGold));
					}

					if ("orderid".equals(name)) {
						orderId =parser.nextText(); // 订单号
						orderId = orderId.trim();
					}

					if ("duplicate".equals(name)) {
						duplicate =parser.nextText(); // 是否重复验证
						duplicate = duplicate.trim();
					}
					break;
				}
				type = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// If parsing stopped before orderid was read, orderId is still empty and nothing is
		// consumed.
		if(orderId == null || "".equals(orderId)){
			return;
		}
		
		if(UnityPlugin.instance().getmPurchases() != null && UnityPlugin.instance().getmPurchases().size() > 0){
			@SuppressWarnings("unchecked")
			ArrayList<Purchase> purchases = (ArrayList<Purchase>)UnityPlugin.instance().getmPurchases().clone();
			
			for(Purchase purchase : purchases){
				if(orderId.equals(purchase.getOrderId())){
					CommonTools.logDebug("XmlParseUtil","verifyResult:"+verifyResult+",gameMoney"+gameMoney+",gameGold"+gameGold+",orderid:"+orderId+",duplicate:"+duplicate);
					UnityPlugin.instance().consumeServer(purchase,duplicate);
				}
			}
		}
	}
}
