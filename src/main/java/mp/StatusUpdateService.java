/*
 * Polls the billing status of queued payment messages in a background IntentService driven by
 * AlarmManager. scheduleCheck starts a chain of one-shot alarms whose delay grows with a retry
 * counter carried in the intent. Each run checks every pending message, expires old ones, reports
 * outcomes to Statistics and notifies results, then schedules the next alarm while anything is
 * still pending. When nothing is pending but a statistics session file remains, it switches to a
 * twelve-hour repeating alarm. All of this is skipped when payment broadcasts are disabled.
 */
package mp;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.sql.Time;
import java.util.HashMap;

import mobilepay.lib.DatabaseHelper;
import mobilepay.lib.PaymentChecker;
import mobilepay.lib.ErrorReporter;
import mobilepay.lib.Config;
import mobilepay.lib.Flags;
import payment.lib.model.Message;
import payment.lib.model.MessageQueue;
import mobilepay.lib.StorageUtils;

public class StatusUpdateService extends IntentService {
    // Delays between successive billing status checks, indexed by the retry counter
    private static final long[] checkDelays = new long[]{60000L, 60000L, 60000L, 60000L, 60000L, 60000L, 180000L, 180000L, 180000L, 600000L, 600000L, 600000L, 900000L, 10800000L, 10800000L, 10800000L, 10800000L, 10800000L, 10800000L, 10800000L, 10800000L, 10800000L, 10800000L, 10800000L, 10800000L};

    public StatusUpdateService() {
        super("mp.StatusUpdateService");
    }

    public static void scheduleCheck(Context context) {
        scheduleCheckAt(context, 0);
    }
    
    private static void scheduleCheckAt(Context context, int counter) {
        // Out-of-range counters schedule nothing, which ends the chain: after index 24, the next
        // counter 25 is rejected.
        if(counter >= 0 && counter < checkDelays.length) {
            long checkTime = System.currentTimeMillis() + checkDelays[counter];
            ErrorReporter.log("StatusUpdateService : billing status check scheduled to " + new Time(checkTime));
            Intent intent = new Intent();
            intent.setClass(context, StatusUpdateService.class);
            intent.putExtra("counter", counter);
            // Request code 0 and the same component make each call match the previous
            // PendingIntent, so AlarmManager replaces the earlier alarm instead of adding another.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0x08000000);
            ((AlarmManager)context.getSystemService("alarm")).set(0, checkTime, pendingIntent);
        }
    }

    public static void scheduleRepeating(Context context) {
        Flags flag = Config.flags;
        Intent intent = new Intent();
        intent.setClass(context, StatusUpdateService.class);
        // This intent differs from the one-shot intent only in lacking the counter extra, and
        // extras do not affect PendingIntent matching, so this alarm and the one-shot check
        // replace each other. 43200000 ms, 12 hours, is both the first delay and the interval.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0x08000000);
        ((AlarmManager)context.getSystemService("alarm")).setInexactRepeating(3, 43200000L, 43200000L, pendingIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean isPaymentPending = false;
        Flags flag = Config.flags;
        if(!MpUtils.isPaymentBroadcastEnabled(this)) {
            ErrorReporter.warn("Broadcast is disabled, there is no sense to continue polling.");
        } else {
            // Intents without a counter, such as the repeating alarm's, read Integer.MAX_VALUE.
            // counter + 1 then overflows to a negative value that scheduleCheckAt rejects, so such
            // runs never start a one-shot chain.
            int counter = intent.getIntExtra("counter", 0x7fffffff);
            Flags flag1 = Config.flags;
            MessageQueue queue = new MessageQueue(this);
            StringBuilder stringBuilder = new StringBuilder("Pending Queue size: ");
            StringBuilder stringBuilder1 = stringBuilder.append(queue.size());
            Flags flag2 = Config.flags;
            if(queue.size() > 0) {
                isPaymentPending = true;
            }
            if(isPaymentPending) {
                // One database handle from the helper singleton serves every checker and persist
                // call in the loop, and it is closed after the loop.
                SQLiteDatabase database = DatabaseHelper.getInstance(getApplicationContext()).openDatabase();
                Message msg[] = queue.getMessages();
                long currentTimeMillis = System.currentTimeMillis();
                for(Message message : msg) {
                    // Status 1 is handled as still pending; 2 and 3 are read below as delivered
                    // and failed, and any other status is only logged.
                    if(message.getStatus() == 1) {
                        // Messages pending for more than 36 hours are treated as failed
                        long expireTime = message.getCreatedAt() + 129600000L;
                        // The difference must be strictly greater than zero, so a message exactly
                        // 36 hours old is still checked.
                        if(currentTimeMillis - expireTime > 0L) {
                            Flags stateFlag = Config.flags;
                            Statistics.startSession(this);
                            Statistics.addParam("service id", message.getServiceId());
                            HashMap params = new HashMap();
                            params.put("payment failure reason", "message older than 36 hours");
                            Statistics.trackEventWithParams("Purchase failed", params);
                            Statistics.endSession(this);
                            // Marking the message failed and persisting it before notifyResult
                            // means the stored status already reads 3 when the result is sent out.
                            message.setStatus(3);
                            message.persist(database);
                            message.notifyResult(this);
                        } else {
                            ErrorReporter.log("Checking payment status for message: " + message.getMessageId());
                            PaymentChecker checker = new PaymentChecker(this, database);
                            checker.setInteractive(false);
                            // A single non-interactive check whose outcome is read back from the
                            // message status; if the status is neither 2 nor 3, no statistics or
                            // notification are produced this run.
                            checker.check(message, null, true, 1, false);
                            boolean delivered = message.getStatus() == 2;
                            boolean failed = message.getStatus() == 3;
                            if(delivered || failed) {
                                Statistics.startSession(this);
                                Statistics.addParam("service id", message.getServiceId());
                                if(delivered) {
                                    Statistics.trackEventWithParams("Purchase successful", Statistics.purchaseParams(message, this));
                                } else {
                                    HashMap params = new HashMap();
                                    params.put("payment failure reason", "server response");
                                    Statistics.trackEventWithParams("Purchase failed", params);
                                }
                                Statistics.endSession(this);
                                Flags stateFlag = Config.flags;
                                message.notifyResult(this);
                            }
                        }
                    } else {
                        ErrorReporter.log("Payment " + message.getMessageId() + " is already in final state.");
                    }
                }
                DatabaseHelper.getInstance(getApplicationContext()).closeDatabase();
                // Reloading after the loop bases the rescheduling decision on the queue as it
                // stands after this pass's updates.
                queue.reload();
                isPaymentPending = queue.size() > 0;
            }
            // Whenever a session file exists, sendStatistics is called with a null session object,
            // whether or not payments are pending.
            if(StorageUtils.getSessionFile(getApplicationContext()).exists())
                StorageUtils.sendStatistics(getApplicationContext(), null);
            // Pending work continues the backoff chain at the next delay; otherwise the repeating
            // alarm is set only while a session file remains.
            if(isPaymentPending)
                scheduleCheckAt(this, counter + 1);
            else if(StorageUtils.getSessionFile(getApplicationContext()).exists())
                scheduleRepeating(getApplicationContext());
        }
    }
}
