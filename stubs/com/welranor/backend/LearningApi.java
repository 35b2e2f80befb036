package com.welranor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the backend stand-in: certificates of the signed-in user and assessments, served from
 * seed/learning.json. "certificates" holds each user's data by email: a "type" (2 = Plus, ten
 * levels; otherwise six) and "levels" by code, each {"score", "module": [...]}. The reply lists
 * every level of the type in the app's order (a level the user lacks has score 0, no modules) and
 * sends an absent "lessons" or "mastery_test" as the empty array [], as the app's parser expects.
 */
class LearningApi {
	private static final String[] KLevels = { "A1", "A2", "B1", "B2", "C1", "C2" };
	private static final String[] KLevelsPlus = { "A1", "A1+", "A2", "A2+", "B1", "B1+", "B2", "B2+", "C1", "C2" };

	static void register(final BackendServer aServer) {
		aServer.route("certificate/account", r -> {
			JsonObject user = aServer.userOf(r);
			if (user == null)
				return BackendServer.Reply.json(BackendServer.error("Please sign in to see your certificates."));
			JsonObject data = aServer.data("learning").getAsJsonObject("certificates").getAsJsonObject(user.get("email").getAsString());
			int type = data == null ? 1 : data.get("type").getAsInt();
			JsonObject levels = data == null ? new JsonObject() : data.getAsJsonObject("levels");
			JsonArray certs = new JsonArray();
			for (String code : type == 2 ? KLevelsPlus : KLevels) {
				JsonObject level = levels.getAsJsonObject(code);
				JsonObject cert = new JsonObject();
				cert.addProperty("code", code);
				cert.addProperty("score", level == null ? 0 : level.get("score").getAsInt());
				JsonArray modules = new JsonArray();
				if (level != null)
					for (JsonElement m : level.getAsJsonArray("module")) {
						JsonObject mdl = m.getAsJsonObject().deepCopy();
						withLessons(mdl);
						if (!mdl.has("mastery_test"))
							mdl.add("mastery_test", new JsonArray());
						modules.add(mdl);
					}
				cert.add("module", modules);
				certs.add(cert);
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("status", true);
			reply.addProperty("type", type);
			reply.add("certificate", certs);
			return BackendServer.Reply.json(reply);
		});
		aServer.route("assessment/list", r -> BackendServer.Reply.json(BackendServer.ok(aServer.data("learning").get("assessments"))));
	}

	/** Gives the node and every lesson below it a "lessons" entry, [] when it has none. */
	private static void withLessons(JsonObject aNode) {
		JsonElement lessons = aNode.get("lessons");
		if (lessons == null)
			aNode.add("lessons", new JsonArray());
		else if (lessons.isJsonObject())
			withLessons(lessons.getAsJsonObject());
		else
			for (JsonElement e : lessons.getAsJsonArray())
				withLessons(e.getAsJsonObject());
	}
}
