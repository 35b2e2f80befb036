package com.welranor.backend;

/**
 * Part of the backend stand-in: social media groups.
 */
class SocialApi {
	static void register(BackendServer aServer) {
	}
}
