package com.welranor.backend;

/**
 * Part of the backend stand-in: the server list.
 */
class ServerApi {
	static void register(BackendServer aServer) {
	}
}
