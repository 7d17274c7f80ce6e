package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's back end (path "api", answered by its "command" parameter) on this
 * machine's loopback. It answers from stubs/data.json, serves the pictures, audio and lyrics of
 * stubs/files/ under "files/", and hosts the dictionary stand-in (DictionaryService) at
 * "openapi.do". Replies are {"success": true|false, "msg": "...", "data": ...}.
 */
public class StubServer implements HttpHandler {

	private final HttpServer server;
	private final File dir;
	private final JsonObject data;
	/** Accounts by device id, made at each device's first sign-in. */
	private final Map<String, JsonObject> accounts = new HashMap<String, JsonObject>();

	/**
	 * Starts serving the folder dir (stubs/) on the given port; 0 takes a free one.
	 */
	public StubServer(File dir, int port) throws IOException {
		this.dir = dir;
		data = JsonParser.parseString(read(new File(dir, "data.json"))).getAsJsonObject();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api", this);
		server.createContext("/files/", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(StubServer.this.dir, exchange.getRequestURI().getPath().substring(1));
				if (file.isFile()) {
					send(exchange, 200, Files.readAllBytes(file.toPath()));
				} else {
					send(exchange, 404, new byte[0]);
				}
			}
		});
		server.createContext("/openapi.do", new DictionaryService(new File(dir, "dictionary.json")));
		server.start();
	}

	/** The base URL that the app's settings point at, ending in "/". */
	public String getUrl() {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = params(exchange);
		String command = String.valueOf(params.get("command"));
		JsonObject reply = new JsonObject();
		reply.addProperty("success", true);
		if (command.equals("Sign")) {
			reply.add("data", sign(params.get("did")));
		} else if (command.equals("Register")) {
			// The activation code is a purchase; no code is sold here, so every one is refused.
			reply.addProperty("success", false);
			reply.addProperty("msg", "The activation code " + params.get("code") + " is not valid");
		} else if (command.equals("ListCate")) {
			reply.add("data", data.get("categories"));
		} else if (command.equals("ListTypeNew")) {
			reply.add("data", select("types", "cate", params.get("cate"), null, null));
		} else if (command.equals("ListExam")) {
			reply.add("data", select("exams", "cate", params.get("cate"), "type", params.get("type")));
		} else if (command.equals("ListResource")) {
			JsonElement resources = select("resources", "exam", params.get("exam"), null, null);
			// The files' URLs are built from this server's own address.
			reply.add("data", JsonParser.parseString(resources.toString().replace("{host}", getUrl())));
		} else if (command.equals("ListSubject")) {
			reply.add("data", select("subjects", "exam", params.get("exam"), null, null));
		} else {
			reply.addProperty("success", false);
			reply.addProperty("msg", "Unknown command " + command);
		}
		send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private synchronized JsonObject sign(String did) {
		JsonObject account = accounts.get(did);
		if (account == null) {
			account = new JsonObject();
			account.addProperty("id", accounts.size() + 1);
			account.addProperty("username", "user" + (accounts.size() + 1));
			account.addProperty("purview", 0);
			accounts.put(did, account);
		}
		return account;
	}

	/** The items of the data's list whose key equals value (and key2 equals value2, if given). */
	private JsonArray select(String list, String key, String value, String key2, String value2) {
		JsonArray result = new JsonArray();
		for (JsonElement item : data.getAsJsonArray(list)) {
			JsonObject object = item.getAsJsonObject();
			if (object.get(key).getAsString().equals(value)
					&& (key2 == null || object.get(key2).getAsString().equals(value2))) {
				result.add(object);
			}
		}
		return result;
	}

	static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
				}
			}
		}
		return params;
	}

	static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
