/*
 * Stand-in for the game's server, as far as sign-in asks it: the user-info endpoint that the
 * manifest's QIHOO_USER_INFO_URL names, served on this machine's loopback address by the JDK's
 * HTTP server. It knows the access tokens that the 360 SDK's stand-in issued, each for a new
 * stand-in account: such a token is answered with that account's id, {"id":"..."}, and any other
 * token is refused (401).
 */
package gameserver;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class UserInfoServer {
	private static final Map<String, String> accounts = new ConcurrentHashMap<>();
	private static final AtomicLong nextAccountId = new AtomicLong(100000001);
	private static HttpServer server;

	/** A fresh access token for a new stand-in account. */
	public static String issueToken() {
		String token = UUID.randomUUID().toString().replace("-", "");
		accounts.put(token, String.valueOf(nextAccountId.getAndIncrement()));
		return token;
	}

	/** Serves the endpoint that the app's manifest names; once a process. */
	public static synchronized void start(Context context) throws Exception {
		if (server != null) {
			return;
		}
		URI uri = URI.create(context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("QIHOO_USER_INFO_URL"));
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext(uri.getPath(), new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String token = param(exchange.getRequestURI().getRawQuery(), "access_token");
				String id = accounts.get(token);
				Log.i("UserInfoServer", "access_token " + token + (id != null ? ": account " + id : ": refused"));
				byte[] body = (id != null ? "{\"id\":\"" + id + "\"}" : "{\"error\":\"unknown access_token\"}")
						.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(id != null ? 200 : 401, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
	}

	private static String param(String query, String name) {
		for (String pair : (query == null ? "" : query).split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}
}
