/*
 * Declares the Retrofit endpoints the web service calls, with paths relative to the adapter's
 * endpoint. Methods that take a Callback return void and deliver the reply later. The others block
 * and return the reply directly.
 */
package com.velbetec.speechtrainer.sp_base.web;

import app.net.model.IpList;

import com.velbetec.speechtrainer.sp_base.entities.BannerListMetadata;
import com.velbetec.speechtrainer.sp_base.entities.PurchasePlan;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

interface SpApi {

    /*
     * Division of the declaration by URL
     */
    // Spec - /
    @GET("/")
    Response isReachable();

    /**
     * These are the asynchronous and blocking forms of the same GET, so the blocking one must stay
     * off the Android main thread.
     */
    @GET("/lookup.service.example/a")
    void getIps(Callback<IpList> cb);

    @GET("/lookup.service.example/a")
    IpList getIps();

    /*
     * Division of the declaration by servlet name
     */

    @FormUrlEncoded
    @POST("/ListBannersMetadata")
    void getBannersListMetadata(@Field("session_id") String sessionId,
                                Callback<BannerListMetadata> cb);

    /**
     * All four values go out as query parameters on a GET, unlike the banner call, which posts its
     * session id as a form field.
     */
    @GET("/PurchasePlan")
    void getPurchasePlans(@Query("session_id") String sessionId,
                          @Query("catalog_v3") String catalog,
                          @Query("biller_id") String billerId,
                          @Query("expp") String purchasePlansExpJson,
                          Callback<PurchasePlan> cb);
}
