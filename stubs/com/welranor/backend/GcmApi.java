package com.welranor.backend;

/**
 * Part of the backend stand-in: push registration ids.
 */
class GcmApi {
	static void register(BackendServer aServer) {
	}
}
