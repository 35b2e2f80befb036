package com.welranor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the backend stand-in: the server list, from seed/servers.json. Each server goes out as
 * {"name","url","status"}, its status "online" or "offline" by its current "online" flag.
 */
class ServerApi {
	static void register(final BackendServer aServer) {
		aServer.route("servers", r -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : aServer.data("servers").getAsJsonArray("servers")) {
				JsonObject s = e.getAsJsonObject(), item = new JsonObject();
				item.addProperty("name", s.get("name").getAsString());
				item.addProperty("url", s.get("url").getAsString());
				item.addProperty("status", s.get("online").getAsBoolean() ? "online" : "offline");
				list.add(item);
			}
			return BackendServer.Reply.json(BackendServer.ok(list));
		});
	}
}
