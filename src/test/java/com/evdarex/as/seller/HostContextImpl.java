/*
 * Robolectric shadow of the framework context that checks a service intent with Robolectric's own
 * rule only when the running application targets Lollipop or later, and otherwise lets it through.
 */
package com.evdarex.as.seller;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's rule for service intents as Android has it: an implicit one is refused only from
 * apps that target Lollipop or later (Robolectric refuses it always). The app targets 20.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostContextImpl extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		// The target is read from the live test application, so the check follows whatever the
		// manifest declares.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
