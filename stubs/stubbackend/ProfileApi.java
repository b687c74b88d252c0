/*
 * Stub backend, profile, phone, password, seller verification (issue: the my tab and profile). Part of the small working replacement of the app's HTTP backend (see StubBackend).
 */
package stubbackend;

public final class ProfileApi {

	private ProfileApi() {
	}

	static void register(StubBackend b) {
	}
}
