/*
 * Callbacks HttpComm invokes on its Handler thread for each request.
 */
package com.seltebex.texaspoker;

public interface OnHttpPostListener{
	public void onHttpRespondContent(int what, int code, byte[] content);	//收到http消息
	
    public void onException(int what, Exception e);						//http消息发送失败
}
