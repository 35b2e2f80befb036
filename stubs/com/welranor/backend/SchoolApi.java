/*
 * Reads seed/schools.json on each call. The list route rebuilds "countries" and "europe" with
 * every school cut to LIST_KEYS. The detail route searches the owners' schools first, then
 * Europe's, and returns the first school whose id matches, with all its fields.
 */
package com.welranor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

/**
 * Part of the backend stand-in: schools, their countries and details, served from seed/schools.json.
 * "school/list" gives {"countries":[{code, country, owners:[{name, schools}]}], "europe":[{code,
 * country, schools}]} with each school cut to its list fields; "school/detail?id=" gives one school
 * with every field, or an error for an unknown id.
 */
class SchoolApi {
	/** The school fields the list carries; the contact fields and the description come with the detail only. */
	private static final List<String> LIST_KEYS = Arrays.asList("id", "name", "city", "country_code", "website", "url",
			"url_logo", "latitude", "longitude", "baidu_lat", "baidu_long");

	static void register(BackendServer aServer) {
		aServer.route("school/list", r -> {
			JsonObject seed = aServer.data("schools"), data = new JsonObject();
			JsonArray countries = new JsonArray();
			for (JsonElement c : seed.getAsJsonArray("countries")) {
				JsonObject country = copyHead(c.getAsJsonObject());
				JsonArray owners = new JsonArray();
				for (JsonElement o : c.getAsJsonObject().getAsJsonArray("owners")) {
					JsonObject owner = new JsonObject();
					owner.add("name", o.getAsJsonObject().get("name"));
					owner.add("schools", listOf(o.getAsJsonObject().getAsJsonArray("schools")));
					owners.add(owner);
				}
				country.add("owners", owners);
				countries.add(country);
			}
			JsonArray europe = new JsonArray();
			for (JsonElement c : seed.getAsJsonArray("europe")) {
				JsonObject country = copyHead(c.getAsJsonObject());
				country.add("schools", listOf(c.getAsJsonObject().getAsJsonArray("schools")));
				europe.add(country);
			}
			data.add("countries", countries);
			data.add("europe", europe);
			return BackendServer.Reply.json(BackendServer.ok(data));
		});
		aServer.route("school/detail", r -> {
			JsonObject seed = aServer.data("schools");
			for (JsonElement c : seed.getAsJsonArray("countries"))
				for (JsonElement o : c.getAsJsonObject().getAsJsonArray("owners")) {
					JsonObject school = find(o.getAsJsonObject().getAsJsonArray("schools"), r.param("id"));
					if (school != null) return BackendServer.Reply.json(BackendServer.ok(school));
				}
			for (JsonElement c : seed.getAsJsonArray("europe")) {
				JsonObject school = find(c.getAsJsonObject().getAsJsonArray("schools"), r.param("id"));
				if (school != null) return BackendServer.Reply.json(BackendServer.ok(school));
			}
			return BackendServer.Reply.json(BackendServer.error("School not found"));
		});
	}

	private static JsonObject copyHead(JsonObject aCountry) {
		JsonObject country = new JsonObject();
		country.add("code", aCountry.get("code"));
		country.add("country", aCountry.get("country"));
		return country;
	}

	private static JsonArray listOf(JsonArray aSchools) {
		JsonArray list = new JsonArray();
		for (JsonElement s : aSchools) {
			JsonObject item = new JsonObject();
			for (String key : LIST_KEYS)
				if (s.getAsJsonObject().has(key)) item.add(key, s.getAsJsonObject().get(key));
			list.add(item);
		}
		return list;
	}

	private static JsonObject find(JsonArray aSchools, String aId) {
		for (JsonElement s : aSchools)
			if (s.getAsJsonObject().get("id").getAsString().equals(aId)) return s.getAsJsonObject();
		return null;
	}
}
