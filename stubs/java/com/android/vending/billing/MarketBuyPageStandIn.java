// Stand-in for the Android Market's buy page: the buyer pays or backs out as MarketBillingStandIn says, which then broadcasts the outcome.
package com.android.vending.billing;

import android.app.Activity;
import android.os.Bundle;

public class MarketBuyPageStandIn extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MarketBillingStandIn.checkout(getIntent().getLongExtra("request_id", -1));
        finish();
    }
}
