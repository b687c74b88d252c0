/*
 * Stub backend, other sellers, the seller's store, orders and refunds, search (issue: sellers, store, orders). Part of the small working replacement of the app's HTTP backend (see StubBackend).
 */
package stubbackend;

public final class StoreApi {

	private StoreApi() {
	}

	static void register(StubBackend b) {
	}
}
