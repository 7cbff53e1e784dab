/*
 * Refreshes the banner of SpCategoryCatalogMaterialUiActivityBU from the application's banner
 * metadata, then retries later or fetches new banners.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_base.web.SpWebService;

class CatalogRefreshTaskBU implements Runnable {
    CatalogRefreshTaskBU(SpCategoryCatalogMaterialUiActivityBU activity) {
        this.owner = activity;
    }

    final SpCategoryCatalogMaterialUiActivityBU owner;

    @Override
    public void run() {
        owner.bannerMetadata = TrainerApplication.getBannerMetadata();
        // bannerShown is checked only after updateBanner, so the retry or fetch choice reflects
        // the banner just applied.
        owner.updateBanner();
        // When no banner is shown, the refresh is posted again; otherwise banners are fetched again.
        if (!owner.bannerShown) {
            owner.handler.postDelayed(owner.bannerRefreshTask, owner.bannerRetryDelayMillis);
        } else {
            SpWebService.getInstance().fetchBanners();
        }
    }
}
