/*
 * Listener that routes HTTP results by command number. A purchase-verification response body goes
 * to the XML parser, while other commands and all exceptions produce at most a debug log line.
 */
package com.seltebex.texaspoker;

import android.os.Handler;

import java.io.ByteArrayInputStream;

public class HttpReceive implements OnHttpPostListener {
	public static final int Command_Request_PurchaseVerification = 3;//购买验证请求

	private static final String TAG = "HttpReceive";
	
   public  Handler handler = null;
	
	public HttpReceive() {
	}
	
	public HttpReceive(Handler h){
		handler = h;
	}

	@Override
	public void onHttpRespondContent(int what, int code, byte[] content) {
		 // Only command 3 is handled; responses for any other command number are ignored.
		 switch(what){
	        case Command_Request_PurchaseVerification:
	        	CommonTools.logDebug(TAG,"Command_Request_PurchaseVerification: "+new String(content));
	           PurchaseVerificationParams(content,handler);
	           break;
		}

	}

	@Override
	public void onException(int what, Exception e) {
		 CommonTools.logDebug(TAG,"HttpReceive...onException: ");
	}
	
	/**
	 * 底层通信库返回数据
	 */
	private void PurchaseVerificationParams(byte[] content, Handler handler){
		// A null or empty body is dropped before parsing.
		if(content==null||content.length==0) {
			return ;
		}
		ByteArrayInputStream is =new ByteArrayInputStream(content);
		if(is!=null) {
			XmlParseUtil.parsePurchaseVerification(is);
		}
	}

}
