package com.welranor.backend;

/**
 * Part of the backend stand-in: the media list and media details.
 */
class MediaApi {
	static void register(BackendServer aServer) {
	}
}
