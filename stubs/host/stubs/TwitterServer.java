// Stand-in for Twitter's OAuth and REST servers (a sign-in service, not rebuilt): a small HTTP
// server on 127.0.0.1 at a free port. It issues request tokens, redirects an authorization to the
// app's callback with a verifier, trades only a verifier it issued for an access token, and takes
// statuses/update.json only when signed with an access token it issued and with a status, keeping
// the statuses posted. start() points twitter4j's own settings (twitter4j.* system properties) at
// it. OAuth signatures are required but not verified.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterServer
{
	private static TwitterServer sServer;

	public final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, String> mCallbacks = new HashMap<String, String>(); // request token -> callback
	private final Map<String, String> mVerifiers = new HashMap<String, String>(); // verifier -> request token
	private final List<String> mAccessTokens = new ArrayList<String>();

	// one server for the whole run: twitter4j reads its settings once
	public static synchronized TwitterServer start() throws IOException
	{
		if (sServer == null)
		{
			sServer = new TwitterServer();
		}
		return sServer;
	}

	private TwitterServer() throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", base + "/oauth/authorize");
		System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
		System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
	}

	private synchronized void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		// the OAuth header's parameters, then those of the query and the form body
		Map<String, String> p = oauthParameters(exchange.getRequestHeaders().getFirst("Authorization"));
		p.putAll(form(exchange.getRequestURI().getRawQuery()));
		p.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String token = p.get("oauth_token");
		if (path.equals("/oauth/request_token") && p.containsKey("oauth_signature") && p.containsKey("oauth_callback"))
		{
			String requestToken = UUID.randomUUID().toString();
			mCallbacks.put(requestToken, p.get("oauth_callback"));
			answer(exchange, 200, "oauth_token=" + requestToken + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
		}
		else if (path.equals("/oauth/authorize") && mCallbacks.containsKey(token))
		{
			String verifier = UUID.randomUUID().toString();
			mVerifiers.put(verifier, token);
			exchange.getResponseHeaders().set("Location", mCallbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
			answer(exchange, 302, "");
		}
		else if (path.equals("/oauth/access_token") && token != null && token.equals(mVerifiers.remove(p.get("oauth_verifier"))))
		{
			String accessToken = "1-" + UUID.randomUUID();
			mAccessTokens.add(accessToken);
			answer(exchange, 200, "oauth_token=" + accessToken + "&oauth_token_secret=" + UUID.randomUUID() + "&user_id=1&screen_name=player");
		}
		else if (path.equals("/1.1/statuses/update.json") && p.containsKey("oauth_signature") && mAccessTokens.contains(token))
		{
			String status = p.get("status");
			if (status == null || status.isEmpty())
			{
				answer(exchange, 403, "{\"errors\":[{\"code\":170,\"message\":\"Missing required parameter: status.\"}]}");
				return;
			}
			statuses.add(status);
			answer(exchange, 200, "{\"id\":" + statuses.size() + ",\"text\":\"" + status.replace("\\", "\\\\").replace("\"", "\\\"")
					+ "\",\"created_at\":\"Fri Dec 18 00:00:00 +0000 2026\"}");
		}
		else
		{
			answer(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
		}
	}

	private static Map<String, String> oauthParameters(String header)
	{
		Map<String, String> parameters = new HashMap<String, String>();
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header == null ? "" : header);
		while (m.find())
		{
			parameters.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
		}
		return parameters;
	}

	private static Map<String, String> form(String encoded)
	{
		Map<String, String> parameters = new HashMap<String, String>();
		for (String pair : encoded == null ? new String[0] : encoded.split("&"))
		{
			String[] kv = pair.split("=", 2);
			parameters.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return parameters;
	}

	private static void answer(HttpExchange exchange, int code, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
