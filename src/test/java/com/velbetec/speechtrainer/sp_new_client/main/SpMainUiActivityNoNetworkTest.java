/*
 * Checks that a remembered login fails cleanly when no network is available. The test stores an
 * account type so launch acts as if someone is already signed in. It marks every network the
 * ConnectivityManager reports as disconnected, then starts the main activity from the launcher
 * intent. It expects the newest dialog to carry the sign-in failed title.
 */
package com.velbetec.speechtrainer.sp_new_client.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session2.SessionKey;
import com.velbetec.speechtrainer.sp_new_client.R;
import com.velbetec.speechtrainer.sp_new_client.StartApp;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;

import lms.stub.LmsStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SpMainUiActivityNoNetworkTest {

    private LmsStub lms;
    private Application app;

    @Before
    public void pointAtStandIn() throws Exception {
        lms = StartApp.standIn();
        StartApp.storeSettings("settings_lms_server_address_key", lms.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
    }

    private SpMainUiActivity launch() {
        // The launcher intent makes the activity start the way the home screen would start it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SpMainUiActivity.class, launcher).setup().get();
    }

    @Test
    public void storedLoginWithoutNetworkShowsSignInFailed() {
        // Without a stored account type there is no remembered login to retry, and the failure
        // dialog would not be reached.
        TrainerApplication.getDataStore().putString(SessionKey.ACCOUNT_TYPE, "GUEST");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every reported network is marked DISCONNECTED, so the app finds no connection whichever
        // one it checks.
        for (NetworkInfo network : connectivity.getAllNetworkInfo())
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);

        launch();

        // The dialog is whichever one was shown last; its title view is found through
        // ViewIds.alertTitle.
        TextView title = ShadowDialog.getLatestDialog().findViewById(ViewIds.alertTitle);
        assertEquals(app.getString(R.string.sign_in_failed_title), title.getText().toString());
    }
}
