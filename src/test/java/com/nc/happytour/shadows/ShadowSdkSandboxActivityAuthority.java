/*
 * A Robolectric shadow for the hidden SdkSandboxActivityAuthority class that answers false for
 * every context and intent, so no intent is treated as an SDK sandbox activity intent.
 */
package com.nc.happytour.shadows;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test host setting: a tab activity's intent is never an SDK sandbox one (the real check needs a system context). */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
