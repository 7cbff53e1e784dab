// Stand-in for the Android Market's old billing service interface (the AIDL that market/BillingService binds to), with its one call; MarketBillingStandIn is the store behind it.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {

    /** The request holds BILLING_REQUEST and its arguments; the answer holds RESPONSE_CODE and the request's own values. */
    Bundle sendBillingRequest(Bundle request) throws RemoteException;

    /** A service in this process: the binder handed to onServiceConnected is the service itself. */
    abstract class Stub extends Binder implements IMarketBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMarketBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Remote binder gives null here; generated AIDL code wraps it in a proxy.
            return (IMarketBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
