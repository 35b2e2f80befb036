package com.welranor.backend;

/**
 * Part of the backend stand-in: news and events.
 */
class NewsApi {
	static void register(BackendServer aServer) {
	}
}
