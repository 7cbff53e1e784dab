/*
 * Resolves the service description for a payment request through a chain of sources and reports
 * the outcome to the single FetchCallback set through setListener; without a listener,
 * requestPayment does nothing beyond storing its arguments. requestPayment saves context, id and
 * secret in fields, fails at once in airplane mode, may build the result directly through Widget,
 * and otherwise starts a FetchTask whose callback handles the outcome. For most failure codes it
 * falls back to the stored bundle from BundleFetcher, and when that throws code 4 it tries
 * OfflineBundleLoader with DeviceInfo.getOfflineKey. The fallback reads the id and secret fields
 * when the result arrives, so a later requestPayment on the same instance changes which values it
 * uses.
 */
package payment.lib.model;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.IOException;
import java.util.HashMap;

import mp.Statistics;
import mobilepay.lib.ApiException;
import mobilepay.lib.Config;
import mobilepay.lib.DeviceInfo;
import mobilepay.lib.FetchTask;
import mobilepay.lib.Flags;

public final class PaymentFetcher implements PaymentService
{
    /**
     * Read when results arrive, not when the request starts, so replacing it through setListener
     * redirects results of a fetch already running.
     */
    private FetchCallback listener;
    private Context context;
    private String serviceId;
    private String serviceSecret;

    public interface FetchCallback
    {
        public void onSuccess(ServiceInfo info);

        public void onFailure(IOException e);
    }

    @Override
    public final void requestPayment(Context ctx, String serviceId, String secret, String info)
    {	
    	// Captured so the anonymous callback can reach this instance's serviceId field; inside
    	// that class, this would mean the callback.
    	final PaymentFetcher fetcher = this;
        context = ctx;
        this.serviceId = serviceId;
        this.serviceSecret = secret;
    	// With no listener, no result could be delivered, so the method returns before any check
    	// or network work.
    	if (this.listener == null)
        {
	    	Flags flags = Config.flags;
            return;
        }
        boolean isAirplaneModeOn = false;
        // The airplane mode setting lives in Settings.Global from API 17 and in Settings.System
        // before that; a missing value defaults to 0, read as off.
        if (Build.VERSION.SDK_INT >= 17){
        	isAirplaneModeOn = Settings.Global.getInt(ctx.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }else{
        	isAirplaneModeOn = Settings.System.getInt(ctx.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        }
        
        if (isAirplaneModeOn)
        { 
            // Fails with code -72 without trying any source.
            this.listener.onFailure(new ApiException(true,
                -72, "Airplane mode is enabled."));
            return;
        }

        // When all four conditions hold, the result is built locally from id and secret and no
        // FetchTask is started.
        if(Widget.enabled && DeviceInfo.isWidgetFallbackAllowed(ctx) && DeviceInfo.isNetworkAvailable(ctx) && !DeviceInfo.isWidgetFallbackBlocked())
        {
			ServiceInfo serviceInfo = Widget.createServiceInfo(serviceId, secret);
			listener.onSuccess(serviceInfo);
			return;
		}
		DeviceInfo.getOfflineKey(ctx);
        
        new FetchTask(ctx).fetch(new FetchCallback()
        {
            @Override
            public final void onSuccess(ServiceInfo serviceInfo)
            {
                if (listener != null)
                    listener.onSuccess(serviceInfo);
            }

            @Override
            public final void onFailure(IOException e)
            {
                if(listener != null)
                {
                	// The listed codes go straight to the listener and skip every fallback, e.g.
                	// code 5; any other code, and any IOException that is not an ApiException,
                	// falls through to the stored bundle.
                	if(e instanceof ApiException)
					{	
						ApiException ex = (ApiException) e;
						switch(ex.getCode()) 
						{
							case -9:
							case 51:
							case 1:
							case 2:
							case 3:
							case 5:
							case 6:
							case 7:
							case 8:
							case 31:
							case 32:
							case 71:
							case 72:
								listener.onFailure(e);
								return;
						}
					}
                    else
                    {
                    	HashMap<String, String> parameters = new HashMap<String, String>();
                    	parameters.put("Exception", e.getClass().toString());
                    	Statistics.trackEventWithParams("Fetching failed (not FortumoException)", parameters);
                    	Flags flags = Config.flags;
                    }

                	// fall back to the stored bundle, then to the offline xml
                	BundleFetcher bundleFetcher = new BundleFetcher(context, fetcher.serviceId, serviceSecret);
                    try
					{
                    	ServiceInfo serviceInfo = bundleFetcher.load();
                    	if(serviceInfo != null)
						{
                            int smsType = serviceInfo.getPayType();
							// Stored bundles of pay type 1 or 4 are refused with -74 when there is
							// no network; other types are delivered as they are.
							if((smsType == 1 || smsType == 4) && !DeviceInfo.isNetworkAvailable(context))
							{
			                    listener.onFailure(new ApiException(true, -74,
			                                    "An internet connection is required to do the payment."));
								return;
							}
							
        					Statistics.trackEvent("Fetching failed, using stored bundle");
							listener.onSuccess(serviceInfo);
                		}
                    }
					catch (ApiException e1)
					{
						int code = e1.getCode();
						// Only code 4 from the stored bundle leads to the offline loader; any
						// other code is passed to the listener unchanged.
						if(code == 4)
						{
							try
							{
								OfflineBundleLoader loader = new OfflineBundleLoader(context, fetcher.serviceId, serviceSecret);
	                            ServiceInfo info = loader.load(DeviceInfo.getOfflineKey(context));
	                            if(info != null){
	                            	if (listener != null)listener.onSuccess(info);
	                            }else{
	                            	// A null result clears the offline store before reporting -2.
	                            	loader.clear();
	                            	if (listener != null)listener.onFailure(new ApiException(true, -2, "Offline xml is not valid or does not exist."));
	                            }
							}
							catch (ApiException e2)
							{
								if (listener != null)listener.onFailure(new ApiException(true, -2, "no network"));
							}
						}
						else
						{
							if(listener != null)
							{
			                    listener.onFailure(e1);
							}
						}
					}
                }
            }
        }, serviceId, secret, info);	
    }

    @Override
    public final void setListener(FetchCallback callback)
    {
        this.listener = callback;
    }
}
