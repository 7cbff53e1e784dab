/*
 * Handles the reply to the banners request that SpWebService starts. It updates the app-wide
 * banner metadata and tells the service's current listener how the request went. An ok reply has
 * its raw text cached and becomes the live metadata. A non-ok reply or a request error restores
 * the last cached copy instead. Every path sets the service's listener to null, so one request
 * notifies it at most once.
 */
package com.velbetec.speechtrainer.sp_base.web;

import app.logging.Logger;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session2.SessionKey;
import com.velbetec.speechtrainer.sp_base.entities.BannerListMetadata;
import com.velbetec.speechtrainer.util.NetworkHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class BannersCallback implements Callback<BannerListMetadata> {

    /**
     * The service whose bannersConverter is read and whose bannersListener is called and then
     * cleared.
     */
    final SpWebService service;

    BannersCallback(final SpWebService service) {
        this.service = service;
    }

    @Override
    public void success(final BannerListMetadata bannerListMetadata, final Response response) {
        // A null reply makes isOk throw, and the catch below turns that into a failure notice.
        try {
            if (bannerListMetadata.isOk()) {
                // Stores the raw text that bannersConverter last parsed, so loadCachedBanners can
                // rebuild the same metadata after a later failure. It is written before the
                // listener runs.
                TrainerApplication.getDataStore().putString(SessionKey.BANNER_LIST_METADATA,
                        service.bannersConverter.getResponseText());
                TrainerApplication.setBannerMetadata(bannerListMetadata);
                if (service.bannersListener != null) {
                    service.bannersListener.onBannerRequestDone();
                } else {
                    Logger.warning(SpWebService.TAG,
                            String.format("getBannersMetadata: nobody listens to me"));
                }
                // The listener is notified only once
                service.bannersListener = null;
            } else {
                // A non-ok reply falls back to the cached banners, then notifies and clears the
                // listener.
                loadCachedBanners();
                // The cached banners are restored first, so the app keeps showing the previous
                // metadata while the result code is logged.
                Logger.error(SpWebService.TAG, String.format(
                        "Failed to fetch banners metadata since server response was - %d",
                        bannerListMetadata.getResultCode()));
                if (service.bannersListener != null) {
                    service.bannersListener.onBannerRequestFailed();
                }
                service.bannersListener = null;
            }
        } catch (final Exception e) {
            // Unlike the other failure paths, this one does not restore cached banners, so the
            // current metadata stays as it was.
            final String stackTrace = NetworkHelper.stackTraceToString(e);
            Logger.error(SpWebService.TAG, String.format(
                    "Something went wrong when pulling the banners -\nException messege: %s" +
                            "\nStack trace - %s",
                    e.getMessage(), stackTrace));
            if (service.bannersListener != null) {
                service.bannersListener.onBannerRequestFailed();
            }
            service.bannersListener = null;
        }
    }

    @Override
    public void failure(final RetrofitError retrofitError) {
        // Network and HTTP errors land here, and cached banners are restored before the listener
        // hears of the failure.
        loadCachedBanners();
        final String stackTrace = NetworkHelper.stackTraceToString(retrofitError);
        Logger.error(SpWebService.TAG,
                String.format("Something went wrong when pulling the banners -\nStack trace - %s",
                        stackTrace));
        if (service.bannersListener != null) {
            service.bannersListener.onBannerRequestFailed();
        }
        service.bannersListener = null;
    }

    private void loadCachedBanners() {
        final String fallbackData = TrainerApplication.getDataStore().getString(SessionKey.BANNER_LIST_METADATA);
        // If nothing has been cached yet, the current metadata is left unchanged.
        if (fallbackData != null) {
            TrainerApplication.setBannerMetadata(BannerListMetadata.fromString(fallbackData));
        }
    }
}
