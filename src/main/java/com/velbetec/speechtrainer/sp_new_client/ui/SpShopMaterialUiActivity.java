/*
 * Loads the shop in steps behind a progress dialog. onCreate requests banners, the banner callback
 * requests purchase plans, and the plans callback starts a Play Store product-details worker with
 * the biller id of each plan. When the worker stops, updateDone is set, threads waiting on lock
 * are woken, and a refresh runnable is posted to the UI thread. The dialog message counts the
 * steps as 0/3, 1/3 and 2/3, and a failure in either request only changes that message. If the
 * first plan's store details are already cached, onCreate also builds the list right away.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import app.logging.Logger;
import app.tracking.event.Event;
import com.velbetec.payments.playstore.model.SkuDetails;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_base.entities.Plan;
import com.velbetec.speechtrainer.sp_base.entities.PurchasePlan;
import com.velbetec.speechtrainer.sp_base.web.BannersListener;
import com.velbetec.speechtrainer.sp_base.web.PurchasePlansListener;
import com.velbetec.speechtrainer.sp_base.web.SpWebService;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.PlanListAdapter;
import com.velbetec.speechtrainer.worker.PlaystoreProductDetailsWorker;
import com.velbetec.speechtrainer.worker.Worker;
import com.velbetec.speechtrainer.worker.WorkerBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpShopMaterialUiActivity extends SpUiActivityBase implements BannersListener, PurchasePlansListener, Worker.OnStoppedListener {

    public static final int screenId = SpUiActivityBase.nextRequestCode();
    private static final String TAG = "SpShopMaterialUiActivity";
    private ListView productsList;
    private PlanListAdapter productsAdapter;
    /**
     * Plans keyed by id, taken from the application's purchase plan, or an empty map when none is
     * loaded.
     */
    private Map<Long, Plan> plansById;
    ProgressDialog progressDialog = null;
    private View productsView;
    /**
     * False while a load is running; set to true by onStopped, or in onCreate when store details
     * were already cached.
     */
    boolean updateDone = false;
    /**
     * Monitor used by onStopped to wake threads waiting for the update to finish.
     */
    final Object lock = new Object();

    /**
     * Requires initViews to have run, since it sets the adapter on productsList. With no purchase
     * plan the shop is shown empty and an analytics event records that.
     */
    final void initObjects() {

        PurchasePlan purchasePlan = TrainerApplication.getPurchasePlan();
        if (purchasePlan != null) {
            plansById = purchasePlan.getPlansMap();
        } else {
            Logger.debug(TAG, "SpShopMaterialUiActivity: initObjects: empty shop (no plans found)");
            TrainerApplication.getAnalyticsTracker().logShop(Event.Shop, "Empty shop", 1L);
            plansById = new HashMap<>();
        }
        // The adapter also receives the engine's purchased plan ids along with the plans map.
        productsAdapter = new PlanListAdapter(null, plansById, this,null, TrainerApplication.getSpeechEngine().getPurchasedPlanIds());
        productsList.setAdapter(productsAdapter);

    }

    @Override
    protected String getScreenName() {
        return "Shop";
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.shop_material_layout;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected int getResultRequestCode() {
        return screenId;
    }

    final void initViews(){
        productsList = (ListView) findViewById(ViewIds.products_list);
    }

    @Override
    public void onBannerRequestFailed() {
        Logger.debug(TAG, "onBannerRequestFailed");
        // The message changes only while the dialog is showing; the dialog stays open with the
        // failure text until the user cancels it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage("Update failed. Please try later.");
        }
    }

    @Override
    public void onPurchasePlansRequestFailed() {
        Logger.debug(TAG, "onPurchasePlansRequestFailed");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage("Update failed. Please try later.");
        }
    }

    @Override
    public void onBannerRequestDone() {

        progressDialog.setMessage("Updating Shop items (1/3)");
        Logger.debug(TAG, "onBannerRequestDone: will get the purchase plans");
        // Passes this activity in both arguments; as a PurchasePlansListener it receives the done
        // or failed callback that continues the chain.
        SpWebService.getInstance().requestPurchasePlans(this, this);

    }

    @Override
    public void onPurchasePlansRequestDone() {
        Logger.debug(TAG, "onPurchasePlansRequestDone: completed");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage("Updating Shop items (2/3)");
        }

        // One SKU per plan, in plan order; each one is logged before it is added.
        List<String> skuList = new ArrayList<String>();
        List<Plan> plans = TrainerApplication.getPurchasePlan().getPlans();
        for(int i=0;i < plans.size();++i) {
       	 Logger.error(TAG, "onPurchasePlansRequestDone: plan list item: " + plans.get(i).getBillerPlanId());
       	 skuList.add(plans.get(i).getBillerPlanId());
        }
       WorkerBase worker = new PlaystoreProductDetailsWorker(getApplicationContext(), skuList);
       // With this activity as the stop listener, onStopped runs when the worker finishes.
       worker.setStopListener(this);
       worker.start();
       
    }

    // call it to prompt a ring screen
    public void launchRingDialog(View view) {
        // The dialog is indeterminate and cancelable, and the wait runnable runs on its own thread
        // so the UI thread is not blocked.
        progressDialog = ProgressDialog.show(SpShopMaterialUiActivity.this, "Please wait ...", "Updating Shop items (0/3)", true);
        progressDialog.setCancelable(true);
        new Thread(new ShopDialogWaitRunnable(this)).start();
    }


    @Override
    public void onBackPressed() {
        // Cancelling first keeps the dialog from staying attached to the finishing activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = null;

        PurchasePlan purchasePlan = TrainerApplication.getPurchasePlan();
        if (purchasePlan != null) {
            // Only the first plan's SKU is checked; if the cached billing map holds its details,
            // the store data counts as already loaded.
            Plan pl = purchasePlan.getPlans().get(0);
            String plSku = pl.getBillerPlanId();
            Map<String, SkuDetails> mp = TrainerApplication.getStorage().getBillingServices();
            if (mp != null && mp.get(plSku) != null) {
                updateDone = false;
                SpWebService.getInstance().requestBanners(this);
                productsView = findViewById(ViewIds.products_list);
                launchRingDialog(productsView);
                // In this path updateDone is true right after the dialog starts, and the list is
                // built from the current plans while the requests continue.
                updateDone = true;
                initViews();
                initObjects();
                return;
            }
        }

        // Without cached details, only the load chain is started here.
        updateDone = false;
        SpWebService.getInstance().requestBanners(this);

        productsView = findViewById(ViewIds.products_list);
        launchRingDialog(productsView);


    }

    @Override
    public void onStopped() {

        Logger.error(TAG, "onWorkerFinished: Updating Shop completed");
        updateDone = true;

        // notifyAll requires holding the monitor, hence the synchronized block.
        synchronized (lock) {
            lock.notifyAll();
        }

        // The refresh is posted with runOnUiThread because the list must be updated on the UI
        // thread.
        runOnUiThread(new ShopRefreshRunnable(this));

    }

}
