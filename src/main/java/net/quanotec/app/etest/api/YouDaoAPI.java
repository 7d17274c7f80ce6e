package net.quanotec.app.etest.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

import net.quanotec.app.etest.common.Constants;

/**
 * A look-up in the dictionary service. Its reply is the dictionary's object itself: errorCode 0
 * gives success, any other code failure.
 */
public abstract class YouDaoAPI<T> extends API<T> {

	@Override
	protected String getHost() {
		return Constants.YOUDAO_HOST;
	}

	@Override
	protected Runnable read(String body, Type type) {
		JsonObject reply = JsonParser.parseString(body).getAsJsonObject();
		int errorCode = reply.get("errorCode").getAsInt();
		if (errorCode != 0) {
			throw new IllegalStateException("errorCode " + errorCode);
		}
		return callSuccess(new Gson().<T> fromJson(reply, type));
	}
}
