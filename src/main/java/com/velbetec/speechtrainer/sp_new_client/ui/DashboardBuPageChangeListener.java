/*
 * Keeps the dashboard header in step with the pager. On page selection it stores the page as the
 * activity's pageIndex, the same field DashboardAutoScrollTask reads. It then shows that
 * category's name and mini image and highlights the matching unit button. Only onPageSelected does
 * anything; the two scroll callbacks are empty.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.support.v4.view.ViewPager;

import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.squareup.picasso.Picasso;

class DashboardBuPageChangeListener implements ViewPager.OnPageChangeListener {
    final SpDashboardMaterialUiActivityBU activity;

    DashboardBuPageChangeListener(SpDashboardMaterialUiActivityBU activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The page whose index equals the number of unit buttons leaves all of this state
        // unchanged.
        if (position != this.activity.unitButtons.size()) {
            this.activity.pageIndex = position;
            this.activity.pageIndicator.setDrawingCacheBackgroundColor(position);
            String categoryImg = this.activity.categoryImageUrls.get(position);
            String categoryTitle = this.activity.categoryNames.get(position);

            if (categoryTitle != null) {
                this.activity.categoryName.setText(categoryTitle);
            }

            // A null URL, or one shorter than two characters after trimming, keeps the previous
            // image. A null title likewise keeps the old text.
            if (categoryImg != null && categoryImg.trim().length() > 1) {
                Picasso.get().load(categoryImg).into(this.activity.categoryMiniImage);
            }

            // Exactly one button gets the selected drawable, e.g. position 1 of 3 gives
            // unselected, selected, unselected.
            for (int i = 0; i < this.activity.unitButtons.size(); i++) {
                this.activity.unitButtons.get(i).setBackgroundResource(i == position ? DrawableResourceIds.dashboard_unit_selected_btn : DrawableResourceIds.dashboard_unit_btn);
            }
        }
    }
}
