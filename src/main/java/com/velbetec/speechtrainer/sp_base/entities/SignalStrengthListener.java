/*
 * Sorts each GSM signal strength update into a Good, Average or Weak description and stores it in
 * a static string, which any code can read through getSignalStreangthData. Every instance shares
 * this string, and it holds a not-set message until the first update arrives.
 */
package com.velbetec.speechtrainer.sp_base.entities;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.velbetec.speechtrainer.TrainerApplication;

public class SignalStrengthListener extends PhoneStateListener {

    private final String TAG = SignalStrengthListener.class.getSimpleName();

    private static String mSignalStrengthLog = "Signal strength : Not set yet"; 

    public static String getSignalStreangthData(){
        return mSignalStrengthLog;
    }

    private final static int SIGNAL_STRENGTH_GOOD = 30;
    private final static int SIGNAL_STRENGTH_WEAK = 20;
    
    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);

        int signalVal = signalStrength.getGsmSignalStrength();

        // 30 and above counts as Good, 21 to 29 as Average, and 20 and below as Weak; for example,
        // 25 gives the Average text.
        if (signalVal >= SIGNAL_STRENGTH_GOOD) {
            mSignalStrengthLog = String.format("Signal strength : Good. last signal strength measured value was %s", String.valueOf(signalVal));
        } else if (signalVal > SIGNAL_STRENGTH_WEAK && signalVal < SIGNAL_STRENGTH_GOOD) {
            mSignalStrengthLog = String.format("Signal strength : Average. last signal strength measured value was %s", String.valueOf(signalVal));
        } else if (signalVal <= SIGNAL_STRENGTH_WEAK) {
            mSignalStrengthLog = String.format("Signal strength  : Weak. last signal strength measured value was %s", String.valueOf(signalVal));
        } else {
            mSignalStrengthLog = String.format("Signal strength does not fall under Good/Average/Weak measured value was : %s", String.valueOf(signalVal));
        }
        // Runs after every update, once the description has been stored.
        TrainerApplication.setPhoneStateListening(false);
    }
}
