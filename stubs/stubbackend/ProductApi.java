/*
 * Stub backend, products, quotes and scanning (issue: products and quotes). Part of the small working replacement of the app's HTTP backend (see StubBackend).
 */
package stubbackend;

public final class ProductApi {

	private ProductApi() {
	}

	static void register(StubBackend b) {
	}
}
