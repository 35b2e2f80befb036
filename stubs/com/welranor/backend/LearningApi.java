package com.welranor.backend;

/**
 * Part of the backend stand-in: certificates of the signed-in user and assessments.
 */
class LearningApi {
	static void register(BackendServer aServer) {
	}
}
