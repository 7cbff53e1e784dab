package com.velbetec.speechtrainer.sp_base.web;

/**
 * Notified at most once per banner request.
 */
public interface BannersListener {
    void onFailure2();

    void onSuccess2();
}
