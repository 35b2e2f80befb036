/*
 * Registers the account routes on the server, first deep-copying each seeded user into the shared
 * users map under its email. Sign-in creates a random UUID app key and maps it to that email.
 * Later routes find the user from that key through userOf and change the stored user object
 * itself. Uploaded avatars are kept only in memory and are served back by their list index.
 */
package com.welranor.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the backend stand-in: accounts: sign-up, sign-in with app keys, passwords, profiles and the Pro link; the Pro server list.
 * Users (seed/account.json "users", each the profile the app reads plus "password") live in
 * BackendServer.users by email; replies carry the profile as "data" with the request's app_key.
 */
class AccountApi {
	static void register(final BackendServer aServer) {
		final JsonObject seed = aServer.data("account");
		for (JsonElement u : seed.getAsJsonArray("users"))
			aServer.users.put(u.getAsJsonObject().get("email").getAsString(), u.getAsJsonObject().deepCopy());
		// Uploaded avatars, served back by their index.
		final List<byte[]> avatars = new CopyOnWriteArrayList<byte[]>();

		aServer.route("account/sign_in", r -> {
			JsonObject user = aServer.users.get(email(r));
			if (user == null || !user.get("password").getAsString().equals(r.param("password")))
				return reply(BackendServer.error("Wrong email or password."));
			String key = UUID.randomUUID().toString();
			aServer.appKeys.put(key, email(r));
			return reply(BackendServer.ok(profile(user, key)));
		});
		aServer.route("account/sign_up", r -> {
			if (aServer.users.containsKey(email(r)))
				return reply(BackendServer.error("This email is already registered."));
			JsonObject user = seed.getAsJsonObject("new_user").deepCopy();
			user.addProperty("email", email(r));
			user.addProperty("name", r.param("name"));
			user.addProperty("password", r.param("password"));
			aServer.users.put(email(r), user);
			return reply(BackendServer.message("Your account has been created. You can sign in now."));
		});
		aServer.route("account/reset_password", r -> reply(aServer.users.containsKey(email(r))
				? BackendServer.message("A link to reset your password has been sent to " + email(r) + ".")
				: BackendServer.error("No account uses this email.")));
		aServer.route("account/change_password", r -> {
			JsonObject user = aServer.userOf(r);
			if (user == null)
				return reply(BackendServer.error("Please sign in again."));
			if (!user.get("password").getAsString().equals(r.param("old_pass")))
				return reply(BackendServer.error("The old password is wrong."));
			user.addProperty("password", r.param("new_pass"));
			return reply(BackendServer.message("Your password has been changed."));
		});
		aServer.route("account/logout", r -> reply(aServer.appKeys.remove(r.param("app_key")) != null
				? BackendServer.message("Signed out.") : BackendServer.error("Not signed in.")));
		aServer.route("account/profile", r -> {
			JsonObject user = aServer.userOf(r);
			return reply(user == null ? BackendServer.error("Please sign in again.") : BackendServer.ok(profile(user, r.param("app_key"))));
		});
		aServer.route("account/update_profile", r -> {
			JsonObject user = aServer.userOf(r);
			if (user == null)
				return reply(BackendServer.error("Please sign in again."));
			for (String key : new String[] { "name", "country_iso", "city", "mobile_no", "birthdate", "gender", "language" })
				user.addProperty(key, r.param(key));
			return reply(BackendServer.message("Your profile has been updated."));
		});
		aServer.route("account/update_profile_pro", r -> {
			JsonObject user = aServer.userOf(r);
			if (user == null)
				return reply(BackendServer.error("Please sign in again."));
			for (JsonElement e : seed.getAsJsonArray("pro_accounts")) {
				JsonObject pro = e.getAsJsonObject();
				if (pro.get("id").getAsString().equalsIgnoreCase(r.param("id").trim()) && pro.get("pass").getAsString().equals(r.param("pass"))
						&& pro.get("server").getAsString().equals(r.param("server"))) {
					user.addProperty("pro_id", r.param("id"));
					user.addProperty("pro_server_id", r.param("server"));
					user.add("role_key", pro.get("role_key"));
					user.add("role_title", pro.get("role_title"));
					return reply(BackendServer.message("Your Pro account is linked."));
				}
			}
			return reply(BackendServer.error("No Pro account with this id and password on this server."));
		});
		aServer.route("pro/servers", r -> reply(BackendServer.ok(seed.get("pro_servers").getAsJsonArray())));
		aServer.route("account/update_picture", r -> {
			JsonObject user = aServer.userOf(r);
			byte[] file = r.files.get("avatar");
			if (user == null || file == null || file.length == 0)
				return reply(failure(user == null ? "Please sign in again." : "No picture was uploaded."));
			avatars.add(file);
			user.addProperty("avatar", aServer.getUrl() + "index.php/api/account/avatar?id=" + (avatars.size() - 1));
			JsonObject data = new JsonObject();
			data.add("avatar", user.get("avatar"));
			return reply(BackendServer.ok(data));
		});
		aServer.route("account/avatar", r -> {
			int id = Integer.parseInt(r.param("id"));
			return id >= 0 && id < avatars.size() ? new BackendServer.Reply(200, avatars.get(id), "image/jpeg")
					: new BackendServer.Reply(404, new byte[0], "text/plain");
		});
	}

	private static BackendServer.Reply reply(JsonObject aJson) {
		return BackendServer.Reply.json(aJson);
	}

	/** The posted email as the key of BackendServer.users. */
	private static String email(BackendServer.Request aRequest) {
		return aRequest.param("email").trim().toLowerCase();
	}

	/** The user's profile without the password, with the app key it was asked with. */
	private static JsonObject profile(JsonObject aUser, String aAppKey) {
		JsonObject p = aUser.deepCopy();
		p.remove("password");
		p.addProperty("app_key", aAppKey);
		return p;
	}

	/** The upload's failure reply: its message is under "message", as the app reads it. */
	private static JsonObject failure(String aMessage) {
		JsonObject obj = new JsonObject();
		obj.addProperty("status", false);
		obj.addProperty("message", aMessage);
		return obj;
	}
}
