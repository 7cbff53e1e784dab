/*
 * Callbacks reporting login progress, connection results and startup state; LoginManager itself
 * calls onReady or one missing-data method after startup.
 */
package com.velbetec.speechtrainer.sp_new_client.login;

public interface LoginListener {

    void onLoginStarted();
    void onConnectionResult(ConnectionResult connectionResult);

    void onStartupStatus(StartupStatus status);

    void onReady();
    void onMissingBanners();
    void onStartupFailed();
    void onMissingPurchasePlans();
}
