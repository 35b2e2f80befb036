package com.welranor.backend;

/**
 * Part of the backend stand-in: schools, their countries and details.
 */
class SchoolApi {
	static void register(BackendServer aServer) {
	}
}
