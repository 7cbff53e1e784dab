/*
 * Shows shop banners, sorted by weight, in a list, and gives each banner a category fragment that
 * slides in over the list. onCreate binds the list view and then builds the banner adapter, one
 * BannerListFragment per banner in the same order, and the item click listener.
 * toggleBannerFragment uses the selected category's display name as the fragment tag to decide
 * whether to remove the fragment being shown or to add currentFragment.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import app.tracking.event.Event;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_base.entities.Banner;
import com.velbetec.speechtrainer.sp_base.entities.BannerListMetadata;
import com.velbetec.speechtrainer.sp_base.entities.Plan;
import com.velbetec.speechtrainer.sp_new_client.Anim;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.refresh.Refreshable;
import com.velbetec.speechtrainer.sp_new_client.storage2.BannerSorter;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.BannerAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.fragments.BannerListFragment;
import com.velbetec.speechtrainer.unit.UnitProvider;
import com.velbetec.speechtrainer.unit.builders.Category;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SpShopMaterialUiActivityBU extends SpUiActivityBase implements Refreshable {

    public static final int screenId = SpUiActivityBase.nextRequestCode();
    private final String fragmentTag = "fragment_tag";
    private ListView bannersList;
    private BannerAdapter bannerAdapter;
    /**
     * Built in banner order, so fragment i belongs to banner i.
     */
    List<Fragment> fragments;
    Fragment currentFragment;
    private List<Banner> banners;
    List<Category> categories;
    private Map<Long, Plan> plansById;
    private BannerListMetadata metadata;

    /**
     * Together with currentFragment, it must be set before toggleBannerFragment runs, which uses
     * both to tag and add the fragment.
     */
    Category selectedCategory;

    private void initObjects() {
        metadata = TrainerApplication.getBannerMetadata();

        plansById = TrainerApplication.getPurchasePlan().getPlansMap();
        List<Banner> bannerList = metadata.getBanners();
        // banners keeps the same list that was passed to the sorter, so the adapter and the
        // fragments follow its order.
        BannerSorter.sortByWeight(bannerList);
        banners = bannerList;
        bannerAdapter = new BannerAdapter(banners, plansById, this);
        bannersList.setAdapter(bannerAdapter);


        fragments = new ArrayList<>();
        categories = UnitProvider.getInstance().getCategories();
        for(Banner banner : banners) {
            // The banner's related category id picks the category handed to its fragment.
            Category category = UnitProvider.getInstance().getCategory(banner.getRelatedCategoryId());
            BannerListFragment fragment = new BannerListFragment(category, this);
            fragments.add(fragment);
        }

        bannersList.setOnItemClickListener(new ShopItemClickListener(this));

    }

    @Override
    protected String getScreenName() {
        return "Shop";
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.shop_material_layout_bu;
    }

    @Override
    protected String getLogTag() {
        return "SP_SHOP";
    }

    @Override
    protected int getResultRequestCode() {
        return screenId;
    }

    private void initViews(){
        bannersList = (ListView) findViewById(ViewIds.products_list);
    }

    @Override
    public void onBackClicked(View view) {
        // Logs the back action before the base class handles it.
        TrainerApplication.getAnalyticsTracker().logPurchase(Event.PurchaseActionClickBackFromShop, "", null);
        super.onBackClicked(view);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // initViews must run first, because initObjects sets the adapter on bannersList.
        initViews();
        initObjects();
    }

    @Override
    public void toggleBannerFragment() {

        // A fragment tagged with the category name means it is showing, so popping the back stack
        // reverses the earlier add, and the fragment leaves with slide_down.
        if (getFragmentManager().findFragmentByTag(selectedCategory.getDisplayName()) != null) {
            getFragmentManager().popBackStack();
        } else {
            // Enter and pop-enter use slide_up, exit and pop-exit use slide_down; addToBackStack
            // lets either the back key or the next toggle remove the fragment.
            getFragmentManager().beginTransaction().setCustomAnimations(Anim.slide_up,
                    Anim.slide_down,
                    Anim.slide_up,
                    Anim.slide_down)
                    .add(ViewIds.banners_container, currentFragment, selectedCategory.getDisplayName()).addToBackStack(null).commit();
        }

    }
}
