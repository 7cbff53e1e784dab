/*
 * Builds an expandable view whose detail area holds a horizontally centered vertical column.
 * Callers add, clear and style views in that column, and a background set on the view itself goes
 * to the header row.
 */
package app.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class CenteredColumnView extends ExpandableLayout {

  private LinearLayout innerLayout;

  public CenteredColumnView(final Context context) {
    super(context);

    // One params object is shared by detailRow and innerLayout: full width, wrapped height,
    // centered horizontally.
    final LinearLayout.LayoutParams match = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    match.gravity = Gravity.CENTER_HORIZONTAL;
    detailRow.setLayoutParams(match);
    detailRow.setOrientation(LinearLayout.VERTICAL);
    detailRow.setGravity(Gravity.CENTER);
    detailRow.setPadding(10, 0, 10, 0);

    innerLayout = new LinearLayout(context);
    innerLayout.setLayoutParams(match);
    innerLayout.setOrientation(LinearLayout.VERTICAL);
    innerLayout.setGravity(Gravity.CENTER);
    innerLayout.setPadding(5, 0, 5, 5);
    detailRow.addView(innerLayout);
    toggle.setVisibility(View.VISIBLE);
  }

  public final void addInnerView(final View inner) {
    innerLayout.addView(inner);
  }

  public final void clearInnerViews() {
    innerLayout.removeAllViews();
  }

  public final void setInnerBackground(final Drawable drawable) {
    innerLayout.setBackgroundDrawable(drawable);
  }

  /**
   * Sends the standard background setter to headerRow, so the column's background is set only
   * through setInnerBackground.
   */
  @Override
  public void setBackgroundDrawable(final Drawable drawable) {
    headerRow.setBackgroundDrawable(drawable);
  }

}
