/*
 * Stub backend, messages, custom message rules, collected shops (issue: chat and messages). Part of the small working replacement of the app's HTTP backend (see StubBackend).
 */
package stubbackend;

public final class ChatApi {

	private ChatApi() {
	}

	static void register(StubBackend b) {
	}
}
