/*
 * Backs a single-choice list in which each row is a CheckedTextView showing a black title and,
 * when present, a smaller green subtitle under it. The titles array sets the row count, and
 * subtitles are matched to rows by position. A shorter subtitles array leaves the last rows with a
 * title only. getView reuses recycled rows and keeps the strings last drawn in a tag holder, so
 * the HTML text is rebuilt only when a row's content changes.
 */
package mobilepay.lib;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

public final class OptionListAdapter extends BaseAdapter {
  private String titles[];
  private String subtitles[];

  private LayoutInflater inflater;
  private Context context;

  public OptionListAdapter(Context context,
      String titles[], String subtitles[])
  {
    this.titles = titles;
    this.subtitles = subtitles;
    this.context = context;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override public final int getCount() {
    // Only titles sets the count, so any subtitles past titles.length are never shown.
    return titles.length;
  }

  @Override public final Object getItem(int position) {
    return titles[position];
  }

  @Override public final long getItemId(int position) {
    return position;
  }

  /**
   * Holds the title and subtitle last drawn into a row, so a recycled row that already shows the
   * same pair skips setText.
   */
  static final class OptionViewHolder {
    public String title;
    public String subtitle;
  }

  @Override public final View getView(int position, View view, ViewGroup parent) {
    final OptionViewHolder holder;
    final CheckedTextView choice;
    // A view with no holder tag was not made by this adapter, so a new row is inflated instead of
    // being reused.
    if(view == null || view.getTag() == null) {
      choice = (CheckedTextView)
          inflater.inflate(android.R.layout.simple_list_item_single_choice, null);
      // Padding and text size are set only when a row is inflated, and recycled rows keep them.
      int hpad = ResourceUtils.dpToPx(context, 9);
      int vpad = ResourceUtils.dpToPx(context, 6);
      choice.setPadding(hpad, vpad, hpad, vpad);
      choice.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
      holder = new OptionViewHolder();
      choice.setTag(holder);
    }
    else {
      holder = (OptionViewHolder) view.getTag();
      choice = (CheckedTextView)view;
    }
    final String title;
    final String subtitle;
    if(position >= 0 && position < titles.length)
      title = titles[position];
    else title = null;
    // An out-of-range position gives a null subtitle, which TextUtils.isEmpty treats as having no
    // subtitle.
    if(position >= 0 && position < subtitles.length)
      subtitle = subtitles[position];
    else subtitle = null;
    // TextUtils.equals accepts nulls, so a new holder, whose fields are both null, skips drawing
    // only when title and subtitle are also null.
    if(!TextUtils.equals(title, holder.title) || !TextUtils.equals(subtitle, holder.subtitle)) {
      final String format;
      final Object[] args;
      if(TextUtils.isEmpty(subtitle)) {
        format = "<font color='#000000'>%s</font>";
        args = new Object[] { title };
      }
      else {
        format = "<font color='#000000'>%s</font><br><small><font color='#006010'>%s</small></font>";
        args = new Object[] { title, subtitle };
      }
      // Html.fromHtml turns the font, br and small tags into styled spans once the strings have
      // been put into the format.
      choice.setText(Html.fromHtml(String.format(format, args)));
      holder.title = title;
      holder.subtitle = subtitle;
    }
    return choice;
  }
}
