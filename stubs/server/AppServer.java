/*
 * Stand-in for the app server at CommonUtilities.SERVER_URL, which can't be had here. It keeps
 * the registered devices in memory: POST /gcmserver/register stores regId with name and category,
 * POST /gcmserver/unregister removes it; each answers 200, or 400 without regId, and prints the
 * change. Start: java stubs/server/AppServer.java 8080 (the app reaches it through the JVM's
 * http.proxyHost and http.proxyPort settings).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer {

	/** Registered devices: regId to "name category". */
	public final Map<String, String> devices = new ConcurrentHashMap<>();
	public final HttpServer server;

	public AppServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/gcmserver/register", exchange -> handle(exchange, true));
		server.createContext("/gcmserver/unregister", exchange -> handle(exchange, false));
		server.start();
	}

	private void handle(HttpExchange exchange, boolean register) throws IOException {
		Map<String, String> form = new HashMap<>();
		try (InputStream in = exchange.getRequestBody()) {
			for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) {
					form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
				}
			}
		}
		String regId = form.get("regId");
		int status = HttpURLConnection.HTTP_BAD_REQUEST;
		if (regId != null && !regId.isEmpty()) {
			if (register) {
				devices.put(regId, form.get("name") + " " + form.get("category"));
				System.out.println("registered " + regId + " name=" + form.get("name") + " category=" + form.get("category"));
			} else {
				devices.remove(regId);
				System.out.println("unregistered " + regId);
			}
			status = HttpURLConnection.HTTP_OK;
		}
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		AppServer appServer = new AppServer(Integer.parseInt(args[0]));
		System.out.println("app server stand-in on 127.0.0.1:" + appServer.server.getAddress().getPort());
	}
}
