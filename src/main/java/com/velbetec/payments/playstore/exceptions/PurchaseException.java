/*
 * A checked exception that carries an IabResult. The int-and-message constructors build the
 * result, and every constructor ends in the two-argument one.
 */
package com.velbetec.payments.playstore.exceptions;

import com.velbetec.payments.playstore.model.IabResult;

@SuppressWarnings("serial")
public class PurchaseException extends Exception {
    IabResult iabResult;

    public PurchaseException(int code, String message) {
        this(new IabResult(code, message));
    }

    public PurchaseException(int code, String message, Exception cause) {
        this(new IabResult(code, message), cause);
    }

    public PurchaseException(IabResult result) {
        this(result, null);
    }
    public PurchaseException(IabResult result, Exception cause) {
        // The result must not be null, because its composed message becomes the exception message
        // here.
        super(result.getMessage(), cause);
        iabResult = result;
    }

    public IabResult getIabResult() {
        return iabResult;
    }

}
