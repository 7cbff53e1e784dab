// Stand-in for PayPal's invoice data (obfuscated g_2): the invoice's items.
package com.paypal.android.MEP;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class g_2 implements Serializable {

    private ArrayList<h> items = new ArrayList<h>();

    /** Items. */
    public void a(ArrayList<h> items) {
        this.items = items;
    }

    ArrayList<h> items() {
        return items;
    }

    BigDecimal total() {
        BigDecimal total = BigDecimal.ZERO;
        for (h item : items) {
            total = total.add(item.total());
        }
        return total;
    }
}
