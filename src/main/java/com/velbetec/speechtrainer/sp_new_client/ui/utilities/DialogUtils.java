package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.WindowManager;

import app.logging.Logger;
import app.dialog.MessageDialog;

import com.velbetec.speechtrainer.player.DialogListener;
import com.velbetec.speechtrainer.sp_new_client.StringResources;

/**
 * Below is a collection of static utility methods for showing dialogs in various
 * fragments or classes.
 */
public class DialogUtils {

	/** A callback for handling interaction of dialogs opened by utils below */
	public interface DialogClickCallback {
        /**
         * Called when one of the dialog buttons is clicked
         * @param button is one of the following values: 
         * <li> 0 for the OK button
         * <li> 1 for the yes button, or when the dialog dismissed itself
         * <li> 2 for the no button, or when the dialog could not be shown
         */
		void onClick(int button);
	}

	/**
	 * Show a progress dialog with the given title and message.
	 * 
	 * @param host
	 *            is the container for the shown dialog.
	 * @param title
	 * @param message
	 * @return created progress dialog
	 */
	public static ProgressDialog showProgressDialog(final DialogListener host, final CharSequence title, final CharSequence message) {
        // Every host must be an Activity that also implements DialogListener. The icon id comes
        // from the launching intent and falls back to 0.
        final int id = ((Activity)host).getIntent().getIntExtra("KEY_PROGRESS_WINK_NORMAL_ID", 0);
        final ProgressDialog result = app.ui.DialogUtils.createProgressDialog(id, ((Activity)host), title, message);
        host.onDialog(result);
        return result;
	}

	/**
	 * Show a dialog with the given icon, title, message and buttons.
	 * 
	 * @param host
	 *            is the container for the shown dialog.
	 * @param iconId
	 * @param title
	 * @param message
	 * @param buttons
	 */
	public static void showDialog(final DialogListener host, final int iconId, final CharSequence title, final CharSequence message, final int buttons) {
		showDialog(host, iconId, title, message, buttons, null);
	}

	/**
	 * Show a dialog with the given title, message, and buttons, using the icon
	 * id from the host's intent. The callback will be invoked upon any of the
	 * buttons being pressed, or if the dialog is dismissed.
	 * 
	 * @param host
	 *            is the container for the shown dialog.
	 * @param iconId
	 * @param title
	 * @param message
	 * @param buttons
	 * @param callback
	 */
	public static void showDialog(final DialogListener host, final int iconId, final CharSequence title, final CharSequence message, final int buttons, final DialogClickCallback callback) {
		// The iconId argument is ignored here; the icon id is always read from the host's intent.
		showDialog(host, ((Activity) host).getIntent().getIntExtra("KEY_PROGRESS_WINK_NORMAL_ID", 0), title, message, buttons, callback, null, null);
	}
	
	/**
     * Show a dialog with the given icon, title, message, and buttons. The
     * callback will be invoked upon any of the buttons being pressed, or if the
     * dialog is dismissed.
     * 
     * @param host
     *            is the container for the shown dialog.
     * @param iconId
     * @param title
     * @param message
     * @param buttons
     * @param callback
     * @param yes
     * @param no
     */
	public static void showDialog(final DialogListener host, final int iconId, final CharSequence title, final CharSequence message, final int buttons, final DialogClickCallback callback,
	        CharSequence yes, CharSequence no) {

        // Null labels fall back to the localised yes and no strings. These defaults matter only
        // for the two-button layout.
        if(yes == null) {
            yes = ((Activity) host).getText(StringResources.yes);
        }
        if(no == null) {
            no = ((Activity) host).getText(StringResources.no);
        }

        try {
            // The dialog instance is fetched per Activity and every field is then set on it again.
            MessageDialog dialog = MessageDialog.getInstance((Activity) host);
            // Not cancelable, so a callback only fires through a button, the timer or a tap on a
            // timed dialog, never through the back key.
            dialog.setCancelable(false);
            dialog.setIcon(iconId);
            dialog.setTitleText(title);
            dialog.setMessageText(message);

            // The buttons value acts as a mode: -1 gives OK only; 1500 and 3200 give auto-dismiss
            // after that many milliseconds; any other value, such as -2, gives yes and no buttons.
            switch (buttons) {
                case -1:
                    // Show only the OK button, and close the dialog when it is
                    // pressed.
                    dialog.setFirstButtonText(((Activity) host).getText(StringResources.ok));
                    dialog.setFirstButton(new OkClickListener(callback, dialog));
                    break;
                case 1500: // FIXME - remove hard-coded value
                case 3200: // FIXME - remove hard-coded value
                    // Dismiss automatically after this many milliseconds.
                    dialog.setFirstFocusListener(new FirstFocusHandler(dialog, callback, host, buttons));
                    break;
                default:
                    // Display YES/NO buttons.
                    // Call the callback on each click, then close the dialog.
                    dialog.setFirstButtonText(yes);
                    dialog.setFirstButton(new PositiveClickListener(callback, dialog));

                    dialog.setSecondButtonText(no);
                    dialog.setSecondButton(new NegativeClickListener(callback, dialog));
            }

            dialog.show();
            // The host is only told about the dialog after it has been shown successfully.
            host.onDialog(dialog);

        } catch (WindowManager.BadTokenException e) {

            // A BadTokenException means the window could not be attached. The callback gets 2 so
            // callers can still continue their flow.
            Logger.warning("SP_ST PpupCrtr",
                    "Caught a BadTokenException. Probably because the screen has died. Discarding.");
            if (callback != null) {
                callback.onClick(2);
            }
        }
	}


    /**
     * Show a dialog with the given title and message using a
     * global icon id for this extra data.
     *
     * @param host
     *            is the host Activity top post the dialog.
     * @param title
     * @param message
     * @param buttons
     */
    public static void showDialog(final DialogListener host, final CharSequence title, final CharSequence message, final int buttons) {
    	// This overload passes no callback, so clicks only close the dialog.
    	final int id = ((Activity)host).getIntent().getIntExtra("KEY_PROGRESS_WINK_NORMAL_ID", 0);
        showDialog(host,id, title, message, buttons);
    }

    /**
     * Show a Dialog with the given title, message, and buttons using a
     * global icon id for this extra data.
     *
     * @param host
     *            is the host Activity top post the dialog.
     * @param title
     * @param message
     * @param buttons
     * @param callback is invoked upon any of the buttons being pressed, or if the
     *            dialog is dismissed.
     */
    public static void showDialog(final DialogListener host, final CharSequence title, final CharSequence message, final int buttons, final DialogClickCallback callback) {
        final int id = ((Activity)host).getIntent().getIntExtra("KEY_PROGRESS_WINK_NORMAL_ID", 0);
        showDialog(host, id, title, message, buttons, callback);
    }
}
