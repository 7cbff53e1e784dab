/*
 * Refreshes the catalog banner from application-wide banner metadata. It then either schedules
 * itself to retry later or asks the web service for fresh banners.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_base.web.SpWebService;

class CatalogRefreshTask implements Runnable {
    CatalogRefreshTask(SpCategoryCatalogMaterialUiActivity activity) {
        this.activity = activity;
    }

    final SpCategoryCatalogMaterialUiActivity activity;

    @Override
    public void run() {
        activity.bannerMetadata = TrainerApplication.getBannerMetadata();
        // bannerShown is read after updateBanner, so the branch below acts on the state that call
        // leaves.
        activity.updateBanner();
        // When no banner is shown, the refresh is posted again; otherwise banners are fetched again.
        if (!activity.bannerShown) {
            activity.handler.postDelayed(activity.bannerRefreshTask, activity.bannerRetryDelayMillis);
        } else {
            SpWebService.getInstance().fetchBanners();
        }
    }
}
