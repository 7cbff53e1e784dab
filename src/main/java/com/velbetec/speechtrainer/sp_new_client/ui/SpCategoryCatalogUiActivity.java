/*
 * Hosts a CatalogFragment built from the intent's type and the current category, placed into
 * category_unit_catalog during onCreate. onStart then sets the screen title from that type. Back
 * and the back button log the click, restart the Main flow and finish. The shop button opens the
 * shop flow unless the billing provider is a dummy, in which case it shows that provider's buy
 * message.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.Anim;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import app.tracking.event.Event;
import flow.engine.ads.FlowEngine;

import java.util.Random;

/**
 * Category catalog activity
 */
public class SpCategoryCatalogUiActivity extends SpUiActivityBase {

    public static final int requestCode;

    static {
        final Random rand = TrainerApplication.getRandom();

        // nextInt((int) 2E7) returns 0..19,999,999, so requestCode falls in 1..20,000,000 and is
        // drawn once when the class loads.
        requestCode = rand.nextInt((int) 2E7) + 1;
    }

    /**
     * Comes from the intent's "type" extra. onStart calls equals on it, so without that extra
     * onStart throws NullPointerException.
     */
    protected String categoryType;

    @Override
    protected int getLayoutResId() {
        return LayoutRes.category_catalog_layout;
    }

    @Override
    protected String getLogTag() {
        return "SpCategoryCatalog";
    }

    @Override
    protected int getResultRequestCode() {
        return requestCode;
    }

    /**
     * Hook for the fragment that onCreate places; categoryType must already be read, as onCreate
     * does before calling it.
     */
    protected Fragment createCatalogFragment() {
        return CatalogFragment.newInstance(categoryType, getCategory());
    }

    protected void navigateBack() {

        // Logs with a null value and the category name, then starts the Main flow and finishes.
        TrainerApplication.getAnalyticsTracker().logCatalog(Event.NavigationClickBackLesson, getCategory().getDisplayName(), null);
        FlowEngine.getInstance().initiateFlow("Main", true).start(SpCategoryCatalogUiActivity.this);
        overridePendingTransition(Anim.slide_right_to_left, Anim.slide_right_to_left_exit);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBackClicked(View v) {
        navigateBack();
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        categoryType = getIntent().getStringExtra("type");
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        Fragment fragment = createCatalogFragment();
        // Replace, so a fragment restored with the activity's saved state is not stacked under it.
        transaction.replace(ViewIds.category_unit_catalog, fragment);
        transaction.commit();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public void onShopClicked(final View v) {

        final BillingServiceProvider provider = BillingServiceProvider.get(TrainerApplication.getStorage().getBillingServiceId(
                getApplicationContext()));
        // A non-null dummy provider only shows its buy message. A null or non-dummy provider logs
        // the click and opens the shop flow.
        if (provider != null && provider.isDummy()) {
            provider.showBuyMessage(this);
        } else {
            TrainerApplication.getAnalyticsTracker().logPurchase(Event.PurchaseActionClickSmallShop, getCategory().getDisplayName(), null);
            FlowEngine.getInstance().initiateFlow("shop").start(this);
        }
    }

    @Override
    protected void onStart() {

        super.onStart();

        final TextView title = findViewById(ViewIds.title);
        // "SpeakV3" selects the lessons title, and any other type shows the pronunciation title.
        title.setText(categoryType.equals("SpeakV3") ? StringResources.lessons
                : StringResources.pronunciation_title);
    }
}
