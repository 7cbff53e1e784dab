/*
 * Describes an input prompt: the parameter name the value is stored under, a pattern, a label and
 * error texts, whether to remember the value, and an input type. It can be built from values or
 * rebuilt from a Bundle. toBundle writes every field under the key the Bundle constructor reads,
 * so a round trip keeps all seven.
 */
package mobilepay.lib;

import android.os.Bundle;

import payment.lib.model.Action;

/**
 * Asks the user for one value (a phone number, a PIN, ...), which goes into the payment's
 * parameters under param.
 */
public final class UiPromptAction extends Action {
    private final String param;
    private final String pattern;
    private final String label;
    private final String errorLabel;
    private final String displayError;
    /**
     * Has no getter here; it is only carried through the Bundle.
     */
    private final boolean remember;
    private final int inputType;

    public UiPromptAction(String name, String param, String pattern, String label, String errorLabel,
                          String displayError, boolean remember, int inputType) {
        super("ui_prompt", name);
        this.param = param;
        this.pattern = pattern;
        this.label = label;
        this.errorLabel = errorLabel;
        this.displayError = displayError;
        this.remember = remember;
        this.inputType = inputType;
    }

    public UiPromptAction(Bundle data) {
        super("ui_prompt", data);
        this.param = data.getString("com.fortumo.android.bundle.PARAM");
        this.pattern = data.getString("com.fortumo.android.bundle.PATTERN");
        this.label = data.getString("com.fortumo.android.bundle.LABEL");
        this.errorLabel = data.getString("com.fortumo.android.bundle.ERROR_LABEL");
        this.displayError = data.getString("com.fortumo.android.bundle.DISPLAY_ERROR");
        // A Bundle without these keys gives remember true and input type 1, while the value
        // constructor has no defaults; a string whose key is missing comes back null.
        this.remember = data.getBoolean("com.fortumo.android.bundle.REMEMBER", true);
        this.inputType = data.getInt("com.fortumo.android.bundle.INPUT_TYPE", 1);
    }

    @Override
    public Bundle toBundle() {
        Bundle b = super.toBundle();
        b.putString("com.fortumo.android.bundle.PARAM", param);
        b.putString("com.fortumo.android.bundle.PATTERN", pattern);
        b.putString("com.fortumo.android.bundle.LABEL", label);
        b.putString("com.fortumo.android.bundle.ERROR_LABEL", errorLabel);
        b.putString("com.fortumo.android.bundle.DISPLAY_ERROR", displayError);
        b.putBoolean("com.fortumo.android.bundle.REMEMBER", remember);
        b.putInt("com.fortumo.android.bundle.INPUT_TYPE", inputType);
        return b;
    }

    public String getParam() {
        return param;
    }

    public String getPattern() {
        return pattern;
    }

    public String getLabel() {
        return label;
    }

    /** The text shown when the value does not match the pattern (the error label, else display_error). */
    public String getErrorLabel() {
        // With both texts set, the error label wins; with only the display error set, that one is
        // shown; with neither set, the result is null.
        return errorLabel != null ? errorLabel : displayError;
    }

    public int getInputType() {
        return inputType;
    }
}
