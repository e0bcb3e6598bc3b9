/*
 * Runs HTTP GET and POST requests off the calling thread and hands each outcome back through a
 * Handler. Each public call wraps the command number, URL, optional cookie and body in an
 * HttpThread and starts a new Thread for it. The runnable picks handlePost or handleGet, and on a
 * 200 response or a caught exception it packs the result into a MessageData and sends it to
 * m_handlerPost. handleMessage then runs on the Handler's Looper thread and calls the listener's
 * onHttpRespondContent or onException. The caller's command number is echoed back so one listener
 * can tell requests apart.
 */
package com.seltebex.texaspoker;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Http通信的公共组件
 */
public class HttpComm{
	/**
	 * 消息分类
	 */
	private final static int MSG_EXCEPTION = 1;	//异常消息
	/**
	 * Used with MSG_EXCEPTION as Message.what, so handleMessage knows whether MessageData.object
	 * holds a byte[] body or an Exception.
	 */
	private final static int MSG_CONTENT = 2;		//内容消息
	
	/**
	 * 处理消息数据
	 */
	protected class MessageData{
		/**
		 * command is the caller's tag, echoed back unchanged; code is the HTTP status for content
		 * messages and 0 for exception messages.
		 */
		public int command;							//命令字
		public int code;								//Http的返回
		public OnHttpPostListener l;	//异步消息接收者
		public Object object;				//附带的数据
	}
	
	/**
	 * 消息处理者：负责通知上层请求的出错情况
	 */
	public Handler m_handlerPost = new Handler(){
        // The no-argument Handler binds to the Looper of the thread that constructs HttpComm. That
        // thread must have a Looper, and listener callbacks run on it, not on the worker thread.
        @Override
        public void handleMessage(Message msg){
        	Class<?> clsMessageData = msg.obj.getClass();
        	// The class is compared by identity, so any obj that is not exactly a MessageData is
        	// ignored.
        	if(clsMessageData != MessageData.class){
        		return;
        	}
        	
        	MessageData messageData = (MessageData)msg.obj;
        	if(messageData.l == null)	//通知消息的接收者为空
        		return;
        	
            if(msg.what == MSG_EXCEPTION){	//异常消息
            	if(messageData.object != null && messageData.object.getClass() == Exception.class){
            		messageData.l.onException(messageData.command, (Exception)messageData.object);
            	}else{
            		messageData.l.onException(messageData.command, (Exception)messageData.object);
            	}
            }else if(msg.what == MSG_CONTENT){	//数据消息
            	// Content reaches the listener only when the object is a non-null byte[]; anything
            	// else is dropped without a callback.
            	if(messageData.object != null && messageData.object.getClass() == byte[].class){
            		messageData.l.onHttpRespondContent(messageData.command, messageData.code, (byte[])messageData.object);
            	}
            }
        }
    };
	
    
    /*
     * 执行post请求
     */
    public int postHttp(int command, String strUrl, Cookie cookie, List<NameValuePair> lstContent, OnHttpPostListener lonPostListener){
    	// Returns 0 at once; the real result arrives later through the listener.
    	startPost(command, strUrl, cookie, lstContent, lonPostListener);
    	return 0;
    }
    
    /*
     * 执行post请求
     */
    public int postHttp(int command, String strUrl, Cookie cookie, String strContent, OnHttpPostListener lonPostListener){
    	startPost(command, strUrl, cookie, strContent, lonPostListener);
    	return 0;
    }
    
    /*
     * 执行get请求
     */
    public int getHttp(int command, String strUrl, Cookie cookie, List<NameValuePair> lstContent, OnHttpPostListener lonPostListener){
    	// For GET, the name/value pairs become the query string in handleGet, not a request body.
    	startGet(command, strUrl, cookie, lstContent, lonPostListener);
    	return 0;
    }
    
    
    /*
     * 启动post请求
     */
    protected void startPost(int command, String strUrl, Cookie cookie, List<NameValuePair> lstContent, OnHttpPostListener lonPostListener){
    	// Each request gets its own new thread, with no pool, no limit on concurrent requests and
    	// no way here to cancel one.
    	Thread thdHttpThread = new Thread(new HttpThread(true, command, strUrl, cookie, lstContent, lonPostListener));
    	thdHttpThread.start();
    }
    
    /*
     * 启动post请求
     */
    protected void startPost(int command, String strUrl, Cookie cookie, String strContent, OnHttpPostListener lonPostListener){
    	Thread thdHttpThread = new Thread(new HttpThread(true, command, strUrl, cookie, strContent, lonPostListener));
    	thdHttpThread.start();
    }
    
    /*
     * 启动get请求
     */
    protected void startGet(int command, String strUrl, Cookie cookie, List<NameValuePair> lstContent, OnHttpPostListener lonPostListener){
    	Thread thdHttpThread = new Thread(new HttpThread(false, command, strUrl, cookie, lstContent, lonPostListener));
    	thdHttpThread.start();
    }
    
    /*
     * http线程
     */
    protected class HttpThread implements Runnable{
    	/**
    	 * Per-request state set by the constructor. Only one of m_lstContent and m_strContent is
    	 * filled, depending on which constructor ran.
    	 */
    	private int m_command                    = 0;
    	private String m_strUrl                  = null;
    	private Cookie m_cookie                  = null;
    	private List<NameValuePair> m_lstContent = null;
    	private OnHttpPostListener m_lonPostListener = null;
    	private String m_strContent = null;
    	private boolean m_bPost     = true;		//true：post，false：get
    	
    	/**
    	 * Raw-string body constructor; m_lstContent stays null, so handlePost takes the
    	 * StringEntity branch.
    	 */
    	public HttpThread(boolean bPost, int command,String strUrl,Cookie cookie,String strContent, OnHttpPostListener lonPostListener){
    		m_command           = command;
    		m_strUrl            = strUrl;
    		m_cookie            = cookie;
    		m_strContent        = strContent;
			m_lonPostListener   = lonPostListener;
			m_bPost             = bPost;
    	}
    	
    	public HttpThread(boolean bPost, int command, String strUrl, Cookie cookie, List<NameValuePair> lstContent, OnHttpPostListener lonPostListener){
    		m_command           = command;
    		m_strUrl            = strUrl;
    		m_cookie            = cookie;
    		m_lstContent        = lstContent;
			m_lonPostListener   = lonPostListener;
			m_bPost             = bPost;
    	}
    	
    	/*
    	 * 向外推送异常消息
    	 */
    	protected void pushExecptionMessage(Exception e){
    		// Sends the exception with code 0 to the Handler, so the listener hears about it on
    		// the Handler's thread, not this worker.
    		if(m_handlerPost != null){
    			//消息
				Message msg      = m_handlerPost.obtainMessage();
				MessageData data = new MessageData();
				data.code        = 0;
				data.command     = m_command;
				data.l           = m_lonPostListener;
				data.object      = e;
				msg.what         = MSG_EXCEPTION;
				msg.obj          = data;
				m_handlerPost.sendMessage(msg);
    		}
    	}
    	
    	/*
    	 * 向外推送内容消息
    	 */
    	protected void pushContentMessage(int code, byte[] content){
    		// Builds a fresh MessageData for each message because the receiving thread reads it
    		// after this worker has moved on.
    		if(m_handlerPost != null){
    			//消息
				Message msg      = m_handlerPost.obtainMessage();
				MessageData data = new MessageData();
				data.code        = code;
				data.command     = m_command;
				data.l           = m_lonPostListener;
				data.object      = content;
				msg.what         = MSG_CONTENT;
				msg.obj          = data;
				m_handlerPost.sendMessage(msg);
    		}
    	}
    	
    	//post请求的具体执行者
    	protected void handlePost(){
    		// Create a new HttpClient and Post Header
    		HttpPost httpRequest = new HttpPost(m_strUrl);
    		//POST的时候,把请求的数据加进去
    		httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
    		//设置expect-continue使用HTTP/1.1协议才能支持的请求验证机制。
    		httpRequest.getParams().setBooleanParameter("http.protocol.expect-continue", false);
    		// Together with shutting down the connection manager in finally, this keeps any
    		// connection from being reused between requests.
    		httpRequest.setHeader("Connection", "close");
    		//设置要提交的信息
    		try {
				// The form list takes priority over the raw string. With neither, or with an empty
				// string, the POST is sent with no body. Example: the pairs a=1 and b="x y" are
				// encoded as a=1&b=x+y.
				if(m_lstContent != null){
					httpRequest.setEntity(new UrlEncodedFormEntity(m_lstContent, HTTP.UTF_8));
				}else if(m_strContent != null && m_strContent.length() > 0){
					httpRequest.setEntity(new StringEntity(m_strContent,HTTP.UTF_8));
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				pushExecptionMessage(e1);
				
				// When the body cannot be encoded, the listener is told and no request is sent.
				return;
			}
    		// A new client per request, so its cookie store holds only m_cookie, if one was given.
    		DefaultHttpClient httpClient = new DefaultHttpClient();
            if( null != m_cookie ){
            	httpClient.getCookieStore().addCookie(m_cookie);	
            }
    		
            try {
				//发送POST请求：httpRequest
				HttpResponse httpResponse  = httpClient.execute(httpRequest);
				//得到响应信息
				int nStatusCode = httpResponse.getStatusLine().getStatusCode();
				// Only status 200 produces a callback. Any other status ends without notifying the
				// listener.
				if(nStatusCode == HttpStatus.SC_OK){		//状态：成功
					//得到返回信息
					byte[] arrContent = EntityUtils.toByteArray(httpResponse.getEntity());
					pushContentMessage(nStatusCode, arrContent);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				pushExecptionMessage(e);
			} catch (IOException e) {
				e.printStackTrace();
				pushExecptionMessage(e);
			} catch (Exception e) {
				// Any other exception raised while executing the request or reading the response
				// is reported the same way.
				e.printStackTrace();
				pushExecptionMessage(e);
			} finally {
				// Frees the connection, read or not, with this request's client.
				httpClient.getConnectionManager().shutdown();
			}
    	}
    	
    	//get请求的具体执行者
    	protected void handleGet(){
    		// Joins the pairs as name=value separated by &. Names and values are inserted exactly
    		// as given, without encoding. Example: id=7 and t=ab give id=7&t=ab.
    		StringBuilder sbParams = new StringBuilder();
    		
    		//get的请求参数，由请求字符串的形式给出
    		if(m_lstContent != null && m_lstContent.size() > 0){
    			String strParam = String.format("%s=%s", m_lstContent.get(0).getName(), m_lstContent.get(0).getValue());
    			sbParams.append(strParam);
    			
    			// Starts at 1 because the first pair was appended without a leading &.
    			for(int i = 1; i < m_lstContent.size(); ++i){
    				NameValuePair param = m_lstContent.get(i);
    				strParam = String.format("%s=%s", param.getName(), param.getValue());
    				
    				sbParams.append("&");
    				sbParams.append(strParam);
    				
    			}
    		}
    		
    		String strUrl = null;
    		// With no pairs, the URL is used unchanged and no ? is added. Otherwise base u with
    		// id=7 becomes u?id=7.
    		if(sbParams.length() == 0){
    			strUrl = m_strUrl;
    		}else{
    			strUrl = String.format("%s?%s", m_strUrl, sbParams.toString());
    		}
    		
    		HttpGet httpRequest = new HttpGet(strUrl);
    		httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
    		httpRequest.getParams().setBooleanParameter("http.protocol.expect-continue", false);
    		httpRequest.setHeader("Connection", "close");
    		
    		DefaultHttpClient httpClient = new DefaultHttpClient();
            if( null != m_cookie ){
            	httpClient.getCookieStore().addCookie(m_cookie);
            }
    		
            try {
				//发送GET请求：httpRequest
				HttpResponse httpResponse  = httpClient.execute(httpRequest);
				//得到响应信息
				int nStatusCode = httpResponse.getStatusLine().getStatusCode();
		
				// As with POST, only status 200 reaches the listener, with the whole body read
				// into memory first.
				if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					HttpEntity httpEntity = httpResponse.getEntity();
					byte[] arrContent = EntityUtils.toByteArray(httpEntity);
					
					pushContentMessage(nStatusCode, arrContent);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				pushExecptionMessage(e);
			} catch (IOException e) {
				e.printStackTrace();
				pushExecptionMessage(e);
			} catch (Exception e) {
				e.printStackTrace();
				pushExecptionMessage(e);
			} finally {
				// Frees the connection, read or not, with this request's client.
				httpClient.getConnectionManager().shutdown();
			}
    	}
    	
    	public void run(){
    		if(m_bPost)
    			handlePost();
    		else
    			handleGet();
    	}
    }
}
