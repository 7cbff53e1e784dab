/*
 * Sends a purchase as an outgoing SMS on a worker thread and follows it through two broadcast
 * receivers, updating the shared message and notifying observer on each change. startPurchase
 * validates and persists the message, sends it with a PendingIntent that carries the message id,
 * then hands it to PaymentChecker for server verification. registerReceivers installs one receiver
 * that scans incoming SMS for the confirmation, continue and failure texts of waiting messages,
 * and one that reads the send result for a message id. A message's status is set to 1 when the
 * worker starts, 2 when a confirmation matches and 3 on any failure. Each message is locked on its
 * own and waitingMessages is locked as a whole, since both threads and receivers touch them;
 * unregisterReceivers undoes registerReceivers.
 */
package payment.lib.model;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import mp.Statistics;
import mobilepay.lib.Config;
import mobilepay.lib.ErrorReporter;
import mobilepay.lib.Flags;
import mobilepay.lib.PaymentChecker;
import mobilepay.lib.StorageUtils;

public final class SmsPurchaseHandler extends PaymentHandler
{
	/**
	 * Null whenever the receivers are not registered; registerReceivers uses these fields as its
	 * guard.
	 */
	private BroadcastReceiver smsSentReceiver = null;
	private BroadcastReceiver deliveryReceiver = null;

	public SmsPurchaseHandler()
	{
		super();
	}

	@Override
	public final void onEvent(String eventName, String params)
    {
	}
	
	/**
	 * Sends the message SMS; the broadcast PendingIntent carries the message id so
	 * deliveryReceiver can find the message when the send result arrives.
	 */
	protected final void sendDeliveryReport(final Message message){
        final String sid = Statistics.getBuildId(context);
	    Flags flags = Config.flags;
        Intent intent = new Intent("com.fortumo.android.intent.MESSAGE_DELIVERY");
        intent.putExtra("com.fortumo.android.extra.MESSAGE_ID", message.getMessageId());
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    StorageUtils.sendSms(message.getRecipient(), message.getText(sid), pi);
    }
	
	@Override
	public final void startPurchase(final Message message, Map params)
	{
		super.startPurchase(message, params);
		Flags flags = Config.flags;
		final String sid = Statistics.getBuildId(context);
	    message.getText(sid);

		// The send runs on a thread kept in the inherited worker field; startPurchase returns as
		// soon as it starts.
		worker = new Thread()
		{
			// Sets status 3 and notifies while holding the message lock, so no receiver can change
			// the message in between.
			private void markFailed()
			{
				Flags flags = Config.flags;
				synchronized (message)
				{
					message.setStatus(3);
					observer.notifyChanged();
				}
			}

			@Override
			public final void run()
			{
			    try
				{
					Flags flags = Config.flags;
					
					// Status 1 is set before validation, so a message that fails below passes
					// through 1 to 3.
					message.setStatus(1);
					synchronized (message)
					{
                        // A message that does not validate or cannot be persisted fails here,
                        // before any SMS is sent.
                        if(!message.isValid())
                		{
                	    	markFailed();
                            message.setError("message does not validate");
                            return;
                		}                         
                        if(!message.persist(store))
                        {
                            markFailed();
                        	message.setError("message does not compute");
                            return;
                        }
					}
					// The message is prepared before it is sent, in this order.
					message.prepare(context);
    	    		sendDeliveryReport(message);
                    
                    final PaymentChecker checker = new PaymentChecker(context, store);
                    checker.setInteractive(false);
                    // Runs without interaction; onVerified notifies observers only once the status
                    // has moved away from 1, whether through the check or a receiver.
                    checker.check(message,
                        new PaymentChecker.VerificationListener() {
                            @Override
                            public final void onVerified(final Message message)
                            {
                            	synchronized (message) {
					                if(message.getStatus() != 1)
					                {
	                            	    Statistics.trackEvent("purchase info from server");
					                    observer.notifyChanged();
					                }
				                }
                            }
                        }, false, 12, false);
				}
				catch (Exception e)
				{
                    // Interruption is not reported as an error but still ends in onPurchaseError.
                    if(!(e instanceof InterruptedException))
                        ErrorReporter.report(e);
	    	    	// The listener is read once into a local, so it cannot change between the null
	    	    	// check and the call.
	    	    	PurchaseManager.PurchaseListener listener = SmsPurchaseHandler.this.purchaseListener;
					if(listener != null)
						listener.onPurchaseError(message);
				}
			}
		};
		worker.start();
	}
	
	@Override
	public final void registerReceivers()
	{
		Flags flags = Config.flags;
		// If either receiver exists the call returns, so a second call registers nothing new.
		if (smsSentReceiver != null) 
		{
			return;
		}
        if (deliveryReceiver != null) 
        {
            return;
        }
		smsSentReceiver = new BroadcastReceiver()
		{
			@Override
			public final void onReceive(Context context, Intent arg1)
			{
		    	Flags flags = Config.flags;
				try
				{
					// Works on a snapshot so matched messages can be removed from waitingMessages
					// during the loop; the lock is held only while copying.
					List<Message> waitingList = new LinkedList<Message>();
					synchronized(waitingMessages)
					{
						waitingList.addAll(waitingMessages);
					}
					Bundle bundle = arg1.getExtras();
					// The pdus extra holds one raw PDU per part of a multipart SMS; each part is
					// checked on its own and empty bodies are skipped.
					Object[] messages = (Object[])bundle.get("pdus");
					for(int i = 0; i < messages.length; i++)
					{
						SmsMessage sms = SmsMessage.createFromPdu((byte[])messages[i]);
						if (TextUtils.isEmpty(sms.getMessageBody())) {
                            continue;
						}
						for(Message checkMessage : waitingList)
						{
							// Only messages with status 1 are matched; confirmation is tested
							// first, then the continue keyword, then failure, and the first hit
							// decides.
							if(checkMessage.getStatus() == 1)
							{
								String body = sms.getMessageBody();
								if(body.contains(checkMessage.getConfirmationKeyword())
										 || (!TextUtils.isEmpty(checkMessage.getConfirmationPattern()) && body.contains(checkMessage.getConfirmationPattern())))
								{
                                    flags = Config.flags;
                                    HashMap<String, String> parameters = new HashMap<String, String>();
                                    parameters.put("service id", checkMessage.getServiceId());
                                    Statistics.trackEventWithParams("purchase sms received", parameters);
									synchronized(checkMessage)
									{
										// A confirmed message is persisted with status 2 and
										// removed from waitingMessages, so later SMS no longer
										// match it.
										checkMessage.setStatus(2);
										checkMessage.persist(store);
									}
									observer.notifyChanged();
									synchronized(waitingMessages)
									{
										waitingMessages.remove(checkMessage);
									}
								}
				                else if (((checkMessage.getDoubleOptIn() == 1) 
                                        || (checkMessage.getDoubleOptIn() == 3))
                                		&& !TextUtils.isEmpty(checkMessage.getContinueKeyword()) 
                                		&& body.contains(checkMessage.getContinueKeyword()))
                                {
                                    flags = Config.flags;
									// For double opt-in types 1 and 3, the body is kept as the
									// continue message and persisted; the message stays waiting
									// with status 1.
									synchronized(checkMessage)
									{
										checkMessage.setContinueMessage(body);
										checkMessage.persist(store);
									}
								}
								else if(body.contains(checkMessage.getFailureKeyword()) || (!TextUtils.isEmpty(checkMessage.getFailurePattern()) && body.contains(checkMessage.getFailurePattern())))
								{
								    flags = Config.flags;
									synchronized(checkMessage)
									{
										// A failure reply marks the message as failed, clears both
										// the offline store and the stored bundle for that service
										// so the next fetch does not reuse them, and removes it
										// from waitingMessages.
										checkMessage.setStatus(3);
										checkMessage.setError("Error confrmation SMS received - probably old XML?");
										checkMessage.persist(store);
									}
									OfflineBundleLoader offLoader = new OfflineBundleLoader(context, checkMessage.getServiceId(), checkMessage.getServiceSecret());
									offLoader.clear();
									BundleFetcher loader = new BundleFetcher(context, checkMessage.getServiceId(), checkMessage.getServiceSecret());
									loader.clear();
									synchronized(waitingMessages)
									{
										waitingMessages.remove(checkMessage);
									}
									observer.notifyChanged();
								}
							}
						}
					}
				}
				catch(Exception exception)
				{
					ErrorReporter.report(exception);
				}
			}
		};

		// Priority 999 places this receiver early among ordered SMS receivers; both receivers are
		// tied to the application context, which unregisterReceivers also uses.
		IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		intentFilter.setPriority(999);
		context.getApplicationContext().registerReceiver(smsSentReceiver, intentFilter);
        deliveryReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent)
            {
                // The id defaults to -1 when the extra is missing, and such broadcasts are
                // ignored.
                final long messageId = intent.getLongExtra("com.fortumo.android.extra.MESSAGE_ID", -1);
                if(messageId == -1)
                    return;
                
                // -1 is Activity.RESULT_OK; 1 to 4 are the SmsManager send errors generic failure,
                // radio off, null PDU and no service.
                int resultCode = getResultCode();
                if (resultCode == -1) // Activity.RESULT_OK
                    ErrorReporter.log("SMS sent");
                else if (resultCode == 1)
                    ErrorReporter.error("SMS not sent - generic failure");
                else if (resultCode == 2)
                    ErrorReporter.error("SMS not sent - radio off");
                else if (resultCode == 3)
                    ErrorReporter.error("SMS not sent - null pdu");
                else if (resultCode == 4)
                    ErrorReporter.error("SMS not sent - no service");
                
                // A successful send leaves the status alone; only failed sends mark the message
                // here, and it stays in waitingMessages.
                if (resultCode != -1) 
                {
                    boolean found = false;
                    synchronized(waitingMessages)
                    {
                        // Stops at the first waiting message with the matching id.
                        for(Message checkMessage : waitingMessages)
                        {
                            if (checkMessage.getMessageId() != messageId)
                                continue;
                            
                            found = true;
                            synchronized(checkMessage)
                            {
                                checkMessage.setStatus(3);
                                // Codes without a case get a generic text, e.g. 6 gives "Unknown
                                // reason: 6".
                                String reason = "Unknown reason: " + resultCode;
                                if(resultCode == 1)
                                    reason = "SMS not sent - generic failure";
                                else if(resultCode == 2)
                                    reason = "SMS not sent - radio off";
                                else if(resultCode == 3)
                                    reason = "SMS not sent - null pdu";
                                else if(resultCode == 4)
                                    reason = "SMS not sent - no service";
                                else if(resultCode == 5)
                                    reason = "SMS not sent - android confirmation dialog cancelled";
                                else if(resultCode == -1)
                                    reason = "SMS sent";
                                checkMessage.setError(reason);
                                // Only persistent messages are written back to the store.
                                if(checkMessage.isPersistent() && !checkMessage.persist(store))
                                    ErrorReporter.error("Could not persist failed payment");
                            }
                            break;
                        }
                    }
                    // Observers are notified only when a message was updated, after the
                    // waitingMessages lock is released.
                    if (found)
                    {
                        Flags flags = Config.flags;
                        observer.notifyChanged();                    
                    }
                }
            }
        };
        
        IntentFilter deliveryFilter = new IntentFilter("com.fortumo.android.intent.MESSAGE_DELIVERY");
        context.getApplicationContext().registerReceiver(deliveryReceiver, deliveryFilter);
    }
	
	@Override
    public final void unregisterReceivers()
	{
		Flags flags = Config.flags;
		try
		{
			if(smsSentReceiver != null)
			{
				context.getApplicationContext().unregisterReceiver(smsSentReceiver);
			}
			if(deliveryReceiver != null)
			{
			    context.getApplicationContext().unregisterReceiver(deliveryReceiver);
			}
		}
		catch(IllegalArgumentException ex)
		{
		    // receiver was not registered
		    flags = Config.flags;
        }
		
		// Both fields are cleared even if unregistering failed, so registerReceivers can register
		// again.
		smsSentReceiver = null;
        deliveryReceiver = null;
	}
}
