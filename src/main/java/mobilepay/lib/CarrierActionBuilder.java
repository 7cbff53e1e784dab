/*
 * Shows one step of a carrier billing flow as a dialog, and the type of action rebuilt from the
 * step's bundle picks the dialog: a validated input, a text whose buttons pass on a URL, or a
 * confirmation that hands over its actions. Values the user enters collect in params. getBundle
 * saves them with the bundle, so a controller built again from that bundle gets them back. An
 * answer text given through onText is kept until the next prepare puts it on the input field.
 * createDialog must run before any click handler, since the handlers use the dialog field it sets.
 */
package mobilepay.lib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import payment.lib.model.Action;

/**
 * The screen of one step of a direct carrier billing flow: a prompt for a value (ui_prompt), a
 * text with link buttons (ui_dialog), or a confirmation that runs its actions (ui_predefined).
 */
public final class CarrierActionBuilder extends DialogController {
    private final Bundle actionBundle;
    /**
     * Holds the entered values, keyed by each prompt's param name. It is restored from the
     * bundle's PARAMS entry and written back there by getBundle.
     */
    private final HashMap params;
    private Action action;
    private Dialog dialog;
    private String error;

    /** Made from the step's action bundle, or from a bundle of getBundle. */
    public CarrierActionBuilder(Bundle data) {
        actionBundle = data;
        // A bundle without saved params starts with an empty map.
        HashMap saved = (HashMap) data.getSerializable("com.fortumo.android.key.PARAMS");
        params = saved != null ? saved : new HashMap();
    }

    @Override
    public Dialog createDialog(final Context context, DialogSurface surface) {
        // The action is rebuilt on each createDialog, and its runtime type decides which of the
        // three screens is made.
        action = StorageUtils.createAction(context, null, actionBundle);
        if (action instanceof UiPromptAction) {
            final UiPromptAction prompt = (UiPromptAction) action;
            dialog = surface.newInputDialog(prompt.getLabel(), null, getParam(prompt.getParam()), prompt.getLabel(),
                prompt.getInputType(), ResourceUtils.getString(context, "ok"), null,
                ResourceUtils.getString(context, "cancel"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Button 5 is cancel. Going through dialog.cancel lets the cancel listener
                        // set below hear it the same way as a back press.
                        if (v.getId() == 5) {
                            dialog.cancel();
                            return;
                        }
                        EditText input = (EditText) dialog.findViewById(12);
                        String value = input.getText().toString();
                        // An empty pattern accepts any value. On a mismatch the field shows the
                        // error label and the dialog stays open, so nothing is stored.
                        if (!TextUtils.isEmpty(prompt.getPattern()) && !Pattern.matches(prompt.getPattern(), value)) {
                            input.setError(prompt.getErrorLabel());
                            return;
                        }
                        putParam(prompt.getParam(), value);
                        // Only a valid value gets this far. It is stored in params before the
                        // controller's click listener is told.
                        if (clickListener != null) clickListener.onClick(dialog, 0);
                    }
                });
        } else if (action instanceof UiDialogAction) {
            final UiDialogAction text = (UiDialogAction) action;
            String[] labels = new String[3];
            // At most three labels are taken, and unused slots stay null. DialogSurface leaves out
            // the button of a null label, so two labels give accept (4) and info (6) with no back
            // button.
            for (int i = 0; i < labels.length && i < text.getLabels().size(); i++) labels[i] = text.getLabels().get(i);
            dialog = surface.createButtonDialog(text.getText(), labels, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Maps the pressed button to a URL: id 4 gives the first, id 6 the second, and
                    // any other id (the back button 5) the third.
                    int index = v.getId() == 4 ? 0 : v.getId() == 6 ? 1 : 2;
                    setMessage(text.getUrls().get(index));
                }
            });
        } else {
            // Any action that is neither a prompt nor a text dialog is taken to be a predefined
            // confirmation. Another type would fail this cast.
            final UiPredefinedAction confirm = (UiPredefinedAction) action;
            // The null middle label leaves out the info button, so this screen has only accept (4)
            // and cancel (5).
            dialog = surface.createButtonDialog(ResourceUtils.getString(context, "confirm"),
                new String[] {ResourceUtils.getString(context, "accept_and_buy"), null, ResourceUtils.getString(context, "cancel")},
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == 5) {
                            dialog.cancel();
                            return;
                        }
                        // Accept hands over every action of the confirmation, in list order.
                        for (Action a : confirm.getActions()) addAction(a);
                    }
                });
        }
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    /** Shows the error that the last step's answer gave. */
    @Override
    public void prepare(Context context, Dialog dialog, DialogSurface surface) {
        View input = dialog.findViewById(12);
        if (error != null && input instanceof EditText) ((EditText) input).setError(error);
        // Cleared after one use, so a later prepare without a new onText does not set it again.
        error = null;
    }

    @Override
    public void onText(String text) {
        error = text;
    }

    @Override
    public void onClose() {
        if (dialog != null) dialog.dismiss();
    }

    @Override
    public Bundle getBundle() {
        // Makes a copy, so the step's own bundle is not changed. ATYPE is set, and the entered
        // params are added for the constructor to restore.
        Bundle b = new Bundle(actionBundle);
        b.putString("com.fortumo.android.key.ATYPE", "DCB");
        b.putSerializable("com.fortumo.android.key.PARAMS", params);
        return b;
    }

    @Override
    public Map getParams() {
        // Returns the live map, not a copy. Changes made by the caller show up in later prompts
        // and in getBundle.
        return params;
    }
}
