/*
 * Stub backend, wallet, pay password, feedback, addresses (issue: wallet, settings, addresses). Part of the small working replacement of the app's HTTP backend (see StubBackend).
 */
package stubbackend;

public final class WalletApi {

	private WalletApi() {
	}

	static void register(StubBackend b) {
	}
}
