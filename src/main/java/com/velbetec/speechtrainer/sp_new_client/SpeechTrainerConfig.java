/*
 * Extends the billing provider with app setup: prepareStore maps four unit type keys to builder
 * factories that each receive this config, and loadFlowDefinitions loads two flow definition
 * resources and declares the typed extras the flow engine intercepts.
 */
package com.velbetec.speechtrainer.sp_new_client;

import android.content.Context;

import com.velbetec.speechtrainer.billing.BrandingBillingProvider;
import com.velbetec.speechtrainer.unit.builders.UnitBuilderRegistry;

import flow.engine.ads.FlowEngine;
import flow.core.engine.extras.Extra;
import flow.engine.ads.types.ExtraType;

public class SpeechTrainerConfig extends BrandingBillingProvider {
    public SpeechTrainerConfig(Context ctx) {
        super(ctx);
    }

    @Override
    public void prepareStore(Context context) {
        // Each string is the key the registry files its factory under; UnitStartEnd and
        // AppStartEnd both lead to a NullUnitBuilder cursor.
        UnitBuilderRegistry.register("SpeakV3", new SpeakV3BuilderFactory(this));
        UnitBuilderRegistry.register("Pronounciation", new PronounciationBuilderFactory(this));
        UnitBuilderRegistry.register("UnitStartEnd", new UnitStartEndBuilderFactory(this));
        UnitBuilderRegistry.register("AppStartEnd", new AppStartEndBuilderFactory(this));
    }

    protected void loadFlowDefinitions(Context context) {
        FlowEngine flowEngine = FlowEngine.getInstance();
        // Unit flow definitions are loaded before the login flow definition; both are read from
        // raw resources.
        flowEngine.loadFlowDefinitions(context, R.raw.ettr_unit_flow_definitions);
        flowEngine.loadFlowDefinitions(context, R.raw.ettr_login_flow_definition);

        FlowEngine extrasEngine = FlowEngine.getInstance();
        // Each interceptor pairs an extra name with its value type: two longs, two strings and one
        // boolean in all.
        extrasEngine.addInterceptor(new Extra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", ExtraType.LONG));
        extrasEngine.addInterceptor(new Extra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", ExtraType.LONG));
        extrasEngine.addInterceptor(new Extra("com.velbetec.speechtrainer.sp.KEY_TITLE", ExtraType.STRING));
        extrasEngine.addInterceptor(new Extra("type", ExtraType.STRING));
        extrasEngine.addInterceptor(new Extra("DOUBLE_DIALOG", ExtraType.BOOLEAN));
    }
}
