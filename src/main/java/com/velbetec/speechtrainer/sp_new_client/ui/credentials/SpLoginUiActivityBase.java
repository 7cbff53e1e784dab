/*
 * Base for credential screens that switches off the inherited session check and, being final,
 * stops subclasses from switching it back on.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import com.velbetec.speechtrainer.sp_new_client.ui.SpUiActivityBase;

public abstract class SpLoginUiActivityBase extends SpUiActivityBase {

	@Override
	protected final boolean isSessionCheckEnabled() {
		return false;
	}

}
