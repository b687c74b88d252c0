package com.evdarex.thrid.interfaces.um;

import java.util.Map;

/**
 * Stand-in for the sign-in module's callback: the platform's user data, or null when the
 * sign-in failed or was cancelled.
 */
public interface ThridLoginInterface {
	void thridLoginResult(Map<String, Object> info);
}
