package stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the online dictionary service that the answer screen's translation uses
 * ("openapi.do", its public JSON format). It looks the word q up in stubs/dictionary.json: a word
 * found gives errorCode 0 with its phonetics, meanings and web meanings; a word it lacks, or none,
 * gives errorCode 60 (no result).
 */
public class DictionaryService implements HttpHandler {

	private final JsonObject words;

	public DictionaryService(File file) throws IOException {
		words = JsonParser.parseString(StubServer.read(file)).getAsJsonObject();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String q = StubServer.params(exchange).get("q");
		String word = q == null ? "" : q.trim().toLowerCase();
		JsonObject reply = words.has(word) ? words.getAsJsonObject(word).deepCopy() : new JsonObject();
		reply.addProperty("errorCode", words.has(word) ? 0 : 60);
		reply.addProperty("query", q);
		StubServer.send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
	}
}
