/*
 * Lets only the ten digits and the one separator given at construction be typed. It reports the
 * phone input class, so the phone keypad is offered.
 */
package mobilepay.lib;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/** Lets only digits and one separator character be typed. */
public final class DigitKeyListener extends NumberKeyListener {
    private final char[] accepted;

    public DigitKeyListener(char separator) {
        accepted = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', separator};
    }

    @Override
    protected char[] getAcceptedChars() {
        return accepted;
    }

    @Override
    public int getInputType() {
        // The phone class gives a keypad that fits digit entry.
        return InputType.TYPE_CLASS_PHONE;
    }
}
