// Stand-in for the Amazon Appstore's BasePurchasingObserver (obfuscated a_2): the callbacks F delivers, doing nothing unless overridden.
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class a_2 {

    protected final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    /** Purchase response. */
    public void a(A response) {
    }

    /** Purchase updates response. */
    public void a(B response) {
    }

    /** User id response. */
    public void a(d_2 response) {
    }

    /** Item data response. */
    public void a(j response) {
    }

    /** The Appstore is available; true in its sandbox. */
    public void a(boolean sandbox) {
    }
}
