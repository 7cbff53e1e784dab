// Stand-in for Google Play's purchase screen: it hands back what InAppBillingStandIn put in its intent (paid: RESULT_OK with the signed purchase; unpaid: RESULT_CANCELED, the buyer backed out).
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BuyScreenStandIn extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = new Intent().putExtras(getIntent());
        setResult(answer.hasExtra("INAPP_PURCHASE_DATA") ? RESULT_OK : RESULT_CANCELED, answer);
        finish();
    }
}
