/*
 * Stub backend, home, subjects, ranking, collections, transaction messages (issue: the four tabs). Part of the small working replacement of the app's HTTP backend (see StubBackend).
 */
package stubbackend;

public final class HomeApi {

	private HomeApi() {
	}

	static void register(StubBackend b) {
	}
}
