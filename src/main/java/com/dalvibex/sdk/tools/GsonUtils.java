/*
 * Thin wrappers over one shared Gson instance for writing request bodies and reading answers.
 */
package com.dalvibex.sdk.tools;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class GsonUtils {
	private static final Gson gson = new Gson();

	public static String GsonString(Object object) {
		return gson.toJson(object);
	}

	public static <T> T GsonToBean(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	/** A top-level value of the JSON object as text: "1" for "errno":1. */
	public static String getNoteGsonString(String json, String key) {
		JsonElement element = JsonParser.parseString(json).getAsJsonObject().get(key);
		// Strings come back without quotes, objects and arrays as JSON text, and a JSON null as
		// "null"; json must be an object holding key.
		return element.isJsonPrimitive() ? element.getAsString() : element.toString();
	}
}
