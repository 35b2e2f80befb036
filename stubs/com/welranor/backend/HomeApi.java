package com.welranor.backend;

import com.google.gson.JsonObject;

/**
 * Part of the backend stand-in: banners, the app list and app versions, countries, languages and the
 * reachability ping, served from seed/home.json.
 */
class HomeApi {
	static void register(BackendServer aServer) {
		final JsonObject seed = aServer.data("home");
		aServer.route("banner/list", r -> BackendServer.Reply.json(BackendServer.ok(seed.get("banners"))));
		aServer.route("apps/list", r -> BackendServer.Reply.json(BackendServer.ok(seed.get("apps"))));
		aServer.route("apps/versions", r -> BackendServer.Reply.json(BackendServer.ok(seed.get("app_versions"))));
		aServer.route("country/list", r -> BackendServer.Reply.json(BackendServer.ok(seed.get("countries"))));
		aServer.route("language/list", r -> BackendServer.Reply.json(BackendServer.ok(seed.get("languages"))));
		aServer.route("ping", r -> new BackendServer.Reply(200, new byte[0], "text/plain"));
	}
}
