/*
 * Builds the intents that shared trainer code asks for through IntentProvider. Each intent targets
 * an activity of this client and uses the context given at construction.
 */
package com.velbetec.speechtrainer.sp_new_client;

import android.content.Context;
import android.content.Intent;

import com.velbetec.speechtrainer.IntentProvider;
import com.velbetec.speechtrainer.sp_new_client.ui.credentials.SpRegisterUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.user_details_input_after_login.GenderAgeFormAfterLoginActivity;

/**
 * Intent factory of the app
 * @see IntentProvider
 */
public final class AppIntentFactory implements IntentProvider {
    /**
     * The context used for every intent. SpTrainerApplication passes itself.
     */
    final private Context context;

    public AppIntentFactory(Context appContext){
        context = appContext;
    }

    @Override
    public Intent getPrimaryIntent() {
        // The primary flow opens the gender and age form.
        return new Intent(context, GenderAgeFormAfterLoginActivity.class);
    }

    @Override
    public Intent createHomeIntent() {
        // Home is the splash screen, which the side menu opens over the dashboard.
        return new Intent(context, com.velbetec.speechtrainer.sp_new_client.main.SpMainUiActivity.class);
    }

    @Override
    public Intent getSecondaryIntent() {
        // The secondary flow opens the registration screen.
        return new Intent(context, SpRegisterUiActivity.class);
    }
}
