package mobilepay.lib;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

/**
 * TextWatcher helper to format EditText content. Characters are split into
 * groups of sizes defined by the passed patterns, divided by a separator
 * character; characters beyond the pattern's maximal length are removed.
 */
public final class PatternFormatWatcher implements TextWatcher {
  /** Default formatter: date like pattern. */
  public PatternFormatWatcher() {
    // Two groups of two, maxLength 2*2+1 = 5, for example "12/34".
    this('/', new GroupPattern[] { new GroupPattern(2, 2) });
  }

  /** Formatting group as specified pattern. */
  public static class GroupPattern {
    /** Group sizes. */
    public final int[] sizes;
    /** Maximal text length including separators. */
    public final int maxLength;

    /** Test shall work regardless actual content. */
    public boolean matches(String s) {
      return true;
    }

    /** Create group with given sizes. */
    public GroupPattern(int[] sizes) {
      // Sum of the sizes plus one separator between groups, for example {4,4,4,4} gives 16+3 = 19.
      int max = sizes.length - 1;
      for (int i : sizes)
        max += i;
      this.sizes = sizes;
      maxLength = max;
    }

    public GroupPattern(int size, int count) {
      sizes = new int[count];
      // For example size 2 and count 3 give 6 digits plus 2 separators = 8.
      maxLength = size * count + (count - 1);
      for (int i = 0; i < count; ++i)
        sizes[i] = size;
    }
  }

  private GroupPattern[] groups;
  /** Padding character used to format data. */
  private char separator;
  /** Temporary flag used to check that some text is mid-adding. */
  private boolean appending;
  private int deletePos = -1;
  private boolean backspace;
  private boolean busy = false;

  /**
   * Create watcher to specific pattern format.
   *
   * @param separator separator character
   * @param patterns passed pattern to give text correct layout
   */
  public PatternFormatWatcher(char separator, GroupPattern[] patterns) {
    groups = patterns;
    this.separator = separator;
  }

  @Override
  public final void afterTextChanged(Editable e) {
    synchronized (this) {
      // Editing e fires this watcher again; busy stops the recursion.
      if (busy) return;
      String s = e.toString();
      busy = true;
      // Only the first matching pattern is applied.
      for (GroupPattern p : groups) {
      if (p.matches(s))
      {
        // format content for length pattern
        if ((appending) && (e.length() + 1 < p.maxLength))
          e.append(separator);
        else if (deletePos > 0) {
          // After a separator is deleted, one adjacent character goes with it: backspace removes
          // the one before it, forward delete the one now at deletePos.
          if (backspace) { if (deletePos - 1 < e.length()) e.delete(deletePos - 1, deletePos); }
          else { if (deletePos < e.length()) e.delete(deletePos, deletePos + 1); }
        }
        if (e.length() > 0) {
          int cn = 0;
          int groupbody = 0;
          boolean groupstart = true;
          int length = e.length();
          // Keeps separators only at group ends (not as the last character at full length),
          // inserts missing ones, and drops characters past maxLength. With {2,2}, "12345" becomes
          // "12/34".
          for (int i = 0; i < length; ++i) {
            char c = e.charAt(i);
            if (c == separator)
            {
              if (!groupstart && groupbody % p.sizes[cn] == 0
                  && (length < p.maxLength || (i + 1) != length)) {
                if (groupbody > 0) ++cn;
                if (cn >= p.sizes.length) break;
                groupbody = 0;
              }
              else {
                e.delete(i, i + 1);
                --i;
                --length;
              }
              groupstart = true;
            }
            else if (i >= (p.maxLength)) {
              e.delete(i, i + 1);
              --i;
              --length;
            }
            else {
              if ((groupbody > 0) && (groupbody % p.sizes[cn] == 0)) {
                e.insert(i, Character.toString(separator), 0, 1);
                ++i;
                ++length;
                // Stops after the last group; characters beyond maxLength were already dropped.
                if (++cn >= p.sizes.length) break;
                groupbody = 0;
              }
              else groupstart = false;
              ++groupbody;
            }
          }
        }
        break;
      }
      }
      busy = false;
    }
  }

  @Override
  public final void beforeTextChanged(final CharSequence s, final int start,
      final int count, final int after) {
    if (busy) return;
    final int pos_start = Selection.getSelectionStart(s);
    final int pos_end = Selection.getSelectionEnd(s);
    if ((count == 1) && (after == 0) && (s.length() > 1)
        && (s.charAt(start) == separator)
        && (pos_start == pos_end)) {
      // Only a single-character deletion of a separator with a collapsed caret is recorded.
      deletePos = start;
      backspace = (pos_start == deletePos + 1);
      appending = false;
      if (backspace && (deletePos + 1 < s.length())) {
        // A backspace on a separator that is not the last character is handled like a forward
        // delete.
        backspace = false;
        return;
      }
    }
    else {
      deletePos = -1;
      appending = (after == 1) && (start == s.length())
          && (pos_start == pos_end);
    }
  }

  @Override
  public final void onTextChanged(final CharSequence text, final int start,
      final int before, final int count) { /* not implemented */}
}
