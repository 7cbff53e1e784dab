/*
 * Base for dialog controllers, where subclasses build and prepare the Dialog and supply the
 * parameter map and bundle. This class stores the click and cancel listeners for subclasses to
 * use. It forwards each ServiceCallback method to a delegate set with setCallback. The no-op hooks
 * are there for subclasses to override.
 */
package mobilepay.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Map;

import app.auth.RequestSigner;
import payment.lib.model.Action;

public abstract class DialogController implements ServiceCallback {
  public abstract Dialog createDialog(Context context, DialogSurface surface);

  public void onAction(int id) {/**/}

  public void onText(String text) {/**/}

  public void onClose() {/**/}

  public void setIcon(int icon) {/**/}

  public void putParam(String key, String value) {
    Map params = getParams();
    // If the key is null, or the subclass returns no map, this does nothing.
    if(key == null || params == null) return;
    params.put(key, value);
  }

  public final String getParam(String key) {
    Map params = getParams();
    // Values are cast to String, so an entry put into the map as a non-String by other code would
    // throw ClassCastException here.
    if(params != null) return (String) params.get(key);
    return null;
  }

  public abstract Bundle getBundle();

  public abstract Map getParams();

  public abstract void prepare(Context context, Dialog dialog, DialogSurface surface);

  public final void setClickListener(DialogInterface.OnClickListener listener) {
    clickListener = listener;
  }

  public final void setCancelListener(DialogInterface.OnCancelListener listener) {
    cancelListener = listener;
  }

  protected DialogInterface.OnClickListener clickListener;
  protected DialogInterface.OnCancelListener cancelListener;

  public final void setCallback(ServiceCallback callback) {
    this.callback = callback;
  }

  @Override
  public final void addAction(Action action) {
    // With no delegate set, actions and messages are dropped and getSigner returns null.
    if(callback != null) callback.addAction(action);
  }

  @Override
  public final void setMessage(String msg) {
    if(callback != null) callback.setMessage(msg);
  }

  @Override
  public final RequestSigner getSigner() {
    if(callback != null) return callback.getSigner();
    return null;
  }

  protected ServiceCallback callback;
}
