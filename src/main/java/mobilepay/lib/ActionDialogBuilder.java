/*
 * Builds the payment dialogs of a card checkout flow and rebuilds them as the user moves between
 * views. One builder keeps a view name, an integer state, a map of string parameters and a map of
 * named actions. createDialog picks a layout from the success parameter, then the state, then the
 * name. Button listeners look up fields by view id, validate them, copy values into an action and
 * hand it to addAction, or change the state and call setMessage so the controller asks for a fresh
 * dialog. getBundle and the bundle constructor round-trip this state, while prepare, onText and
 * onClose turn the displayed and pending strings into statistics events.
 */
package mobilepay.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.auth.RequestSigner;
import mp.Statistics;
import payment.lib.model.Action;
import payment.lib.model.CardAction;
import payment.lib.model.ServiceInfo;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * One instance serves a whole sequence of dialogs. The dialog field always holds the most recently
 * built dialog, and every listener reads its views through that field. A listener that fires after
 * a rebuild therefore sees the new dialog's views, not the ones it was created for.
 */
final public class ActionDialogBuilder extends DialogController {
    /**
     * Selects the ground-state layout in createDialog. The recognised values are
     * select_existing_card, setup_account, add_credit_card and verify_cvv. The cancel handling and
     * selectListener also compare it against setup_account.
     */
    private String name;
    /**
     * Last event name sent by setDisplayed. It lets repeated prepare calls for the same view skip
     * a duplicate statistics event.
     */
    private String displayed = null;
    /**
     * Event name recorded when an action is submitted. onClose and onText map it to a success or
     * failure event, and both reset it to null, so each submission is reported at most once.
     */
    String pending = null;
    /**
     * Written at the end of createDialog and read by every listener through findViewById. If it is
     * null, the confirm handlers return without doing anything.
     */
    Dialog dialog = null;
    /**
     * String parameters for the view, such as the price, the card digits, the email, the chosen
     * state and the success message. It is never null after either constructor runs.
     */
    private HashMap params;
    /**
     * Actions keyed by action name. getAction returns null when this map is null or the name is
     * absent.
     */
    private Map actions;
    /**
     * Drawable resource id for the ground-state icon. The value -1 means no icon was set, and the
     * packaged cart drawable is used instead.
     */
    private int icon = -1;
    /**
     * Current view within the flow. Listeners change it and then call setMessage so the next
     * createDialog call builds the matching layout.
     */
    int state = DIALOG_STATE_GROUND;
    // dialog states, also indices of viewModes
    final static int DIALOG_STATE_GROUND       = 0;
    final static int DIALOG_STATE_LOGIN        = 1;
    final static int DIALOG_STATE_FORGOT       = 2;
    final static int DIALOG_STATE_RECOVER      = 3;
    final static int DIALOG_STATE_CHOOSER      = 4;
    final static int DIALOG_STATE_RELOGIN      = 5;
    final static int DIALOG_STATE_NEW_ACCOUNT  = 6;
    final static int DIALOG_STATE_FOOTER_VIEW  = 7;
    /**
     * Indexed by the state constants, so its order must follow their values. logEvent reads it
     * only for states 1 to 7, which means entry 0 is never logged.
     */
    final static private String [] viewModes = {"main", "login", "password_confirm", 
    	                                        "password_forgot", "options", "card_confirm", 
    	                                        "create_account", "footer_view"};

	/**
	 * Footer data taken from ServiceInfo. footerUrl decides whether the terms link is shown,
	 * footerText is its label, and footerHTML, when present, is shown inside the app instead of
	 * opening the URL.
	 */
	private String footerText = null, footerUrl = null, footerHTML = null;

    
    /**
     * Constructor, restores the builder from a saved state
     * 
     * @param  context
     * @param  serviceInfo
     * @param  data  bundle made by saveState()
     */
    public ActionDialogBuilder(Context context, ServiceInfo serviceInfo, Bundle data) {
        // Each key read here must match a key written by getBundle. A missing int falls back to
        // the ground state and to icon -1.
        name        = data.getString("com.fortumo.android.key.NAME");
        displayed   = data.getString("com.fortumo.android.key.DISPLAYED");
        pending     = data.getString("com.fortumo.android.key.PENDING");
        icon        = data.getInt("com.fortumo.android.key.ICON", -1);
        state = data.getInt("com.fortumo.android.key.STATE", DIALOG_STATE_GROUND);
        actions = null;
        // A bundle without parameters yields null here. The line below replaces that with an empty
        // map, so later code can look up keys without a null check.
        params  = (HashMap)data.getSerializable("com.fortumo.android.key.PARAMS");
        footerText = data.getString("com.fortumo.android.key.FOOTER_TEXT");
        footerUrl  = data.getString("com.fortumo.android.key.FOOTER_URL");
        footerHTML = data.getString("com.fortumo.android.key.FOOTER_HTML");
        if (params  == null) params = new HashMap();
        // Actions are stored as numbered sub-bundles. A count of 2 reads the sub-bundles numbered
        // 0 and 1. With a count of 0 the actions map stays null, and every getAction call then
        // returns null.
        int actionCount = data.getInt("com.fortumo.android.key.ACTION_COUNT", 0);
        for (int i=0; i < actionCount; i++) {
          Action action = StorageUtils.createAction(context, serviceInfo, data.getBundle("com.fortumo.android.key.ACTION_" + i));
          // The map is created lazily on the first restored action. Two actions with the same name
          // keep only the one restored last.
          if (actions  == null) actions = new HashMap();
          actions.put(action.getName(), action);
        }
    }
    
    
    /**
     * Constructor
     * 
     * @param  serviceInfo
     * @param  name
     * @param  params
     * @param  actions  (String, Action)-pairs
     */
    public ActionDialogBuilder(ServiceInfo serviceInfo, String name, Map params, Map actions) {
        // The caller's actions map is stored by reference, while its params entries are copied
        // into a new HashMap. putParam therefore writes only to the builder's own map.
        this.name    = name;
        this.actions = actions;
        this.params  = new HashMap();
        footerText = serviceInfo.getFooterTitle();
        footerUrl  = serviceInfo.getFooterUrl();
        footerHTML = serviceInfo.getFooterText();
        // A null params argument leaves the new map empty, so the later null checks on params
        // always see a map.
        if (params != null) for (Object entry : params.entrySet()) {
            Map.Entry e = (Map.Entry)entry;
            this.params.put(e.getKey(), e.getValue());
        }
    }
    
    
    /**
     * Takes effect on the next createDialog call in the ground layouts. Any value other than -1 is
     * passed to getDrawable as a resource id.
     */
    @Override
    public final void setIcon(int icon) {
        this.icon = icon;
    }
    
    
    @SuppressWarnings("deprecation")
    @Override
    public final Dialog createDialog(Context context, DialogSurface surface) {
        // Cleared first so the null check near the end can tell whether any branch produced a
        // dialog. Without this reset, a stale dialog from an earlier build would be returned
        // again.
        dialog = null;
    	// Any non-null success value shows the completion view, whatever the state, except while
    	// the footer HTML is open. That exception keeps the terms page reachable after a
    	// successful payment.
    	if (params != null && params.get("__success__") != null && state != DIALOG_STATE_FOOTER_VIEW) {
    		String message = (String) params.get("__success__");
    		// The Done button only calls setMessage with the finish message. Closing the dialog is
    		// left to whoever handles that message.
    		OnClickListener listener = new OnClickListener() {
	            @Override
                public void onClick(View v) {
                    setMessage("fortumo:finish");
	            }
    		};
            Dialog dialog = surface.newDialog();
            RelativeLayout layout = new RelativeLayout(context);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT, 1.f);
            llp.setMargins(
                    ResourceUtils.dpToPx(context, 12),
                    ResourceUtils.dpToPx(context, 12),
                    ResourceUtils.dpToPx(context, 12),
                    ResourceUtils.dpToPx(context, 10));
            layout.setLayoutParams(llp);
            TextView title = surface.newTitle(true);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            titleParams.setMargins(0, ResourceUtils.dpToPx(context, 15), 0, 0);
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            title.setLayoutParams(titleParams);
            // The ids chain the relative rules: the text sits below 1000, the button below 1, and
            // the footer below the button's id 4.
            title.setId(1000);
            title.setText(ResourceUtils.getString(context, "cc_pay_done_title"));
            title.setGravity(Gravity.CENTER_HORIZONTAL);
            layout.addView(title);
            TextView text = surface.newText();
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            textParams.setMargins(0, ResourceUtils.dpToPx(context, 15), 0, 0);
            textParams.addRule(RelativeLayout.BELOW, 1000);
            textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            text.setLayoutParams(textParams);
            text.setId(1);
            text.setText(message);
            text.setGravity(Gravity.CENTER_HORIZONTAL);
            layout.addView(text);
            Button doneBtn = surface.newPrimaryButton();
            RelativeLayout.LayoutParams doneBtnParams = new RelativeLayout.LayoutParams(
                    ResourceUtils.dpToPx(context, 70),
                    LayoutParams.WRAP_CONTENT);
            doneBtnParams.setMargins(0, ResourceUtils.dpToPx(context, 20), 0, 0);
            doneBtnParams.addRule(RelativeLayout.BELOW, 1);
            doneBtnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            doneBtn.setLayoutParams(doneBtnParams);
            doneBtn.setOnClickListener(listener);
            doneBtn.setId(4);
    		doneBtn.setText(ResourceUtils.getString(context, "cc_pay_done_action"));
            layout.addView(doneBtn);
            addFooter(context, surface, layout, doneBtn.getId());
            // The boolean passed here is true only for the ground payment layout at 318. Its
            // effect belongs to the surface.
            surface.setContent(dialog, false, layout);
            this.dialog = dialog;
    	} else if (state == DIALOG_STATE_GROUND){
    		// either existing or new payment dialogs
            if (name.equals("select_existing_card") || name.equals("setup_account")) {
                
            	// Any missing value becomes null and is handled below: the card digits become
            	// empty, and a missing amount or currency turns the title into a dash.
            	String last4digits = (params != null) ? (String) params.get("last4digits") : null;
                String cardType    = (params != null) ? (String) params.get("cardType")    : null;
                String amount      = (params != null) ? (String) params.get("price_amount") : null;
                String currency    = (params != null) ? (String) params.get("price_currency") : null;
                
                // setup layout components
                Dialog dialog = surface.newDialog();
                RelativeLayout layout = new RelativeLayout(context);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                        LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT, 1.f);
                llp.setMargins(
                        ResourceUtils.dpToPx(context, 12),
                        ResourceUtils.dpToPx(context, 12),
                        ResourceUtils.dpToPx(context, 12),
                        ResourceUtils.dpToPx(context, 10));
                layout.setLayoutParams(llp);
                
                // An empty card string means no saved card. The same test later picks the pay
                // label and decides whether the pay button gets a listener.
                if (last4digits == null) last4digits = "";

                // This link button is created with GONE visibility and carries selectListener. Its
                // id 7 reaches the default branch of that listener, which returns without doing
                // anything. The icon is laid out below it.
                Button logo = surface.newLinkButton();
                RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                logoParams.bottomMargin = ResourceUtils.dpToPx(context, 10);
                logoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                logoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                logo.setLayoutParams(logoParams);
                logo.setId(7);
                logo.setVisibility(View.GONE);
                logo.setOnClickListener(selectListener);
                layout.addView(logo);


                
                ImageView icon = new ImageView(context);
                RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                iconParams.addRule(RelativeLayout.BELOW, logo.getId());
                iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                icon.setId(10);
                iconParams.setMargins(0, ResourceUtils.dpToPx(context, 2), ResourceUtils.dpToPx(context, 12), 0);
                icon.setLayoutParams(iconParams);
                // A set icon id wins. Otherwise the cart drawable is looked up by name through
                // ResourceUtils.
                Drawable drawable = (this.icon != -1)? context.getResources().getDrawable(this.icon) : ResourceUtils.getDrawable(context, "cart");
                icon.setImageDrawable(drawable);
                layout.addView(icon);
            
                TextView title = surface.newTitle(true);
                RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);            
                titleParams.addRule(RelativeLayout.ALIGN_TOP, icon.getId());
                titleParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
                titleParams.setMargins(0, 0, 0, 0);
                title.setLayoutParams(titleParams);
                title.setId(8);
                // Amount and currency are joined with one space and passed as the only format
                // argument. For example, 9.99 and EUR become "9.99 EUR". If either value is
                // missing, the argument is a single dash.
                title.setText(ResourceUtils.getString(context, 
                        "cc_pay_title", 
                        new String [] {
                          (amount == null || currency == null)? "-" : (amount + " " + currency)
                        }));
                layout.addView(title);
            
                // payment button
                String pay_label  = null;
                String change_label = null;
                // Without a saved card, the button shows the new-card label and no change label.
                // With a card, it shows the detailed label when the card type is known and the
                // plain one when it is not, and the change label is passed as a second text.
                if (TextUtils.isEmpty(last4digits)) {
                    pay_label = ResourceUtils.getString(context, "cc_pay_new");
                } else {
                	// set name of payment button
                    pay_label       = (cardType != null)? 
                    		            ResourceUtils.getString(context, "cc_pay_detail", last4digits, cardType) : 
                    		            ResourceUtils.getString(context, "cc_pay", last4digits);
                    change_label    = ResourceUtils.getString(context, "cc_pay_change");
                }
                Button confirm = surface.newPayButton(pay_label, change_label);
                RelativeLayout.LayoutParams confirmParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                confirmParams.addRule(RelativeLayout.BELOW, title.getId());
                confirmParams.addRule(RelativeLayout.ALIGN_LEFT, title.getId());
                confirm.setLayoutParams(confirmParams);
                confirm.setId(6);
                // The pay button has id 6, which selectListener maps to the chooser state. It is
                // clickable only when a saved card exists. Otherwise it stays inert.
                if (!TextUtils.isEmpty(last4digits)) {
                	confirm.setOnClickListener(selectListener);
                }
                layout.addView(confirm);
                
                // Cancel - default button
            	if (surface.hasCancelButton()) {
	                Button cancel = surface.newCancelButton();
	                RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(
	                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	                cancelParams.setMargins(0, ResourceUtils.dpToPx(context, 10), 0, 0);
	                cancelParams.addRule(RelativeLayout.ALIGN_LEFT, title.getId());
	                cancelParams.addRule(RelativeLayout.BELOW, confirm.getId());
	                cancel.setLayoutParams(cancelParams);
	                cancel.setOnClickListener(selectListener);
	                cancel.setId(5);
	                cancel.setText(ResourceUtils.getString(context, "cancel"));
	                layout.addView(cancel);
	                
	                // Accept-Buy
	                Button buyBtn = surface.newPrimaryButton();
	                RelativeLayout.LayoutParams buyBtnParams = new RelativeLayout.LayoutParams(
	                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	                buyBtnParams.setMargins(ResourceUtils.dpToPx(context, 10), ResourceUtils.dpToPx(context, 10), 0, 0);
	                buyBtnParams.addRule(RelativeLayout.BELOW, confirm.getId());
	                buyBtnParams.addRule(RelativeLayout.RIGHT_OF, cancel.getId());
	                buyBtn.setLayoutParams(buyBtnParams);
	                buyBtn.setOnClickListener(selectListener);
	                buyBtn.setId(4);
	                buyBtn.setText(ResourceUtils.getString(context, "accept_and_buy"));
	                layout.addView(buyBtn);
            	} else {
	                Button buyBtn = surface.newPrimaryButton();
	                RelativeLayout.LayoutParams buyBtnParams = new RelativeLayout.LayoutParams(
	                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	                buyBtnParams.setMargins(0, ResourceUtils.dpToPx(context, 10), 0, 0);
	                buyBtnParams.addRule(RelativeLayout.BELOW, confirm.getId());
	                buyBtnParams.addRule(RelativeLayout.ALIGN_LEFT, title.getId());
	                buyBtn.setLayoutParams(buyBtnParams);
	                buyBtn.setOnClickListener(selectListener);
	                buyBtn.setId(4);
	                buyBtn.setText(ResourceUtils.getString(context, "accept_and_buy"));
	                layout.addView(buyBtn);
            	}
                addFooter(context, surface, layout, 4);
                surface.setContent(dialog, true, layout);
                this.dialog = dialog;
            } else if (name.equals("add_credit_card")) {
                // adding view container
                Dialog dialog = surface.newDialog();
                RelativeLayout layout = new RelativeLayout(context);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                        LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT, 1.f);
                llp.setMargins(
                        ResourceUtils.dpToPx(context, 12), // left
                        ResourceUtils.dpToPx(context, 12), // top
                        ResourceUtils.dpToPx(context, 12), // right
                        ResourceUtils.dpToPx(context, 10)  // bottom
                );
                layout.setLayoutParams(llp);
            
                // card action describing the form fields
                Action action = getAction("confirm");
                if (action == null || !(action instanceof CardAction))
                    action = null;
                
                // view for the title
                TextView title = surface.newTitle(false);
                RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                titleParams.setMargins(0, ResourceUtils.dpToPx(context, 4), 0, 0);
                titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                titleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                title.setLayoutParams(titleParams);
                title.setId(1000);
                title.setText(ResourceUtils.getString(context, "cc_card_title"));
                layout.addView(title);
            
                // name field
                EditText nameField = surface.newEditText();
                RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                nameParams.setMargins(0, ResourceUtils.dpToPx(context, 10), 0, 0);
                nameParams.addRule(RelativeLayout.BELOW, 1000);
                nameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                nameParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                nameField.setHint(ResourceUtils.getString(context, "cc_card_name"));
                nameField.setId(1001);
                nameField.setLayoutParams(nameParams);
                nameField.setSingleLine(true);
                nameField.setInputType(
                    InputType.TYPE_TEXT_FLAG_CAP_WORDS |
                    InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                // A field is hidden only when the card action exists and does not declare that
                // key. The same rule applies to every form field that follows.
                if (action != null && ((CardAction) action).getField("card_holder_name") == null) {
                    nameField.setVisibility(View.GONE);
                }
                layout.addView(nameField);
            
                // card number field
                EditText cardField = surface.newEditText();
                RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                cardParams.setMargins(0, ResourceUtils.dpToPx(context, 10), 0, 0);
                cardParams.addRule(RelativeLayout.BELOW, 1001);
                cardParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                cardParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                cardField.setHint(ResourceUtils.getString(context, "cc_card_number"));
                cardField.setId(1002);
                cardField.setLayoutParams(cardParams);
                cardField.setSingleLine(true);
                // digit groups of an American Express number
                final int [] amexGroups = new int [] {4, 6, 5};
                // The first group pattern applies when its matches method accepts the text with
                // spaces removed, using the same test as isAmexNumber. Otherwise the second
                // pattern is used.
                cardField.addTextChangedListener(
                        new PatternFormatWatcher(' ', 
                                new PatternFormatWatcher.GroupPattern [] {
                                    new PatternFormatWatcher.GroupPattern(amexGroups) {
                                        public boolean matches(String digits) {
                                            return ActionDialogBuilder.isAmexNumber(digits.replace(" ", ""));
                                        }
                                    },
                                    new PatternFormatWatcher.GroupPattern(4, 4)
                                }));
                // isComplete is overridden so that a value isAmexNumber accepts, once spaces are
                // stripped, also counts as complete.
                cardField.addTextChangedListener(
                        new FixedLengthWatcher(cardField, 19) {
                            @Override
                            public boolean isComplete(String value) {
                                return ActionDialogBuilder.isAmexNumber(value.replace(" ", ""));
                            }
                        });
                cardField.setKeyListener(new DigitKeyListener(' '));
                cardField.setOnFocusChangeListener(new OnFocusChangeListener() {
                   
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                    }
                });
                if (action != null && ((CardAction) action).getField("card_number") == null) {
                    cardField.setVisibility(View.GONE);
                }
                layout.addView(cardField);
            
                // number expiration date field
                EditText dateField = surface.newEditText();
                RelativeLayout.LayoutParams dateParams = new RelativeLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                dateParams.setMargins(0, ResourceUtils.dpToPx(context, 10), 0, 0);
                dateParams.addRule(RelativeLayout.BELOW, 1002);
                dateParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                dateParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                dateField.setHint(ResourceUtils.getString(context, "cc_card_expires"));
                dateField.setId(1003);
                dateField.setLayoutParams(dateParams);
                dateField.setSingleLine(true);
                dateField.addTextChangedListener(
                        new PatternFormatWatcher());
                dateField.addTextChangedListener(
                        new FixedLengthWatcher(dateField, 5));
                dateField.setKeyListener(new DigitKeyListener('/'));
                // The pattern listener is built with the expiry key, but onFocusChange is
                // overridden. Losing focus therefore runs validateExpiry without requesting focus,
                // and the field pattern is not checked here.
                dateField.setOnFocusChangeListener(new PatternFocusListener(action, "card_expiration_date") {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) validateExpiry(((EditText) v), false);
                    }
                });
                if (action != null && ((CardAction) action).getField("card_expiration_date") == null) {
                    dateField.setVisibility(View.GONE);
                }
                layout.addView(dateField);
            
                // number verification digits field
                EditText cvvField = surface.newEditText(); 
                RelativeLayout.LayoutParams cvvParams = new RelativeLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                cvvParams.setMargins(0, ResourceUtils.dpToPx(context, 10), 0, 0);
                cvvParams.addRule(RelativeLayout.BELOW, 1003);
                cvvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                cvvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                cvvField.setHint(ResourceUtils.getString(context, "cc_card_cvv"));
                cvvField.setId(1004);
                if (action != null && ((CardAction) action).getField("card_cvv") == null) {
                    cvvField.setVisibility(View.GONE);
                }
                cvvField.setLayoutParams(cvvParams);
                cvvField.setSingleLine(true);
                cvvField.setInputType(InputType.TYPE_CLASS_NUMBER);
                cvvField.addTextChangedListener(
                  new FixedLengthWatcher(cvvField, 4));
                // Losing focus checks only the length, three or four characters, and never moves
                // focus. The full check runs again when the form is submitted.
                cvvField.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) validateCvvLength(((EditText) v), false);
                    }
                });
                layout.addView(cvvField);

                // layout container, which is holding state button
                LinearLayout layoutParams = new LinearLayout(context);
                RelativeLayout.LayoutParams rtlParams = new RelativeLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                rtlParams.setMargins(0, ResourceUtils.dpToPx(context, 10), 0, 0);
                rtlParams.addRule(RelativeLayout.BELOW, cvvField.getId());
                rtlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                rtlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.setLayoutParams(rtlParams);
                layoutParams.setId(4323);
                // state selection
                Button stateButton = surface.newSelectButton();
                // This local String shadows the int state field for the rest of the branch. Here
                // it holds the chosen region name from params: null means none chosen yet, and
                // empty means the user picked no region.
                String state = getParam("__state__"); 
                stateButton.setOnClickListener(cardListener);
                stateButton.setId(1005);
                // Label rules: a null value shows the prompt, an empty string shows N/A, and any
                // other value shows the region name itself. putParam applies the same rule when
                // the value changes.
                stateButton.setText( 
                    (state == null)? 
                    ResourceUtils.getString(context, "cc_card_state") : 
                    ((state.length() > 0)? state : "N/A"));
                stateButton.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            0, LayoutParams.WRAP_CONTENT, 0.5f));
                layoutParams.addView(stateButton);
                // Setting the variable to null marks the state as not asked. The visibility rules
                // below then ignore whether a region has been picked.
                if (action != null && ((CardAction) action).getField("card_holder_state") == null) {
                    stateButton.setVisibility(View.GONE);
                    stateButton = null;
                }
                // zip code
                EditText zipField =  surface.newEditText(); 
                zipField.setHint(ResourceUtils.getString(context, "cc_card_zip"));
                zipField.setId(1007);
                zipField.setLayoutParams(
                  new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 0.5f));
                zipField.setSingleLine(true);
                zipField.setOnFocusChangeListener(
                    new PatternFocusListener(action, 
                        new String [] {"card_holder_zip", "card_holder_zip_numeric"}));
                // The zip field is GONE when the action declares neither zip key. It is INVISIBLE,
                // keeping its half of the row, while a state is asked for but not yet picked.
                // putParam toggles it back once a region is chosen.
                if (action != null && 
                    ((CardAction) action).getField("card_holder_zip") == null &&
                    ((CardAction) action).getField("card_holder_zip_numeric") == null) {  
                    zipField.setVisibility(View.GONE);
                } else {
                    if (stateButton != null && TextUtils.isEmpty(state)) {
                    	zipField.setVisibility(View.INVISIBLE);
                    }
                }
                // The numeric key only switches the keyboard type. The pattern for either key is
                // still taken by PatternFocusListener from whichever key exists first.
                if (action != null && ((CardAction) action).getField("card_holder_zip_numeric") != null) {
                    zipField.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                layoutParams.addView(zipField);
                layout.addView(layoutParams);
            
                // city
                AutoCompleteTextView cityField =  surface.newAutoCompleteTextView(); 
                RelativeLayout.LayoutParams cityParams = new RelativeLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                cityParams.setMargins(0, ResourceUtils.dpToPx(context, 10), 0, 0);
                cityParams.addRule(RelativeLayout.BELOW, 4323);
                cityParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                cityParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                cityField.setHint(ResourceUtils.getString(context, "cc_card_city"));
                cityField.setId(1006);
                cityField.setLayoutParams(cityParams);
                cityField.setSingleLine(true);
                cityField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                // The keyboard action is Next only when an address field follows. Otherwise the
                // city is the last text field, so the key shows Done.
                cityField.setImeOptions(
                    (action != null && ((CardAction) action).getField("card_holder_address") != null)?
                    EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE); 
                // City suggestions come from StateEntry for a non-empty region name. When find
                // returns null or the entry has no cities, the field gets no adapter.
                if (state != null && state.length() > 0) {
                    StateEntry region = StateEntry.find(state);
                    String [] cities = (region != null)? region.cities : null;
                    if (cities != null) {
                        cityField.setAdapter(
                                new ArrayAdapter<String>(context,
                                  android.R.layout.simple_dropdown_item_1line,
                                  cities));
                    }
                }
                // City and address stay hidden until a region is picked, whenever the state button
                // is in use. They are also hidden when the action omits the matching key. putParam
                // reverses the first condition.
                if ((stateButton != null && TextUtils.isEmpty(state)) ||
                	  (action != null && ((CardAction) action).getField("card_holder_city") == null)) {  
                    cityField.setVisibility(View.GONE);
                }
                layout.addView(cityField);
                // address field
                EditText address =  surface.newEditText(); 
                RelativeLayout.LayoutParams addressParams = new RelativeLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                addressParams.setMargins(0, ResourceUtils.dpToPx(context, 10), 0, 0);
                addressParams.addRule(RelativeLayout.BELOW, 1006);
                addressParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                addressParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                address.setHint(ResourceUtils.getString(context, "cc_card_address"));
                address.setId(1008);
                address.setLayoutParams(addressParams);
                address.setSingleLine(true);
                address.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);      
                if ((stateButton != null && TextUtils.isEmpty(state)) ||
                      (action != null && ((CardAction) action).getField("card_holder_address") == null)) {  
                    address.setVisibility(View.GONE);
                }
                layout.addView(address);
                // Add card button
                Button buyBtn = surface.newPrimaryButton();
                RelativeLayout.LayoutParams buyBtnParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                buyBtnParams.setMargins(0, ResourceUtils.dpToPx(context, 20), 0, 0);
                buyBtnParams.addRule(RelativeLayout.BELOW, 1008);
                buyBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                buyBtn.setLayoutParams(buyBtnParams);
                buyBtn.setOnClickListener(cardListener);
                buyBtn.setId(4);
                buyBtn.setText(ResourceUtils.getString(context, "accept_and_buy"));
                layout.addView(buyBtn);
                // (conditional) Cancel button
                if (surface.hasCancelButton()) {
	                Button cancel = surface.newCancelButton();
                    RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    cancelParams.setMargins(0, ResourceUtils.dpToPx(context, 20), ResourceUtils.dpToPx(context, 10), 0);
                    cancelParams.addRule(RelativeLayout.LEFT_OF, 4);
                    cancelParams.addRule(RelativeLayout.BELOW, 1008);
                    cancel.setLayoutParams(cancelParams);
                    cancel.setOnClickListener(cardListener);
                    cancel.setId(5);
                    cancel.setText(ResourceUtils.getString(context, "cancel"));
                    layout.addView(cancel);
                }
                // The footer anchors below the bank image (id 1009) when that drawable exists, and
                // below the purchase button (id 4) when it does not. This keeps the separator
                // under the lowest visible item.
                int compatibleView = 4;
                Drawable bank = ResourceUtils.getDrawable(context, "bank");
                if (bank != null) {
                	ImageView iconWidget = new ImageView(context);
                    RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    logoParams.addRule(RelativeLayout.BELOW, 4);
                    logoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    iconWidget.setId(1009);
                    logoParams.setMargins(0, ResourceUtils.dpToPx(context, 10), 0, 0);
                    iconWidget.setLayoutParams(logoParams);
                    iconWidget.setImageDrawable(bank);
                    layout.addView(iconWidget);
                    compatibleView = 1009;

                }
                addFooter(context, surface, layout, compatibleView);
                surface.setContent(dialog, false, layout);
                this.dialog = dialog;
            } else if (name.equals("verify_cvv")) {
                OnClickListener listener = cvvListener;
                this.dialog = surface.newInputDialog(
                        ResourceUtils.getString(context, "cc_verify_ccv_title"), // title
                        null,                               // message      
                        null,                               // email        
                        ResourceUtils.getString(context, "cc_verify_ccv"),     // password hint simple
                        InputType.TYPE_CLASS_NUMBER,
                        ResourceUtils.getString(context, "cc_verify_ccv_confirm_action"), // button label (confirm)
                        null,                               // button label (forgot)
                        ((surface.hasCancelButton())? 
                          ResourceUtils.getString(context, "cancel") : null),  // button label (cancel)        
                        listener);
            }
        } else if (state == DIALOG_STATE_NEW_ACCOUNT) {
            Dialog dialog = surface.newDialog();
            RelativeLayout layout = new RelativeLayout(context);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT, 1.f);
            llp.setMargins(
                    ResourceUtils.dpToPx(context, 12), // left
                    ResourceUtils.dpToPx(context, 12), // top
                    ResourceUtils.dpToPx(context, 12), // right
                    ResourceUtils.dpToPx(context, 10)  // bottom
            );
            layout.setLayoutParams(llp);
            // title
            TextView title = surface.newTitle(false);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            titleParams.setMargins(0, ResourceUtils.dpToPx(context, 4), 0, 0);
                    titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            title.setLayoutParams(titleParams);
            title.setId(1000);
            title.setText(ResourceUtils.getString(context, "cc_new_account_title"));
            layout.addView(title);
            // email field
            EditText emailField = surface.newEditText();
            RelativeLayout.LayoutParams emailParams = new RelativeLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            emailParams.setMargins(0, ResourceUtils.dpToPx(context, 10), 0, 0);
            emailParams.addRule(RelativeLayout.BELOW, 1000);
            emailParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            emailParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            emailField.setHint(ResourceUtils.getString(context, "cc_email"));
            emailField.setId(1010);
            emailField.setLayoutParams(emailParams);
            emailField.setSingleLine(true);
            emailField.setInputType(
                    InputType.TYPE_CLASS_TEXT | 
                    InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            layout.addView(emailField);
            // on large screens both password fields share one row
            boolean smallScreen = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_LARGE);
            if (!smallScreen) {
                // A 1 by 1 separator with id 99, centred under the email field, splits the row.
                // The password field sits LEFT_OF it and the repeat field RIGHT_OF it.
                ImageView horizontalSeparator = new ImageView(context);
                RelativeLayout.LayoutParams horizontalSeparatorParams = new RelativeLayout.LayoutParams(
                		1, 1);
                horizontalSeparatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                horizontalSeparatorParams.addRule(RelativeLayout.BELOW, 1010);
                horizontalSeparator.setId(99);
                horizontalSeparator.setImageDrawable(new ColorDrawable(0xff4d4d4d));
                horizontalSeparator.setLayoutParams(horizontalSeparatorParams);
                layout.addView(horizontalSeparator);
            }
            // password field
            EditText passwordField = surface.newEditText();
            RelativeLayout.LayoutParams passwordParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            passwordParams.setMargins(0, ResourceUtils.dpToPx(context, 10), 0, 0);
            passwordParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            if (smallScreen)
            {
            	passwordParams.addRule(RelativeLayout.BELOW, 1010);
            	passwordParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            else
            {
            	passwordParams.addRule(RelativeLayout.BELOW, 99);
            	passwordParams.addRule(RelativeLayout.LEFT_OF, 99);
            }
            passwordField.setHint(ResourceUtils.getString(context, "cc_password"));
            passwordField.setId(1011);
            passwordField.setLayoutParams(passwordParams);
            passwordField.setSingleLine(true);
            passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                InputType.TYPE_CLASS_TEXT);
            layout.addView(passwordField);
            // confirmation password field
            EditText passwordVerificationField = surface.newEditText();
            RelativeLayout.LayoutParams passwordVerificationParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            passwordVerificationParams.setMargins(0, ResourceUtils.dpToPx(context, 10), 0, 0);
            passwordVerificationParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            if (smallScreen)
            {
            	passwordVerificationParams.addRule(RelativeLayout.BELOW, 1011);
            	passwordVerificationParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            else
            {
            	passwordVerificationParams.addRule(RelativeLayout.BELOW, 99);
            	passwordVerificationParams.addRule(RelativeLayout.RIGHT_OF, 99);
            }
            passwordVerificationField.setHint(ResourceUtils.getString(context, "cc_password_repeat"));
            passwordVerificationField.setId(1012);
            passwordVerificationField.setLayoutParams(passwordVerificationParams);
            passwordVerificationField.setSingleLine(true);
            passwordVerificationField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                InputType.TYPE_CLASS_TEXT);
            layout.addView(passwordVerificationField);
            // hint
            TextView hintView = surface.newText();
            RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            hintParams.setMargins(0, ResourceUtils.dpToPx(context, 10), 0, 0);
            hintParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            hintParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            hintParams.addRule(RelativeLayout.BELOW, 1012);
            hintView.setLayoutParams(hintParams);
            hintView.setId(1);
            hintView.setText(ResourceUtils.getString(context, "cc_new_account_hint"));
            layout.addView(hintView);
            // submit
            Button submitBtn = surface.newPrimaryButton();
            RelativeLayout.LayoutParams submitParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            submitParams.setMargins(0, ResourceUtils.dpToPx(context, 20), 0, 0);
            // Hint id 1 is shared with the success view's text, but the two are never in the same
            // layout. Here it anchors the submit and cancel buttons.
            submitParams.addRule(RelativeLayout.BELOW, 1);
            submitParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            submitBtn.setLayoutParams(submitParams);
            submitBtn.setOnClickListener(createAccountListener);
            submitBtn.setId(4);
            submitBtn.setText(ResourceUtils.getString(context, "confirm"));
            layout.addView(submitBtn);
           if (surface.hasCancelButton()) {
	            // (conditional) Cancel
	            Button cancel = surface.newCancelButton();
	            RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(
	                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	            cancelParams.setMargins(0, ResourceUtils.dpToPx(context, 20), ResourceUtils.dpToPx(context, 10), 0);
	            cancelParams.addRule(RelativeLayout.LEFT_OF, 4);
	            cancelParams.addRule(RelativeLayout.BELOW, 1);
	            cancel.setLayoutParams(cancelParams);
	            cancel.setOnClickListener(createAccountListener);
	            cancel.setId(5);
	            cancel.setText(ResourceUtils.getString(context, "cancel"));
	            layout.addView(cancel);
            }
            // login
            Button loginBtn = surface.newTextButton();
            RelativeLayout.LayoutParams loginParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            loginParams.setMargins(0, ResourceUtils.dpToPx(context, 12), 0, 0);
            loginParams.addRule(RelativeLayout.ALIGN_BASELINE, 4);
            loginParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            loginBtn.setLayoutParams(loginParams);
            loginBtn.setText(ResourceUtils.getString(context, "cc_login"));
            loginBtn.setId(6);
            loginBtn.setOnClickListener(createAccountListener);
            layout.addView(loginBtn);
            addFooter(context, surface, layout, 4);
            surface.setContent(dialog, false, layout);
            this.dialog = dialog;
        } else if (state == DIALOG_STATE_FOOTER_VIEW) {
            OnClickListener footerListener = new OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	state = DIALOG_STATE_GROUND;
		        	cancelListener.onCancel(dialog);
		        }
            };
            String [] buttonLabels = new String [] {ResourceUtils.getString(context, "back"), null, null};
            this.dialog = surface.newHtmlDialog(footerHTML, buttonLabels, footerListener);
        } else if (state == DIALOG_STATE_LOGIN) {
            // Inside this listener, dialog refers to the builder field, which is assigned at the
            // end of this branch, not to the local declared below. The ids 1010 and 1011 are
            // therefore resolved in the dialog that is showing when the click happens.
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case 4: { // btn-login
                            Action action = getAction("login");
                            if (action == null || dialog == null) return;
                            // The email is taken as typed, while the password is trimmed and then
                            // hashed with sha1. Neither value is checked for emptiness before the
                            // login action is queued.
                            EditText f = (EditText) dialog.findViewById(1010);
                            String email = f.getText().toString();
                            f = (EditText) dialog.findViewById(1011);
                            String password = f.getText().toString().trim();
                            action.addField(new Action.ActionField("email", email, true, null));
                            action.addField(
                                new Action.ActionField("password", sha1(password), true, null));
                            logEvent("Confirm clicked", null);
                            // This pending value lets onClose or onText report the login success
                            // or failure.
                            pending = "Login view displayed";
                            addAction(action);
                            return;
                        }
                        // Forgot only switches to the recover state. The break reaches the
                        // setMessage call below, which asks for that dialog, whereas login and
                        // cancel return before it.
                        case 6: // forgot
                        	state = DIALOG_STATE_RECOVER;
                            break;                                
                        case 5: // cancel
                        	if (dialog != null) dialog.cancel();
                            return;
                    }
                    setMessage("fortumo:dialog/action");
                }
            };
            // adding view container
            Dialog dialog = surface.newDialog();
            RelativeLayout layout = new RelativeLayout(context);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT, 1.f);
            llp.setMargins(
                    ResourceUtils.dpToPx(context, 12), // left
                    ResourceUtils.dpToPx(context, 12), // top
                    ResourceUtils.dpToPx(context, 12), // right
                    ResourceUtils.dpToPx(context, 10)  // bottom
            );
            layout.setLayoutParams(llp);
            // title
            TextView title = surface.newTitle(false);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            titleParams.setMargins(0, ResourceUtils.dpToPx(context, 4), 0, 0);
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            title.setLayoutParams(titleParams);
            title.setId(1000);
            title.setText(ResourceUtils.getString(context, "cc_login_title"));
            layout.addView(title);
            // email field
            EditText emailField = surface.newEditText();
            RelativeLayout.LayoutParams emailParams = new RelativeLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            emailParams.setMargins(0, ResourceUtils.dpToPx(context, 10), 0, 0);
            emailParams.addRule(RelativeLayout.BELOW, 1000);
            emailParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            emailParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            emailField.setHint(ResourceUtils.getString(context, "cc_email"));
            emailField.setId(1010);
            emailField.setLayoutParams(emailParams);
            emailField.setSingleLine(true);
            emailField.setInputType(
                    InputType.TYPE_CLASS_TEXT | 
                    InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            layout.addView(emailField);
            // password field
            EditText passwordField = surface.newEditText();
            RelativeLayout.LayoutParams passwordParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            passwordParams.setMargins(0, ResourceUtils.dpToPx(context, 10), 0, 0);
            passwordParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            passwordParams.addRule(RelativeLayout.BELOW, 1010);
            passwordParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            passwordField.setHint(ResourceUtils.getString(context, "cc_password"));
            passwordField.setId(1011);
            passwordField.setLayoutParams(passwordParams);
            passwordField.setSingleLine(true);
            passwordField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                InputType.TYPE_CLASS_TEXT);
            layout.addView(passwordField);
            // OK
            Button confirm = surface.newPrimaryButton();
            RelativeLayout.LayoutParams confirmParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            confirmParams.setMargins(0, ResourceUtils.dpToPx(context, 20), 0, 0);
            confirmParams.addRule(RelativeLayout.BELOW, 1011);
            confirmParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            confirm.setLayoutParams(confirmParams);
            confirm.setOnClickListener(listener);
            confirm.setId(4);
            confirm.setText(ResourceUtils.getString(context, "confirm"));
            layout.addView(confirm);
        	if (surface.hasCancelButton()) {		            // (conditional) Cancel button
	            Button cancel = surface.newCancelButton();
	            RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(
	                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	            cancelParams.setMargins(0, ResourceUtils.dpToPx(context, 20), ResourceUtils.dpToPx(context, 10), 0);
	            cancelParams.addRule(RelativeLayout.LEFT_OF, 4);
	            cancelParams.addRule(RelativeLayout.BELOW, 1011);
	            cancel.setLayoutParams(cancelParams);
	            cancel.setOnClickListener(listener);
	            cancel.setId(5);
	            cancel.setText(ResourceUtils.getString(context, "cancel"));
	            layout.addView(cancel);
        	}
            //  forgot
            Button forgot = surface.newTextButton();
            RelativeLayout.LayoutParams forgotParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            forgotParams.setMargins(0, ResourceUtils.dpToPx(context, 12), 0, 0);
            forgotParams.addRule(RelativeLayout.ALIGN_BASELINE, 4);
            forgotParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            forgot.setLayoutParams(forgotParams);
            forgot.setText(ResourceUtils.getString(context, "cc_password_forgot"));
            forgot.setId(6);
            forgot.setOnClickListener(listener);
            layout.addView(forgot);
            
            addFooter(context, surface, layout, 4);
            surface.setContent(dialog, false, layout);
            this.dialog = dialog;
        } else if ((state == DIALOG_STATE_FORGOT) || (state == DIALOG_STATE_RELOGIN)) {
            OnClickListener listener = ((state == DIALOG_STATE_FORGOT)? 
            		                     forgotListener : cvvListener);
            this.dialog = surface.newInputDialog(
                    ResourceUtils.getString(context, "cc_password_confirm_title"), // title
                    (params != null)? (String)params.get("email") : null,    // message      
                    null,                               // email        
                    ResourceUtils.getString(context, "cc_password"),       // password hint
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                    ResourceUtils.getString(context, "cc_password_confirm_action"), // button label (confirm)
                    ResourceUtils.getString(context, "cc_password_forgot"),// button label (forgot)
                    ((surface.hasCancelButton())? 
                      ResourceUtils.getString(context, "cancel") : null),  // button label (cancel)        
                    listener);
        } else if (state == DIALOG_STATE_RECOVER) {
            // The stored email pre-fills the recovery field. recoverListener reads it back from
            // view id 12 and adds it to the confirm action.
            OnClickListener listener = recoverListener;
            this.dialog = surface.newInputDialog(
                    ResourceUtils.getString(context, "cc_password_recover_title"), // title
                    null,                               // message      
                    (params != null)? (String)  params.get("email") : null, // email        
                    ResourceUtils.getString(context, "cc_email"),          // password hint simple
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                    ResourceUtils.getString(context, "cc_password_recover_action"), // button label (confirm)
                    null,                               // button label (forgot)
                    ((surface.hasCancelButton())? 
                      ResourceUtils.getString(context, "cancel") : null),  // button label (cancel)        
                    listener);
        } else if (state == DIALOG_STATE_CHOOSER) {
            // The item array holds three null entries, one for each title, so OptionListAdapter
            // gets one entry per option. The click positions 0 to 2 below follow this title order.
            String [] title  = new String [] {
                ResourceUtils.getString(context, "cc_option_change_card"),
                ResourceUtils.getString(context, "cc_option_change_account"),
                ResourceUtils.getString(context, "cc_option_create_account")
            };
            String [] items = new String [] {null, null, null};
            
            OptionListAdapter options = 
                new OptionListAdapter(context, 
                                      title,
                                      items);
            
            // create dialog
            Dialog dialog = new AlertDialog.Builder(context)
            .setSingleChoiceItems(options, 
                    -1, // no item checked
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int i) {
                    // Option 0 calls setMessage with the restart message and leaves the state
                    // unchanged. Options 1 and 2 set the login or new account state before calling
                    // setMessage with the action message.
                    switch (i) {
                        case 0:  // change credit card
                        	setMessage("fortumo:dialog/restart");
                            break;
                        case 1: // change account 
                        	state = DIALOG_STATE_LOGIN;
                            setMessage("fortumo:dialog/action");
                            break;
                        case 2: // create account 
                        	state = DIALOG_STATE_NEW_ACCOUNT;
                            setMessage("fortumo:dialog/action");
                            break;
                    }
                }
            })
            .setOnCancelListener(
            new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // This handler fires only if the chooser was opened from the ground state. The
                    // common block below installs its own cancel listener on whatever dialog was
                    // built.
                    if (state == DIALOG_STATE_GROUND) 
                    	cancelListener.onCancel(dialog);
                }
              })
           .create();
           dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
           this.dialog  = dialog;
        }
        // Reached when no branch built a dialog, for example in the ground state with a name none
        // of the branches recognise. The error dialog shows the name and numeric state, and its
        // button logs a cancel and calls cancelListener.
        if (this.dialog == null) {
        	new StringBuilder().append("CcbActionDialogBuilder.createDialog() : dialog's name '")
                .append(this.name)
                .append("'/")
                .append(Integer.toString(this.state))
                .append(" isn't found");
            Flags errorLogger = Config.flags;
            this.dialog = surface.newErrorDialog(
              "Unknown dialog: " + this.name + "/" + Integer.toString(this.state),
              new OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      logEvent("Cancel clicked", null);                    	
                      cancelListener.onCancel(dialog);
                  }
              });
        }
        // Back handling shared by every dialog. A success parameter finishes. In the ground state,
        // the card form and cvv view restart unless noRestart is set; other views go to
        // cancelListener. Other states go back one step.
        if (this.dialog != null) {
            this.dialog.setOnCancelListener(
                new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (params != null && params.get("__success__") != null) {
                            setMessage("fortumo:finish");
                        } else if (state == DIALOG_STATE_GROUND) {
                            if ((name.equals("add_credit_card") || name.equals("verify_cvv")) &&
                            		(params == null || params.get("noRestart") == null)) {
                            	logEvent("Back clicked", null);                    
                            	setMessage("fortumo:dialog/restart");
                            } else if (cancelListener != null) {
                                logEvent("Cancel clicked", null);                    
                                cancelListener.onCancel(dialog);
                            }
                        } else {                        	
                            // For setup_account, back walks RECOVER to LOGIN, LOGIN to
                            // NEW_ACCOUNT, and any other state to GROUND. Leaving the chooser is
                            // not logged as a back click.
                            if (name.equals("setup_account")) {
                            	if (state != DIALOG_STATE_CHOOSER) logEvent("Back clicked", null);
                            	state = ((state == DIALOG_STATE_RECOVER)? DIALOG_STATE_LOGIN : 
                            		((state == DIALOG_STATE_LOGIN)? DIALOG_STATE_NEW_ACCOUNT : DIALOG_STATE_GROUND));
                                setMessage("fortumo:dialog/action");
                            } else {
                                // back to main card dialog
                                logEvent("Back clicked", null);                    
                                // For the other names, any non-ground state returns straight to
                                // the main card dialog.
                                state = DIALOG_STATE_GROUND;
                                setMessage("fortumo:dialog/action");
                            }
                        }
                    }
                });
        }
        return this.dialog;
    }
    
    /**
     * Sends the event with the view name. The mode name is added only for states 1 to 7, so
     * ground-state events carry no mode. The comment text goes under the fields key; cardListener
     * uses it to pass the list of failed field keys.
     */
    final void logEvent(String event, String comment) {
        Map args = new HashMap<String, String>();
        args.put("view", name);
        if (state > 0 && state < viewModes.length)
            args.put("view mode", viewModes[state]);
        if (comment != null)
            args.put("fields", comment);
        Statistics.trackEventWithParams(event, args);
    }
    
    
    /**
     * Returns null when no actions were given or restored, or when the name is absent. Callers
     * check for null before use.
     */
    final Action getAction(String name) {
        return (actions != null)? (Action) actions.get(name) : null;
    }
    
    
    /**
     * Takes the pattern from the first listed key that the card action declares. With no action,
     * or no matching key, the pattern stays null and losing focus checks nothing.
     */
    class PatternFocusListener implements OnFocusChangeListener {
    	private ActionDialogBuilder builder = null;
    	private Pattern p = null;

        public PatternFocusListener(Action action, String key) {
        	this(action, new String[] {key});
        }

    	public PatternFocusListener(Action action, String[] keys) {
    		builder = ActionDialogBuilder.this;
            // Keys are tried in order, so for the zip field card_holder_zip takes precedence over
            // card_holder_zip_numeric when both exist.
            if (action != null && keys.length > 0) {
            	for (String key : keys) {
                    Action.ActionField field = ((CardAction) action).getField(key);
	                if (field != null) {
	                    p = field.getPattern();
	                    return;
	                }
            	}
        	}
        }

        @SuppressWarnings("synthetic-access")
		@Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus && p != null) 
        	    ActionDialogBuilder.validatePattern((EditText) v, p, false);
        }    	
    }
    
    
    /**
     * Sends an event only when the name differs from the last one sent. Preparing the same view
     * twice in a row produces one event, and switching views and coming back produces another.
     */
    private void setDisplayed(String display) {
        if (displayed == null || ! displayed.equals(display)) {
            displayed = display;
            Statistics.trackEvent(display);
        }
    }
    
    
    /**
     * Maps the current view to a display event name, with the same priority order as createDialog.
     * FORGOT and RELOGIN both count as the login view. The chooser and the footer view send
     * nothing.
     */
    @Override
	public final void prepare(Context context, Dialog dialog, DialogSurface surface) {
		String display = null;
		
    	if (params != null && params.get("__success__") != null) {
    		display = "Payment successful displayed";
    	} else if (state == DIALOG_STATE_GROUND) {
    		// either existing or new payment dialogs
            if (name.equals("select_existing_card") || name.equals("setup_account")) {  
                display = "Payment dialog displayed";
            } else if (name.equals("add_credit_card")) {
                display = "Add card displayed";
            } else if (name.equals("verify_cvv")) {
                display = "Payment cvv displayed";
            }
		} else if (state == DIALOG_STATE_NEW_ACCOUNT) {
			display = "Create new Account displayed";
        } else if (state == DIALOG_STATE_LOGIN) {
            setDisplayed("Login view displayed");
            return;
        } else if (state == DIALOG_STATE_FORGOT) {
            setDisplayed("Login view displayed");
            return;
        } else if (state == DIALOG_STATE_RELOGIN) {
            setDisplayed("Login view displayed");
            return;
        } else if (state == DIALOG_STATE_RECOVER) {
			display = "Forgot view displayed";
	    }
        
    	if (display != null) setDisplayed(display);
	}

    
    /**
     * Turns the pending submission into a failure event, with errorId as the reason when present.
     * A pending value that matches none of the listed names is cleared without any event.
     */
    @Override
    public final void onText(String errorId) {
        String name = null;
        
        if (pending != null) {
            if (pending.equals("Payment cvv displayed"))           name = "Payment cvv failed";
            else if (pending.equals("Create new Account displayed")) name = "New account failed";
            else if (pending.equals("Forgot view displayed"))      name = "Forgot failed";
            else if (pending.equals("Payment confirmation displayed")) 
                                                                   name = "Payment confirmation declined";
            else if (pending.equals("Login view displayed"))       name = "Login failed";
            else if (pending.equals("Add card displayed"))         name = "Add card declined";
            pending = null;
        }
        
        // statistics
        if (name != null) {
            Map data = new HashMap<String, String>(); 
            if (errorId != null) data.put("reason", errorId);
            Statistics.trackEventWithParams(name, data);
        }
      
    }    
    
            
    /**
     * Listener of the credit card form
     */
    private OnClickListener cardListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case 1005: // select state
					setMessage("fortumo:dialog/state");
					return;                        
                case 4:	{// proceed with purchase
                    // The order of this array must match idList and needEncoding entry by entry.
                    // Inserting a key in one array only would pair values with the wrong views.
                    String [] fieldList = new String [] {
                      "card_holder_name",
                      "card_number",
                      "card_expiration_date",
                      "card_cvv",
                      "card_holder_state",
                      "card_holder_zip",
                      "card_holder_zip_numeric",
                      "card_holder_city",
                      "card_holder_address"
                    };
                    int [] idList = new int [] {
                            1001,
                            1002,
                            1003,
                            1004,
                            1005,
                            1007,
                            1007,
                            1006,
                            1008
                    };
                    
                    boolean [] needEncoding = 
                      new boolean [] {
                                      true,
                                      true,
                                      true,
                                      true,
                                      false,
                                      false,
                                      false,
                                      false,
                                      false
                      };
                    // evidence becomes true at the first failing field. Validators after that
                    // point run with requestFocus false, so focus stays on the first error.
                    // declined collects each failed key followed by a space, for example
                    // "card_number card_cvv ".
                    boolean evidence = false;
                    String   declined = "";
                    Action action = getAction("confirm");
                    if (action == null || dialog == null || !(action instanceof CardAction)) 
                    	return;
                    // With no callback, or no signer, the values of the first four fields are
                    // added unchanged.
                    RequestSigner rs = (callback != null)? callback.getSigner() : null;
                    for (int i = 0; i < fieldList.length; i++) {
                        Action.ActionField field = ((CardAction) action).getField(fieldList[i]);
                        if (field != null) {
                            TextView f = (TextView) dialog.findViewById(idList[i]);
                            String v_field = ""; 
                            // The state value comes from params, not from the button text, because
                            // the button shows N/A or a prompt rather than the stored value.
                            if (idList[i] == 1005) { // state
                            	v_field =  getParam("__state__");
                            	if (v_field != null && v_field.equals("")) break;
                            } else if (f != null){
                            	v_field =  f.getText().toString();
                            }
                            // The emptiness check skips the expiry, number and cvv fields, since
                            // their own validators report empty input. For other fields, an empty
                            // required value gets an error, while an empty optional value is added
                            // to the action as null with its pattern.
                            if (TextUtils.isEmpty(v_field) && 
                                  idList[i] != 1003 && idList[i] != 1002 && idList[i] != 1004) {
                                if (field.isRequired()) {
                                    if (f != null) {
                                        f.setError(ResourceUtils.getString(f.getContext(), "cc_error_required"));
                                        if (!evidence)  f.requestFocus();
                                    }
                                    evidence   = true;
                                    declined += fieldList[i] + " ";
                                    continue;
                                }
                                else {
                                    action.addField(new Action.ActionField(
                                            fieldList[i], null, false, field.getPattern()));
                                    continue;
                                }
                            } 
                            boolean n = false;
                            if (idList[i] == 1003) {// expiration date
                                if (!(validateExpiry(f, !evidence))) {
                                    n   = true;
                                    declined += fieldList[i] + " ";
                                    evidence = true;
                                }
                            } else if (idList[i] == 1002) {  //card number
                                // After a successful length check, the spaces added by the
                                // formatter are removed from the number. For example, a 16-digit
                                // value entered with three spaces is sent as 16 digits.
                                if (validateCardLength(f, !evidence)) {
                                     v_field = v_field.replace(" ", "");
                                } else {
                                    n   = true;
                                    declined += fieldList[i] + " ";
                                    evidence = true;
                                }
                            } else if (idList[i] == 1004) { 
                                if (!(validateCvvLength(f, !evidence))) {
                                    n   = true;
                                    declined += fieldList[i] + " ";
                                    evidence = true;
                                }
                            }
                            // The pattern check runs only when the specific validator passed, so a
                            // field never receives two error messages at once.
                            if (!n && !validatePattern(f, field.getPattern(), !evidence)) {
                                declined += fieldList[i] + " ";
                                evidence = true;
                            }
                            if (needEncoding[i] && rs != null) {
                                 v_field = rs.sign(v_field);
                            }
                            action.addField(new Action.ActionField(fieldList[i], 
                                                            v_field,
                                                            field.isRequired(),
                                                            field.getPattern()));
                        }
                    } 
                    // The action is queued only when every declared field passed. Otherwise only
                    // the declined event is logged, with the failed keys.
                    if (!evidence) {
                        logEvent("Confirm clicked", null);
                        pending = "Add card displayed";
                        addAction(action);
                    } else {
                    	logEvent("Add card declined", declined);
                    } 
                }
                break;
                case 5: // Cancel button
                	if (dialog != null) dialog.cancel();
                    return;
            }
        }
        
    };
    
    
    /**
     * Used by the FORGOT password prompt. Confirm requires a non-empty id 12 entry, optionally
     * signs it, adds it as cc_password to the confirm action and queues it. Forgot moves to the
     * recover state.
     */
    private OnClickListener forgotListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case 4: {  // confirm
                    Action action = getAction("confirm");
                    if (action == null || dialog == null) return;
                    RequestSigner rs = (callback != null)? callback.getSigner() : null;
                        EditText f = (EditText) dialog.findViewById(12);
                        String v_field = f.getText().toString();
                        if (TextUtils.isEmpty(v_field))  {
                            f.setError(ResourceUtils.getString(f.getContext(), "cc_error_required"));
                            f.requestFocus();
                            return;  
                        }
                        if (rs != null) 
                             v_field = rs.sign(v_field);
                        action.addField(new Action.ActionField("cc_password", v_field, true, null));
                        logEvent("Confirm clicked", null);
                        pending = "Password displayed";
                        addAction(action);
                        break;
                }
                case 5: // cancel   
                    if (dialog != null) dialog.cancel();
                    break;
                case 6: // forgot
                	state = DIALOG_STATE_RECOVER;
                	logEvent("Forgot clicked", null); 
                    setMessage("fortumo:dialog/action");
                    break; 
            }
        }
    };
    
    
    /**
     * Used by the cvv prompt and the RELOGIN prompt. The entry must be non-empty and three or four
     * characters long; for example, five characters are rejected with the length error before
     * anything is signed or queued.
     */
    private OnClickListener cvvListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
          switch (v.getId()) {
            case 4: { // confirm
              Action action = getAction("confirm_cvv");
              if (action == null || dialog == null) return;
              RequestSigner rs = (callback != null)? callback.getSigner() : null;
              EditText f = (EditText) dialog.findViewById(12);
              String v_field = f.getText().toString();
              if (TextUtils.isEmpty(v_field)) {
            	  f.setError(ResourceUtils.getString(f.getContext(), "cc_error_required"));
                  f.requestFocus();
                  return;
              }  
              if (v_field.length() != 3 && v_field.length() != 4) {
            	  f.setError(ResourceUtils.getString(f.getContext(), "cc_error_cvv_length"));
            	  f.requestFocus();
            	  return;
              }
              if (rs != null)
                  v_field = rs.sign(v_field);
              action.addField(new Action.ActionField("card_cvv", v_field, true, null));
              logEvent("Confirm clicked", null);
              pending = "Payment cvv displayed";
              addAction(action);
              break;
          }
          case 5: // cancel
        	  if (dialog != null) dialog.cancel();
              break;
          }
        }
    };
    
    
    /**
     * Handles the ground payment layout. Id 4 leads to NEW_ACCOUNT for setup_account and to FORGOT
     * for the others. Id 6 opens the chooser. Cancel and unknown ids, such as the hidden logo's 7,
     * return before setMessage is called.
     */
    private OnClickListener selectListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
              case 4: // confirm
            	logEvent("Confirm clicked", null);
                state = 
                    (name.equals("setup_account"))? 
                    	DIALOG_STATE_NEW_ACCOUNT : DIALOG_STATE_FORGOT;
                break;
              case 5: // cancel
            	if (dialog != null) dialog.cancel();
                return;
              case 6: // change card options
            	  state = DIALOG_STATE_CHOOSER;
                break;
              default:
                return;
            }
            setMessage("fortumo:dialog/action");
          }
    };
    
  
    /**
     * Confirm requires a non-empty entry at view id 12, passes it through the signer when one
     * exists, adds it as the email field of the confirm action and marks the forgot view as
     * pending.
     */
    private OnClickListener recoverListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	if (v.getId() == 4) { // confirm
        	    Action action = getAction("confirm");
          	    if (action == null || dialog == null) return;
          	    RequestSigner rs = (callback != null)? callback.getSigner() : null;
          	    EditText f = (EditText) dialog.findViewById(12);
                String v_field = f.getText().toString();
                if (TextUtils.isEmpty(v_field))  {
                      f.setError(ResourceUtils.getString(f.getContext(), "cc_error_required"));
                      f.requestFocus();
                      return;  
                }
                if (rs != null)
                    v_field = rs.sign(v_field);
                action.addField(new Action.ActionField("email", v_field, true, null));
                logEvent("Confirm clicked", null);
                pending = "Forgot view displayed";
                addAction(action);           
            } else if (v.getId() == 5) { // cancel
            	if (dialog != null) dialog.cancel();
            }
        }
    };
    
    
    /**
     * Checks run in order, and the first failure stops processing. The email must be non-empty and
     * is not trimmed. The password is trimmed and must have at least six characters, so "abc12" is
     * rejected. The repeat must equal the password exactly. Only then are the email and the SHA-1
     * hash of the password queued.
     */
    private OnClickListener createAccountListener = new OnClickListener() {
		@SuppressWarnings("synthetic-access")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case 4	: // confirm
            	    Action action = getAction("create_account");
              	    if (action == null || dialog == null) return;
              	    EditText f = (EditText) dialog.findViewById(1010);
                    String v_field = f.getText().toString();
                    if (TextUtils.isEmpty(v_field))  {
                          f.setError(ResourceUtils.getString(f.getContext(), "cc_error_required"));
                          f.requestFocus();
                          return;  
                    }
                    String email = v_field;
                    f = (EditText) dialog.findViewById(1011);
                    v_field = f.getText().toString().trim();
                    if (TextUtils.isEmpty(v_field))  {
                          f.setError(ResourceUtils.getString(f.getContext(), "cc_error_required"));
                          f.requestFocus();
                          return;  
                    }
                    if (v_field.length() < 6)  {
                          f.setError(ResourceUtils.getString(f.getContext(), "cc_error_password_format"));
                          f.requestFocus();
                          return;  
                    }
                    String password = v_field;
                    f = (EditText) dialog.findViewById(1012);
                    v_field = f.getText().toString().trim();
                    if (TextUtils.isEmpty(v_field))  {
                          f.setError(ResourceUtils.getString(f.getContext(), "cc_error_required"));
                          f.requestFocus();
                          return;  
                    }
                    if (!password.equals(v_field)) {
                          f.setError(ResourceUtils.getString(f.getContext(), "cc_error_password_mismatch"));
                          f.requestFocus();
                          return;  
                    }
                    action.addField(new Action.ActionField("email", email, true, null));
                    action.addField(
                        new Action.ActionField("password", sha1(password), true, null));
                    logEvent("Confirm clicked", null);
                    pending = "Create new Account displayed";
                    addAction(action);
                    break;
                // Cancel falls through into the login case. The id test inside then decides: id 6
                // switches to the login state and calls setMessage with the action message, while
                // id 5 cancels the dialog.
                case 5: // cancel
                case 6:	{
                	if (v.getId() == 6) {
                	  logEvent("Login clicked", null);
                	  state = DIALOG_STATE_LOGIN;
                	  setMessage("fortumo:dialog/action");
                	} else if (dialog != null) {
                		dialog.cancel();
                	}
                }
                return;
			}
		}		
    };
    
    
    /**
     * Handles the footer links built by addFooter. Id 11 calls setMessage with the help message.
     * Id 1014 passes the footer URL itself to setMessage when no HTML footer exists, and otherwise
     * opens the in-app footer view.
     */
    private View.OnClickListener logoListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
          switch (v.getId()) {
			  case 11:
		          logEvent("Help clicked", null);
		          setMessage("fortumo:dialog/help");
			      break;
			  case 1014: 
			      logEvent("T&C clicked", null);
				  if (footerHTML == null)
				      setMessage(footerUrl);
				  else {
				      state = DIALOG_STATE_FOOTER_VIEW;
				      setMessage("fortumo:dialog/action");
				  }
				  break;
		  }
		}
    };
    
    
    /**
     * Writes every value the bundle constructor reads, plus a type marker that the constructor
     * does not read. Actions are numbered from 0 in map iteration order, and the count is written
     * after the loop so it equals the number of sub-bundles.
     */
    @Override
    final public Bundle getBundle() {
        Bundle b = new Bundle();
        b.putString("com.fortumo.android.key.ATYPE", "CCB");
        b.putString("com.fortumo.android.key.NAME",  name);
        b.putString("com.fortumo.android.key.DISPLAYED", displayed);
        b.putString("com.fortumo.android.key.PENDING", pending);
        b.putInt("com.fortumo.android.key.STATE", state);
        b.putInt("com.fortumo.android.key.ICON", icon);
        b.putString("com.fortumo.android.key.FOOTER_TEXT", footerText);
        b.putString("com.fortumo.android.key.FOOTER_URL",  footerUrl);
        b.putString("com.fortumo.android.key.FOOTER_HTML", footerHTML);
        if (params  != null)  b.putSerializable("com.fortumo.android.key.PARAMS", params);
        int i = 0;
        if (actions != null) for (Object entry : actions.entrySet()) {
          @SuppressWarnings("unchecked")
          Map.Entry<String, Action> e = (Map.Entry<String, Action>)entry;
          Action action = e.getValue();
          b.putBundle("com.fortumo.android.key.ACTION_" + i, action.toBundle());
          i++;    
        } 
        b.putInt("com.fortumo.android.key.ACTION_COUNT", i);
        return b;
    }
    
    
    /**
     * The success counterpart of onText: the pending submission becomes a completion event with no
     * parameters, and pending is cleared.
     */
    @Override
    public final void onClose() {
        String name = null;
               
        if (pending != null) {
            if (pending.equals("Payment cvv displayed"))           name = "Payment cvv successful";
            else if (pending.equals("Create new Account displayed")) name = "New account created";
            else if (pending.equals("Forgot view displayed"))      name = "Forgot successful";
            else if (pending.equals("Payment confirmation displayed")) 
                                                                   name = "Payment confirmation accepted";
            else if (pending.equals("Login view displayed"))       name = "Login successful";
            else if (pending.equals("Add card displayed"))         name = "Add card completed";
            pending = null;
        }
        
        // statistics
        if (name != null) Statistics.trackEventWithParams(name, new HashMap());
    } 
    
    
    /**
     * Returns the builder's own map, not a copy, so changes made by the caller affect later
     * dialogs and getBundle.
     */
    @Override
    public final Map getParams() {
    	return params;
    }


	/**
	 * After storing the value, updates an open card form in place instead of rebuilding it. The
	 * state argument here is the region name and shadows the int field. An empty name shows N/A on
	 * the button and clears the city suggestions.
	 */
	@Override
	public final void putParam(String name, String state) {
		super.putParam(name, state); 
		if (name !=  null && name.equals("__state__") && dialog != null) {
			Button stateButton = (Button) dialog.findViewById(1005);
			AutoCompleteTextView cityField =  (AutoCompleteTextView) dialog.findViewById(1006);
	        Action action = getAction("confirm");
			if (stateButton != null) 
				stateButton.setText((state.length() == 0)? "N/A" : state);
			// adjust a list of cities
			if  (cityField != null) {
		        StateEntry region = (state != null && state.length() > 0)?  StateEntry.find(state) : null;
		        String [] cities = (region != null)? region.cities : null;
		        if (cities != null) {
			        cityField.setAdapter(
			                new ArrayAdapter<String>(dialog.getContext(),
			                  android.R.layout.simple_dropdown_item_1line,
			                  cities));
		        } else {
		        	cityField.setAdapter(null);
		        }
			}
			// make zip code, city and address visible/invisible
	        EditText field = (EditText) dialog.findViewById(1007);
	        if (field != null && action != null && 
		               (((CardAction) action).getField("card_holder_zip") != null  ||
		               ((CardAction) action).getField("card_holder_zip_numeric") != null)) {
	        	field.setVisibility((TextUtils.isEmpty(state))? View.INVISIBLE : View.VISIBLE);
	        }
	        field = (EditText) dialog.findViewById(1006);
	        if (field != null && action != null && 
	                ((CardAction) action).getField("card_holder_city") != null) {
	        	field.setVisibility((TextUtils.isEmpty(state))? View.GONE : View.VISIBLE);
	        }
	        field = (EditText) dialog.findViewById(1008);
	        if (field != null && action != null && 
	                ((CardAction) action).getField("card_holder_address") != null) {
	        	field.setVisibility((TextUtils.isEmpty(state))? View.GONE : View.VISIBLE);
	        }
		}
	}
	
	
	/**
	 * Appends the footer below the view with id below. The separator uses id 101, help 11, the
	 * terms link 1014 and the powered logo 1013, so layouts passed in must not use these ids.
	 * logoListener dispatches clicks by ids 11 and 1014.
	 */
	private void addFooter(Context context, final DialogSurface surface, RelativeLayout layout, int below) {
	    // footer delimiter: horizontal bar
	    ImageView horizontalSeparator = new ImageView(context);
        RelativeLayout.LayoutParams horizontalSeparatorParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, 1);
        horizontalSeparatorParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        horizontalSeparatorParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        horizontalSeparatorParams.addRule(RelativeLayout.BELOW, below);
        horizontalSeparatorParams.topMargin = ResourceUtils.dpToPx(context, 20);
        horizontalSeparator.setId(101);
        horizontalSeparator.setImageDrawable(new ColorDrawable(0xff4d4d4d)); 
        horizontalSeparator.setLayoutParams(horizontalSeparatorParams);
        layout.addView(horizontalSeparator);
        // help label
        Button helpTextView = surface.newLinkButton();
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.BELOW, 101);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        textParams.topMargin = ResourceUtils.dpToPx(context, 10);
        helpTextView.setId(11);
        helpTextView.setText(ResourceUtils.getString(context, "cc_help"));
        helpTextView.setOnClickListener(logoListener);
        helpTextView.setLayoutParams(textParams);
        layout.addView(helpTextView);
        // Footer Link (conditional display)
        if (footerUrl != null) {
            Button tcUri = surface.newLinkButton();
            textParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.BELOW, 101);
            textParams.addRule(RelativeLayout.RIGHT_OF, 11);
            textParams.topMargin = ResourceUtils.dpToPx(context, 10);
            tcUri.setId(1014);
            tcUri.setText((footerText != null)? footerText : footerUrl);
            tcUri.setOnClickListener(logoListener);
            tcUri.setLayoutParams(textParams);
            layout.addView(tcUri);
        }
        // "powered by:"
        ImageView ccbLogo = new ImageView(context);
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(
            ResourceUtils.dpToPx(context, 60), ResourceUtils.dpToPx(context, 16));
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        logoParams.addRule(RelativeLayout.BELOW, 101);
        logoParams.topMargin = ResourceUtils.dpToPx(context, 12);
        logoParams.rightMargin = ResourceUtils.dpToPx(context, 6);
        ccbLogo.setLayoutParams(logoParams);
        ccbLogo.setScaleType(ImageView.ScaleType.FIT_END);
        ccbLogo.setImageDrawable(ResourceUtils.getDrawable(context, "powered"));
        ccbLogo.setId(1013);
        layout.addView(ccbLogo);
        // "powered by:" label
        TextView textView = surface.newText();
        RelativeLayout.LayoutParams textCCBParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textCCBParams.setMargins(0, 0, ResourceUtils.dpToPx(context, 5), 0);
        textCCBParams.addRule(RelativeLayout.LEFT_OF, 1013);
        textCCBParams.addRule(RelativeLayout.ALIGN_TOP, 1013);
        textView.setLayoutParams(textCCBParams);
        textView.setText(ResourceUtils.getString(context, "cc_powered_by"));
        layout.addView(textView);
	}
	
	
	/**
	 * A null pattern always passes. Otherwise matches() must accept the whole text, not a
	 * substring. On failure the format error is set, and focus moves only when asked.
	 */
	final static boolean validatePattern(TextView view, Pattern p, boolean requestFocus) {
		if (p != null && !p.matcher(view.getText().toString()).matches()) {
            view.setError(ResourceUtils.getString(view.getContext(), "cc_error_regex_format"));
            if (requestFocus) view.requestFocus();
            return false;
        }
        return true;
	}

	
	/**
	 * A null view passes. The text must split on the slash into exactly two parts with a month
	 * from 1 to 12. Anything else, including non-numeric parts, gets the format error. A valid
	 * month then goes through the year check below.
	 */
	final static boolean validateExpiry(TextView view, boolean requestFocus) {
        if (view != null) {
          String value = view.getText().toString();
          Calendar cal = Calendar.getInstance();
          // Expires field format check
          String[] ds = value.split("/");
          int month = 0, year = 0;
          if (ds.length == 2) {
            try {
                month = Integer.parseInt(ds[0].trim());
                year  = Integer.parseInt(ds[1].trim());
            } catch (NumberFormatException nfe){
                month = -1;
                year = 0;
            }
          }
          if ((month <= 0) || (month > 12)) {
                    view.setError(ResourceUtils.getString(view.getContext(), "cc_error_expires_length")); // Expiry format MM/YY
                    if (requestFocus) view.requestFocus();
                    return false;
          }
          // The two-digit year is shifted by 2000 and compared with the current year. Calendar
          // months count from zero, hence the +1, and an expiry month equal to the current month
          // still passes. Any other value falls through to the past-date error.
          if (year >= 13) {
          	int currentMonth = cal.get(Calendar.MONTH) + 1;
            year += 2000;
            if (year > cal.get(Calendar.YEAR) ||
                (year == cal.get(Calendar.YEAR) && month >= currentMonth)) {
              return true;
            }
          }
          view.setError(ResourceUtils.getString(view.getContext(), "cc_error_expires_past"));
          if (requestFocus) view.requestFocus();
          return false;
        }
        return true;	
	}
	
	
	/**
	 * Spaces are stripped before counting. Exactly 16 digits pass, and so does any 15-digit value
	 * that isAmexNumber accepts. A null view passes without a check.
	 */
	final static boolean validateCardLength(TextView view, boolean requestFocus) {
        if (view != null) {
            String value = view.getText().toString().replace(" ", "");
            if (value.length() != 16 && !ActionDialogBuilder.isAmexNumber(value)) {
                view.setError(ResourceUtils.getString(view.getContext(), "cc_error_card_length")); 
                if (requestFocus) view.requestFocus();
                return false;
            }
        }
        return true;
	}
	
	
	/**
	 * Counts characters only, so any three or four characters pass. Digits are enforced only by
	 * the field's number input type.
	 */
	final static boolean validateCvvLength(TextView view, boolean requestFocus) {
        if (view != null) {
            String value = view.getText().toString();
            if (value.length() != 3 && value.length() != 4) {
                view.setError(ResourceUtils.getString(view.getContext(), "cc_error_cvv_length")); 
                if (requestFocus) view.requestFocus();
                return false;
            }
        }
        return true;
	}

	
	/**
	 * True only for a 15-character string starting with 34 or 37. It expects spaces to be removed
	 * already, and null returns false.
	 */
	final static boolean isAmexNumber(String digits) {
		if (digits != null && digits.length() == 15 && (digits.startsWith("34") || digits.startsWith("37")))  return true;
		return false;
	}
	
	
    /**
     * Hashes the UTF-8 bytes and writes each digest byte as two uppercase hex digits, giving 40
     * characters. A byte of -1 becomes FF because the formatter treats a negative Byte as
     * unsigned. If either exception is caught, the result is null.
     */
    final static String sha1(String text) {
        String result = null;
        
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                byte [] data = text.getBytes("UTF-8");
                md.update(data, 0, data.length);
                byte [] sha1hash = md.digest();
                StringBuilder builder = new StringBuilder();
                for (byte b : sha1hash) {
                    builder.append(String.format("%02X", b));
                }
                result = builder.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        return result;
    }
    
}
