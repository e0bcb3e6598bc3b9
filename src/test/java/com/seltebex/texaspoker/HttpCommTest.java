/*
 * Runs HttpComm against an in-process HTTP server on a free loopback port, with the test itself as
 * listener. The server echoes method, URI and body as one line and answers 404 only for /missing.
 * Callbacks are recorded as text in heard, and because HttpComm delivers them on the main looper,
 * each step idles it until the expected count is reached.
 */
package com.seltebex.texaspoker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpCommTest implements OnHttpPostListener
{
	private HttpServer server;
	private String base;
	private final List<String> heard = new ArrayList<String>();
	
	@Before
	public void startServer() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (HttpExchange ex) -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Reads the body byte by byte until -1, so a GET yields an empty body and the echo
			// ends in a space.
			for (int b; (b = in.read()) >= 0;) body.write(b);
			byte[] answer = (ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body).getBytes("UTF-8");
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}
	
	@After
	public void stopServer()
	{
		server.stop(0);
	}
	
	@Override
	public void onHttpRespondContent(int what, int code, byte[] content)
	{
		heard.add(what + " " + code + " " + new String(content));
	}
	
	@Override
	public void onException(int what, Exception e)
	{
		// A refused connection is reduced to "refused", so the check does not depend on the
		// exception's message.
		heard.add(what + (e instanceof ConnectException ? " refused" : " " + e));
	}
	
	/** Runs the main looper, where HttpComm's handler delivers, until n answers came or 5 s passed. */
	private void awaitAnswers(int n) throws InterruptedException
	{
		// n counts everything heard so far, not new answers: the third call waits for 3.
		for (long end = System.currentTimeMillis() + 5000; heard.size() < n && System.currentTimeMillis() < end;)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
	
	@Test
	public void postAndGetBodiesReachListener() throws Exception
	{
		HttpComm comm = new HttpComm();
		List<NameValuePair> form = Arrays.<NameValuePair>asList(new BasicNameValuePair("chips", "500"), new BasicNameValuePair("seat", "3"));
		comm.postHttp(1, base + "/post", null, form, this);
		awaitAnswers(1);
		// The String overload sends its text as the body unchanged, while the list above went out
		// form-encoded as chips=500&seat=3.
		comm.postHttp(2, base + "/post", null, "<hand>AK</hand>", this);
		awaitAnswers(2);
		// getHttp puts the same pairs in the query string and sends no body.
		comm.getHttp(3, base + "/get", null, form, this);
		awaitAnswers(3);
		assertEquals(Arrays.asList("1 200 POST /post chips=500&seat=3", "2 200 POST /post <hand>AK</hand>",
				"3 200 GET /get?chips=500&seat=3 "), heard);
	}
	
	@Test
	public void refusedConnectionReachesOnException() throws Exception
	{
		// Binding to port 0 and closing again yields a port that nobody listens on.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		new HttpComm().postHttp(7, "http://127.0.0.1:" + closedPort + "/", null, "x", this);
		awaitAnswers(1);
		assertEquals(Arrays.asList("7 refused"), heard);
	}
	
	@Test
	public void non200AnswerGivesNoCallback() throws Exception
	{
		HttpComm comm = new HttpComm();
		comm.getHttp(4, base + "/missing", null, null, this);
		// The 404 request is given time to be answered. After the later 200 is heard, one more
		// idle lets any late callback for it show, and only the 200 may be recorded.
		Thread.sleep(500);
		comm.getHttp(5, base + "/get", null, null, this);
		awaitAnswers(1);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("5 200 GET /get "), heard);
	}
}
