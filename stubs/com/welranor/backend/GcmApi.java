package com.welranor.backend;

import com.google.gson.JsonObject;

/**
 * Part of the backend stand-in: push registration ids. A registration names the device model, the
 * user (a signed-in app key) and the id; it is stored by id. Unknown users are refused with 403.
 */
class GcmApi {
	static void register(final BackendServer aServer) {
		aServer.route("gcm/register", r -> {
			if (!aServer.appKeys.containsKey(r.param("userId")) || r.param("regId").isEmpty())
				return new BackendServer.Reply(403, BackendServer.error("unknown user").toString().getBytes(), "application/json");
			JsonObject device = new JsonObject();
			device.addProperty("model", r.param("model"));
			device.addProperty("userId", r.param("userId"));
			aServer.registrations.put(r.param("regId"), device);
			return BackendServer.Reply.json(BackendServer.message("registered"));
		});
	}
}
