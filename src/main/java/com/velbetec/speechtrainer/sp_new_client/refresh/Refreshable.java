/*
 * Single-method contract for components that can toggle a banner fragment.
 */
package com.velbetec.speechtrainer.sp_new_client.refresh;

public interface Refreshable {
    void toggleBannerFragment();
}
