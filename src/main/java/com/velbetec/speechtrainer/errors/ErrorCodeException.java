/*
 * Unchecked exception carrying only an integer error code, read back through getCode.
 */
package com.velbetec.speechtrainer.errors;

public class ErrorCodeException extends RuntimeException {
    private int code;

    public ErrorCodeException(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
