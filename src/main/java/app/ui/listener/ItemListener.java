/*
 * Callback pair reporting an item added at or removed from a position.
 */
package app.ui.listener;

public interface ItemListener {

  void onAdded(int position, Object item);

  void onRemoved(int position, Object item);

}
