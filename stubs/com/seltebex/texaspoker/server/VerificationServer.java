/*
 * Stand-in for the game's purchase-verification server, which is not rebuilt here: a small HTTP
 * server on 127.0.0.1 that answers each POST with the XML that XmlParseUtil reads. The order id
 * comes from the request's "orderid" form field; duplicate is 1 when that id was verified before.
 * Start: java -cp target/classes com.seltebex.texaspoker.server.VerificationServer PORT
 */
package com.seltebex.texaspoker.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Set;

public class VerificationServer implements HttpHandler
{
	private final Set<String> verified = new HashSet<String>();
	
	public static void main(String[] args) throws IOException
	{
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("verification server on 127.0.0.1:" + server.getAddress().getPort());
	}
	
	/** Port 0 takes a free port; the server's address tells which. */
	public static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new VerificationServer());
		server.start();
		return server;
	}
	
	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		String orderId = "";
		for (String field : readBody(exchange.getRequestBody()).split("&"))
		{
			if (field.startsWith("orderid="))
				orderId = URLDecoder.decode(field.substring(8), "UTF-8");
		}
		boolean duplicate;
		synchronized (verified)
		{
			duplicate = !verified.add(orderId);
		}
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><result><returnMsg>ok</returnMsg>"
				+ "<gamemoney>0</gamemoney><gamegold>0</gamegold><orderid>" + orderId
				+ "</orderid><duplicate>" + (duplicate ? 1 : 0) + "</duplicate></result>";
		byte[] answer = xml.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}
	
	private static String readBody(InputStream in) throws IOException
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0)
			body.write(buf, 0, n);
		return body.toString("UTF-8");
	}
}
