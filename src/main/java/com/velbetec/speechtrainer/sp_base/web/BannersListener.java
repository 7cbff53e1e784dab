/*
 * Receives the outcome of a banner request from BannersCallback.
 */
package com.velbetec.speechtrainer.sp_base.web;

public interface BannersListener {
    void onBannerRequestFailed();

    void onBannerRequestDone();
}
