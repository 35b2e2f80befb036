package com.welranor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the backend stand-in: news and events, served from seed/news.json. The lists carry each
 * item's id, title, image (and an event's dates); the detail by "id" carries the whole item, with
 * description and url. An unknown id is answered 404 with an error body.
 */
class NewsApi {
	static void register(final BackendServer aServer) {
		aServer.route("news/list", r -> list(aServer, "news"));
		aServer.route("news/detail", r -> detail(aServer, "news", r.param("id")));
		aServer.route("events/list", r -> list(aServer, "events"));
		aServer.route("events/detail", r -> detail(aServer, "events", r.param("id")));
	}

	private static BackendServer.Reply list(BackendServer aServer, String aKind) {
		JsonArray result = new JsonArray();
		for (JsonElement item : aServer.data("news").getAsJsonArray(aKind)) {
			JsonObject row = item.getAsJsonObject().deepCopy();
			row.remove("description");
			row.remove("url");
			result.add(row);
		}
		return BackendServer.Reply.json(BackendServer.ok(result));
	}

	private static BackendServer.Reply detail(BackendServer aServer, String aKind, String aId) {
		for (JsonElement item : aServer.data("news").getAsJsonArray(aKind))
			if (item.getAsJsonObject().get("id").getAsString().equals(aId))
				return BackendServer.Reply.json(BackendServer.ok(item));
		return new BackendServer.Reply(404, BackendServer.error("no such item").toString().getBytes(), "application/json");
	}
}
