package mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

/** The payment screen's offer from the carrier billing stand-in, and an SMS payment that stays unpaid. */
public class CarrierPaymentTest extends CarrierPaymentTestBase {

    @Test
    public void theOfferShowsTheServersPriceForTheOperator() {
        Dialog offer = openOffer(60);
        assertEquals("Price: 1.99 EUR", ((TextView) offer.findViewById(8)).getText().toString());
        assertTrue(offer.isShowing());
    }

    @Test
    public void anSmsPaymentThatNeverReachesTheCarrierEndsPending() {
        // The timeout is 1 s here and nothing calls deliverSms, so the payment stays UNPAID when
        // the library's wait runs out.
        openOffer(1).findViewById(4).performClick();
        ShadowSmsManager.TextSmsParams sms = waitForSms();
        // The test waits for a result intent rather than for the screen to finish, because in this
        // case the screen stays open.
        waitFor(() -> shadowOf(screen).getResultIntent() != null);
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("com.fortumo.android.result.BILLINGSTATUS", -1));
        assertEquals("UNPAID", standIn.getStatus(sms.getText().split(" ")[1]));
        assertFalse(screen.isFinishing());
    }
}
