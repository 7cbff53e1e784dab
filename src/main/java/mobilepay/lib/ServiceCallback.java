/*
 * Lets dialog code add actions, show messages and get a request signer.
 */
package mobilepay.lib;

import app.auth.RequestSigner;
import payment.lib.model.Action;

public interface ServiceCallback {
  void addAction(Action action);
  void setMessage(String msg);
  RequestSigner getSigner();
}
