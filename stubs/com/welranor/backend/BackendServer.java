package com.welranor.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacement for the app's backend API server, which can't be had here: a small JDK HTTP server on
 * the loopback address with in-memory state, seeded from the JSON files in seed/. It serves the
 * calls that http.NHttpTask makes under /index.php/api/ and computes each reply from the request.
 * Run it alone with: java -cp target/classes:GSON_JAR com.welranor.backend.BackendServer [port]
 */
public class BackendServer {
	public interface Handler {
		Reply handle(Request aRequest) throws Exception;
	}

	/** Query and form params merged; multipart file parts by field name. */
	public static class Request {
		public final String method;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Request(String aMethod) {
			method = aMethod;
		}

		/** The param's value, "" when absent. */
		public String param(String aKey) {
			String value = params.get(aKey);
			return value == null ? "" : value;
		}
	}

	public static class Reply {
		final int status;
		final byte[] body;
		final String contentType;

		public Reply(int aStatus, byte[] aBody, String aContentType) {
			status = aStatus;
			body = aBody;
			contentType = aContentType;
		}

		public static Reply json(JsonElement aJson) {
			return new Reply(200, aJson.toString().getBytes(StandardCharsets.UTF_8), "application/json");
		}
	}

	private static final String API = "/index.php/api/";
	private final Map<String, Handler> mRoutes = new HashMap<String, Handler>();
	private final HttpServer mServer;
	private final Map<String, JsonObject> mData = new HashMap<String, JsonObject>();
	/** Users by email: each a profile object plus "password"; app keys map to emails. */
	public final Map<String, JsonObject> users = new ConcurrentHashMap<String, JsonObject>();
	public final Map<String, String> appKeys = new ConcurrentHashMap<String, String>();
	/** Push registrations by registration id: device model and user. */
	public final Map<String, JsonObject> registrations = new ConcurrentHashMap<String, JsonObject>();

	public BackendServer(int aPort) throws Exception {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", aPort), 0);
		mServer.createContext("/", this::serve);
		HomeApi.register(this);
		AccountApi.register(this);
		LearningApi.register(this);
		NewsApi.register(this);
		MediaApi.register(this);
		SocialApi.register(this);
		SchoolApi.register(this);
		ServerApi.register(this);
		GcmApi.register(this);
	}

	public static BackendServer start(int aPort) throws Exception {
		BackendServer server = new BackendServer(aPort);
		server.mServer.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend stand-in listening on " + server.getUrl());
	}

	/** The address to give the app's server_url setting, e.g. http://127.0.0.1:8080/. */
	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	public void stop() {
		mServer.stop(0);
	}

	public void route(String aPath, Handler aHandler) {
		mRoutes.put(aPath, aHandler);
	}

	/** This server's data of one area, first read from seed/NAME.json on the class path. */
	public synchronized JsonObject data(String aName) {
		JsonObject data = mData.get(aName);
		if (data == null) {
			InputStream in = BackendServer.class.getResourceAsStream("seed/" + aName + ".json");
			data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			mData.put(aName, data);
		}
		return data;
	}

	public static JsonObject ok(JsonElement aData) {
		JsonObject obj = new JsonObject();
		obj.addProperty("status", true);
		obj.add("data", aData);
		return obj;
	}

	public static JsonObject message(String aMessage) {
		JsonObject obj = new JsonObject();
		obj.addProperty("status", true);
		obj.addProperty("message", aMessage);
		return obj;
	}

	public static JsonObject error(String aError) {
		JsonObject obj = new JsonObject();
		obj.addProperty("status", false);
		obj.addProperty("error", aError);
		return obj;
	}

	/** The user that the request's app_key belongs to, or null. */
	public JsonObject userOf(Request aRequest) {
		String email = appKeys.get(aRequest.param("app_key"));
		return email == null ? null : users.get(email);
	}

	private void serve(HttpExchange aExchange) {
		try {
			Request request = new Request(aExchange.getRequestMethod());
			String query = aExchange.getRequestURI().getRawQuery();
			if (query != null)
				parseForm(query, request.params);
			byte[] body = readAll(aExchange.getRequestBody());
			String type = aExchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data"))
				Multipart.parse(body, type, request);
			else if (body.length > 0)
				parseForm(new String(body, StandardCharsets.UTF_8), request.params);

			String path = aExchange.getRequestURI().getPath();
			Handler handler = path.startsWith(API) ? mRoutes.get(path.substring(API.length())) : null;
			Reply reply = handler == null ? new Reply(404, "not found".getBytes(), "text/plain") : handler.handle(request);
			aExchange.getResponseHeaders().set("Content-Type", reply.contentType);
			boolean head = "HEAD".equals(request.method);
			aExchange.sendResponseHeaders(reply.status, head ? -1 : reply.body.length);
			if (!head)
				aExchange.getResponseBody().write(reply.body);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				aExchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			aExchange.close();
		}
	}

	static byte[] readAll(InputStream aIn) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = aIn.read(buf)) != -1)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void parseForm(String aForm, Map<String, String> aParams) throws Exception {
		for (String pair : aForm.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			aParams.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}
}
