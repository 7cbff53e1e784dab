/*
 * Confirm-button listener of the purchase dialog: it reads the user's note from the dialog view
 * and starts a SubmitTask with the note, the asset request and the callback. It keeps the
 * PreviewTask so that SubmitTask and BackgroundSender can reach the purchaser through previewTask.
 */
package app.iap.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import app.callback.ResultCallback;
import app.iap.model.AssetInfo;

class InputConfirmListener implements DialogInterface.OnClickListener {
    final PreviewTask previewTask;
    private final View view;
    private final Activity activity;
    private final AssetInfo request;
    private final ResultCallback callback;

    InputConfirmListener(PreviewTask previewTask, View view, Activity activity, AssetInfo request, ResultCallback callback) {
        this.previewTask = previewTask;
        this.view = view;
        this.activity = activity;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 1008: id of the note input field
        EditText txt = (EditText) view.findViewById(1008);
        String message;
        // A blank field gives an empty string, and that is passed on as the message.
        if (txt.getText().toString() != null)
            message = txt.getText().toString();
        else
            message = "";
        // AsyncTask requires execute() on the UI thread, which a dialog click provides; each click
        // starts a new task.
        new SubmitTask(this, activity, request, message, callback).execute();
    }
}
