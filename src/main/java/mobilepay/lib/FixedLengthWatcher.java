package mobilepay.lib;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;

/**
 * TextWatcher helper which moves focus to the next view when
 * text length reaches given value.
 */
public class FixedLengthWatcher implements TextWatcher {
  /** Input length. */
  private int length;

  /** Caret advancing flag. */
  private boolean filled = false;
  /** Caret advancing flag support. */
  private boolean advance = false;

  private View view;

  /** Virtual check whether input is complete regardless of its length. */
  public boolean isComplete(final String text) {
    return false; }

  /**
   * Create watcher with given length.
   *
   * @param length fixed length to react on
   */
  public FixedLengthWatcher(final View view, final int length) {
    this.length = length;
    this.view = view;
  }

  @Override
  public void afterTextChanged(final Editable s) {
    // filled is never reset, so focus moves at most once per watcher.
    if (!filled) {
      if ((s.length() == length) || isComplete(s.toString())) {
        filled = true;
        if (advance) {
          final View next = view.focusSearch(View.FOCUS_DOWN);
          if (next != null) {
            next.requestFocus();
          }
        }
      }
    }
  }

  @Override
  public void beforeTextChanged(final CharSequence s, final int start,
      final int count, final int after) {
    if (!filled) {
      final int pos_start = Selection.getSelectionStart(s);
      final int pos_end = Selection.getSelectionEnd(s);
      // Focus moves only after a single character typed at the end with no selection. Pastes and
      // edits in the middle do not move it.
      advance = (after == 1) && (start == s.length())
          && (pos_start == pos_end);
    }
  }

  @Override
  public void onTextChanged(final CharSequence s, final int start,
      final int before, final int count) { /* not needed */}
}
