package com.welranor.backend;

/**
 * Part of the backend stand-in: accounts: sign-up, sign-in with app keys, passwords, profiles and the Pro link; the Pro server list.
 */
class AccountApi {
	static void register(BackendServer aServer) {
	}
}
