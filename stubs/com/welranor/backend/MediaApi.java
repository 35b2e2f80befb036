package com.welranor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Part of the backend stand-in: the media list and media details, served from seed/media.json. A
 * category or item with a non-empty "roles" array is seen only by those role keys; an item is listed
 * only for the languages in its "langs" (lang "" lists every language). Categories left without
 * items are left out. A detail id that no item has answers 404.
 */
class MediaApi {
	static void register(BackendServer aServer) {
		final JsonObject seed = aServer.data("media");
		aServer.route("media/list", r -> {
			String role = r.param("role_key"), lang = r.param("lang");
			JsonArray list = new JsonArray();
			for (JsonElement c : seed.getAsJsonArray("categories")) {
				JsonObject cat = c.getAsJsonObject();
				if (!visible(cat, role))
					continue;
				JsonArray items = new JsonArray();
				for (JsonElement i : cat.getAsJsonArray("items")) {
					JsonObject item = i.getAsJsonObject();
					if (visible(item, role) && (lang.isEmpty() || item.getAsJsonArray("langs").contains(new JsonPrimitive(lang))))
						items.add(strip(item));
				}
				if (items.size() == 0)
					continue;
				JsonObject out = strip(cat);
				out.remove("items");
				out.add("data_category", items);
				list.add(out);
			}
			return BackendServer.Reply.json(BackendServer.ok(list));
		});
		aServer.route("media/detail", r -> {
			for (JsonElement c : seed.getAsJsonArray("categories"))
				for (JsonElement i : c.getAsJsonObject().getAsJsonArray("items"))
					if (i.getAsJsonObject().get("id").getAsString().equals(r.param("id")))
						return BackendServer.Reply.json(BackendServer.ok(strip(i.getAsJsonObject())));
			return new BackendServer.Reply(404, BackendServer.error("No such media").toString().getBytes("UTF-8"), "application/json");
		});
	}

	private static boolean visible(JsonObject aEntry, String aRole) {
		JsonArray roles = aEntry.getAsJsonArray("roles");
		return roles.size() == 0 || roles.contains(new JsonPrimitive(aRole));
	}

	/** A copy without the stand-in's own "roles" and "langs" keys. */
	private static JsonObject strip(JsonObject aEntry) {
		JsonObject copy = aEntry.deepCopy();
		copy.remove("roles");
		copy.remove("langs");
		return copy;
	}
}
