package com.welranor.backend;

/**
 * Part of the backend stand-in: social media groups, each a title with its pages (label, shortcut,
 * url), served from seed/social.json in its order.
 */
class SocialApi {
	static void register(final BackendServer aServer) {
		aServer.route("social_media/list", r -> BackendServer.Reply.json(BackendServer.ok(aServer.data("social").get("groups"))));
	}
}
