/*
 * Supplies a primary, a secondary and a home intent on request.
 */
package com.velbetec.speechtrainer;

import android.content.Intent;

public interface IntentProvider {
    Intent getPrimaryIntent();
    Intent getSecondaryIntent();
    Intent createHomeIntent();
}
