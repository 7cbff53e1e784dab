/*
 * Receives incoming SMS and passes each non-empty message to an SmsMatcher, holding messages in a
 * queue until one is set. The matcher compares each body with the owning session's purchase
 * options of type "mt". Each match enqueues that option's actions, with the SMS body added as a
 * "content" field, and wakes a thread waiting on the session lock. Matched options are removed, so
 * each fires only once.
 */
package payment.lib.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import mp.Statistics;
import mobilepay.lib.Config;
import mobilepay.lib.ErrorReporter;
import mobilepay.lib.Flags;
import mobilepay.lib.PurchaseOption;

public final class SmsReceiver extends BroadcastReceiver
{
    public final static class SmsMatcher
    {
    	private PaymentSession owner;
    	
    	SmsMatcher(PaymentSession ownerSession) 
    	{
    		owner = ownerSession;
    	}
    	
        // returns true if the SMS matched a purchase option
        public final boolean dispatchIfMatched(SmsMessage sms) 
        {
        	List<PurchaseOption> purchaseOptions = new ArrayList<PurchaseOption>(owner.purchaseOptions.size());
        	boolean matches = false;
        	
            for(PurchaseOption purchaseOption : owner.purchaseOptions)
    		{
            	// The type compares case-insensitively; the pattern must occur somewhere in the
            	// body.
            	if(purchaseOption.getType().equalsIgnoreCase("mt") && sms.getMessageBody().contains(purchaseOption.getPattern()))
        		{
            		HashMap<String, String> parameters = new HashMap<String, String>();
        			parameters.put("name", purchaseOption.getName());
        			Statistics.trackEventWithParams("DCB event", parameters);
        			matches = true;
        			for(int i = 0; i < purchaseOption.getActionCount(); i++)
        			{
        	            Action.ActionField messageContent = new Action.ActionField("content", sms.getMessageBody(), true, null);
            			purchaseOption.getAction(i).addField(messageContent);
            			owner.actionQueue.enqueue(purchaseOption.getAction(i));
        			    // Notifies the session lock after every enqueued action, so one match can
        			    // wake the waiting thread once per action.
        			    synchronized (owner.lock) {
        			        owner.lock.notify();
        			    }
        			}
        			purchaseOptions.add(purchaseOption);
        		}
    		}
            // Matched options are removed after the loop, because removing them while iterating
            // would throw ConcurrentModificationException.
            owner.purchaseOptions.removeAll(purchaseOptions);
            return matches;
        }
    }
    private SmsMatcher matcher = null;
    private Queue<SmsMessage> pendingMessages = new LinkedList<SmsMessage>();
        
    public final void setListener(SmsMatcher matcher)
    {
        this.matcher  = matcher;
        if (this.matcher != null)
        {
            //empty the cache
        	while(!pendingMessages.isEmpty())
        	{
        		// Drains queued messages in arrival order; the match result is ignored, so
        		// unmatched messages are dropped.
        		this.matcher.dispatchIfMatched(pendingMessages.poll());
        	}
        }
    }
    
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction()))
		{
			try
			{
				Bundle bundle = intent.getExtras();
				Object[] messages = (Object[])bundle.get("pdus");
				for (int i = 0; i < messages.length; i++)
				{
					SmsMessage sms = SmsMessage.createFromPdu((byte[])messages[i]);
					if (TextUtils.isEmpty(sms.getMessageBody())) {
					    continue;
					}
					if(matcher != null)
					{
						matcher.dispatchIfMatched(sms);
					}
					else
					{
						// Kept until setListener supplies a matcher.
						pendingMessages.add(sms);
					}
				}
			}
			catch (Exception e)
			{
			    ErrorReporter.report(e);
			}
		}
		else
		{
		    Flags flags = Config.flags;
		}
	}
}
