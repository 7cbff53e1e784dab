/*
 * Keeps the header of SpDashboardMaterialUiActivity in step with its pager. On page selection it
 * stores the index in selectedCategoryIndex, shows that category's title and mini image, and
 * highlights the matching unit view. The scroll callbacks do nothing.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.support.v4.view.ViewPager;

import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.squareup.picasso.Picasso;

/**
 * listener to show various images on the screen
 */
class DashboardPageChangeListener implements ViewPager.OnPageChangeListener {
    final SpDashboardMaterialUiActivity activity;

    DashboardPageChangeListener(SpDashboardMaterialUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int i) {
        // The page index that equals the unit view count is ignored, leaving the selection
        // untouched.
        if (i != this.activity.unitViews.size()) {
            this.activity.selectedCategoryIndex = i;
            this.activity.indicator.setDrawingCacheBackgroundColor(i);
            String imgUrl = this.activity.categoryImageUrls.get(i);
            String title = this.activity.categoryNames.get(i);
            if (title != null) {
                this.activity.categoryName.setText(title);
            }
            // A null URL, or one shorter than two characters after trimming, keeps the previous
            // image.
            if (imgUrl != null && imgUrl.trim().length() > 1) {
                Picasso.get().load(imgUrl).into(this.activity.categoryMiniImage);
            }
            // Highlights exactly one unit view, e.g. with 4 views and i = 2 only the third gets
            // the selected drawable.
            for (int j = 0; j < this.activity.unitViews.size(); j++) {
                this.activity.unitViews.get(j).setBackgroundResource(j == i ? DrawableResourceIds.dashboard_unit_selected_btn : DrawableResourceIds.dashboard_unit_btn);
            }
        }
    }
}
