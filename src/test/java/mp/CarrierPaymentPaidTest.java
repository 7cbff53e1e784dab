package mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

/** An SMS payment that the carrier bills completes the purchase and tells the app. */
public class CarrierPaymentPaidTest extends CarrierPaymentTestBase {

    @Test
    public void anSmsPaymentBilledByTheCarrierCompletes() {
        openOffer(6).findViewById(4).performClick();
        ShadowSmsManager.TextSmsParams sms = waitForSms();
        // deliverSms is true only when the SMS goes to the service's short code 1234 and its first
        // word matches the keyword SPEAK; the second word is the payment code, which is then
        // marked PAID.
        assertTrue(standIn.deliverSms(sms.getDestinationAddress(), sms.getText()));
        // waitFor keeps idling the main looper and passing started service intents to the service,
        // which is what lets the library see PAID and close the screen.
        waitFor(() -> screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(2, result.getIntExtra("com.fortumo.android.result.BILLINGSTATUS", -1));
        assertEquals("premium_monthly", result.getStringExtra("com.fortumo.android.result.PRODUCT_NAME"));
        Intent status = null;
        // The loop keeps the last matching broadcast, so a later status broadcast replaces an
        // earlier one; status stays null when none was sent.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if (MpUtils.PAYMENT_STATUS_CHANGED.equals(broadcast.getAction())) status = broadcast;
        }
        assertNotNull(status);
        assertEquals(2, status.getIntExtra("billing_status", -1));
    }
}
