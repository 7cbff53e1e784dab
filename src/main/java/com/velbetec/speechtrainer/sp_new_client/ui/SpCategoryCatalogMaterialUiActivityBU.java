/*
 * Shows a category's units in a list, with the category name and image. It keeps a hidden banner
 * that updateBanner fills from banner metadata and that a RefreshClickListener makes clickable.
 * onResume runs initUnitsAdapter, bindViews and setBannerClickListener in that order, since each
 * step uses what the one before set. Two fragments are toggled by tag and popped off the back
 * stack when already present: the banner list in catalog_container and a bottom fragment in
 * catalog_body. Back and the back button restart the Main flow and finish.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_base.entities.Banner;
import com.velbetec.speechtrainer.sp_base.entities.BannerListMetadata;
import com.velbetec.speechtrainer.sp_new_client.ui.fragments.BannerListFragment;
import com.velbetec.speechtrainer.sp_base.entities.State;
import com.velbetec.speechtrainer.sp_base.entities.state.CategoryState;
import com.velbetec.speechtrainer.sp_new_client.Anim;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.refresh.Refreshable;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.UnitListAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.squareup.picasso.Picasso;
import app.tracking.event.Event;
import flow.engine.ads.FlowEngine;

public class SpCategoryCatalogMaterialUiActivityBU extends
        SpUiActivityBase implements Refreshable {

    private static final String TAG = SpCategoryCatalogMaterialUiActivityBU.class
            .getSimpleName();
    /**
     * nextInt((int) 2E7) returns 0..19,999,999, so the code falls in 1..20,000,000 and is drawn
     * once when the class loads.
     */
    public static final int REQUEST_CODE = TrainerApplication.getRandom()
            .nextInt((int) 2E7) + 1;

    private static final Long EVENT_VALUE = 1L;

    protected String type;

    private Category category;
    private UnitListAdapter unitsAdapter;

    private CustomTextView categoryName; // category_name
    private ImageView categoryImage; // category_image
    private FrameLayout bannerLayout; // banner
    private CustomTextView bannerCategoryName; // banner_category_name
    private ImageView bannerBackgroundImage; // banner_background_image
    private ImageView bannerCategoryImage; // banner_category_image
    private Fragment bannerFragment;
    private Fragment bottomFragment;

    /**
     * Package-private, so other classes in this package, such as the refresh task built with this
     * activity, can reach the banner state.
     */
    BannerListMetadata bannerMetadata;
    Handler handler;

    int bannerRetryDelayMillis = 500;
    boolean bannerShown = false;
    Runnable bannerRefreshTask = new CatalogRefreshTaskBU(this);

    private ListView unitsList;

    private void initUnitsAdapter() {

        category = getCategory();
        // A new Handler on each resume binds to the calling thread's Looper, which is the main
        // thread here. onPause removes the task from whichever handler is current.
        handler = new Handler();
        unitsAdapter = new UnitListAdapter(category, this, false, true);
    }

    private void bindViews() {

        categoryName = findViewById(ViewIds.category_name);
        categoryImage = findViewById(ViewIds.category_image);
        unitsList = findViewById(ViewIds.units_list);

        // The adapter must already exist here, which is why onResume calls initUnitsAdapter first.
        unitsList.setAdapter(unitsAdapter);

        bannerLayout = findViewById(ViewIds.banner);
        // The banner is made non-clickable here, but View.setOnClickListener makes a view
        // clickable again. So setBannerClickListener, which onResume calls after this, turns
        // clicking back on.
        bannerLayout.setVisibility(View.GONE);
        bannerLayout.setClickable(false);
        bannerCategoryName = findViewById(ViewIds.banner_category_name);
        bannerBackgroundImage = findViewById(ViewIds.banner_background_image);
        bannerCategoryImage = findViewById(ViewIds.banner_category_image);

        String displayName = category.getDisplayName();
        String imageUrlSmall = category.getImageUrlV4small();

        // A name or URL that is null or at most one character after trimming is skipped, leaving
        // the layout's defaults.
        if (displayName != null && displayName.trim().length() > 1)
            categoryName.setText(displayName);
        if (imageUrlSmall != null && imageUrlSmall.trim().length() > 1)
            Picasso.get().load(imageUrlSmall).into(categoryImage);
    }

    private void setBannerClickListener() {

        // Each resume installs a new RefreshClickListener bound to this activity, replacing the
        // previous one.
        View.OnClickListener listener = new RefreshClickListener(this);
        bannerLayout.setOnClickListener(listener);
    }

    /**
     * Fills the banner views from the closed state of this category's banner.
     */
    final void updateBanner() {

        // Each null check along metadata, banner and closed state stops the filling at that point.
        if (bannerMetadata != null) {
            final Banner categoryBanner = bannerMetadata
                    .getBannerForCategoryId(category.getId());
            if (categoryBanner != null) {
                final State closedSate = categoryBanner.getState(CategoryState.CLOSED_STATE);
                if (closedSate != null) {
                    Picasso.get().load(closedSate.getBackgroundImageUrl()).into(bannerBackgroundImage);
                    Picasso.get().load(closedSate.getIconImageUrl()).into(bannerCategoryImage);
                    final String bannerTitle = closedSate.getTitle();
                    if (bannerTitle != null) {
                        bannerCategoryName.setText(bannerTitle);
                    }
                }
                // Set whenever the category has a banner, even one with no closed state; from then
                // on onPause cancels the refresh task.
                bannerShown = true;

            }
        }
    }

    @Override
    protected String getScreenName() {

        return "Catalog";
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.category_catalog_material_layout_bu;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected int getResultRequestCode() {
        return REQUEST_CODE;
    }

    protected void navigateBack() {

        // The back click is logged with the category name before the screen leaves.
        TrainerApplication.getAnalyticsTracker().logCatalog(Event.ClickBack, category.getDisplayName(), EVENT_VALUE);

        overridePendingTransition(Anim.slide_right_to_left,
                Anim.slide_right_to_left_exit);
        // Starts the Main flow and then finishes, so back never simply pops to the screen below.
        FlowEngine
                .getInstance()
                .initiateFlow("Main", true)
                .start(this);
        finish();
    }

    /**
     * Shows the bottom fragment, or pops it when it is already added.
     */
    public void toggleBottomBanner(boolean open) {

        // Popping logs CloseFromBanner, and adding logs ClickMoreBanner.
        if (getFragmentManager().findFragmentByTag(
                "bottom_fragment") != null) {
            getFragmentManager().popBackStack();
            TrainerApplication.getAnalyticsTracker().logCatalog(Event.CloseFromBanner, category.getDisplayName(), EVENT_VALUE);

        } else {
            TrainerApplication.getAnalyticsTracker().logCatalog(Event.ClickMoreBanner, category.getDisplayName(), EVENT_VALUE);
            FragmentTransaction tran = getFragmentManager().beginTransaction();
            // The arguments are enter, exit, pop-enter and pop-exit, so adding slides the fragment
            // up and popping slides it down.
            tran.setCustomAnimations(Anim.slide_up, Anim.slide_down,
                    Anim.slide_up, Anim.slide_down);
            tran.add(ViewIds.catalog_body, bottomFragment,
                    "bottom_fragment").addToBackStack(null).commit();
        }
    }

    @Override
    public void onBackClicked(View v) {

        navigateBack();
    }

    @Override
    public void onBackPressed() {

        navigateBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Only the type is read here; the adapter, views and banner listener are set up in
        // onResume.
        type = getIntent().getStringExtra("type");

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling is skipped until updateBanner has marked a banner as shown.
        if (bannerShown) {
            handler.removeCallbacks(bannerRefreshTask);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        initUnitsAdapter();
        bindViews();
        // Must follow bindViews, which assigns bannerLayout and makes it non-clickable before this
        // makes it clickable.
        setBannerClickListener();
    }

    @Override
    public void toggleBannerFragment() {

        // The tag shows whether the banner fragment is already added. popBackStack undoes the most
        // recent back-stack entry, which is this add when nothing was pushed after it.
        if (getFragmentManager().findFragmentByTag(
                "banner_fragment") != null) {
            getFragmentManager().popBackStack();

        } else {
            FragmentTransaction tran = getFragmentManager().beginTransaction();
            tran.setTransition(FragmentTransaction.TRANSIT_NONE);
            bannerFragment = new BannerListFragment(category, this);
            tran.add(ViewIds.catalog_container, bannerFragment,
                    "banner_fragment").addToBackStack(null).commit();
        }
    }

}
