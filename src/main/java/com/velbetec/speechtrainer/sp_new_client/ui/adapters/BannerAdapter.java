/*
 * Supplies banner rows to a list view. The constructor pulls each banner's shop state into a
 * parallel list, getView inflates or reuses a row, and bindBanner fills the title and starts
 * Picasso loads for the background and icon images. Counts and items come from the state list,
 * while ids come from the banner at the same index, so both lists must stay in the same order. The
 * state list is built once, so banners added to the list later are not counted.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velbetec.speechtrainer.sp_base.entities.Banner;
import com.velbetec.speechtrainer.sp_base.entities.Plan;
import com.velbetec.speechtrainer.sp_base.entities.ShopState;
import com.velbetec.speechtrainer.sp_base.entities.state.CategoryState;
import com.velbetec.speechtrainer.sp_new_client.ColorRes;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.SpShopMaterialUiActivityBU;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BannerAdapter extends BaseAdapter {
    private List<ShopState> shopStates;
    private List<Banner> banners;
    /**
     * The constructor casts, so it must be given an SpShopMaterialUiActivityBU.
     */
    private SpShopMaterialUiActivityBU activity;
    private LayoutInflater inflater;
    private ImageView backgroundView;
    private ImageView iconView;
    private CustomTextView titleView;

    /**
     * Each banner's SHOP_STATE entry is cast to ShopState, so a banner holding another type under
     * that key makes the constructor throw ClassCastException.
     */
    public BannerAdapter(List<Banner> banners, Map<Long, Plan> plans, Activity activity) {
        this.activity = (SpShopMaterialUiActivityBU) activity;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.banners = banners;
        // Index i of this list holds the state of banners.get(i), and getItem and getItemId rely
        // on that match.
        this.shopStates = new ArrayList<>();
        for(Banner b:banners){
            shopStates.add((ShopState) b.getState(CategoryState.SHOP_STATE));
        }
    }

    /**
     * Looks its views up on every call, since rows carry no holder, and stores them in the shared
     * fields, which therefore point at the views of whichever row was bound last.
     */
    private void bindBanner(View view, ShopState state) {
        this.backgroundView = (ImageView) view.findViewById(ViewIds.banner_background);
        this.iconView = (ImageView) view.findViewById(ViewIds.banner_image);
        this.titleView = (CustomTextView) view.findViewById(ViewIds.banner_name);

        final String title = state.getTitle();
        final String backgroundImageUrl = state.getBackgroundImageUrl();
        final String iconImageUrl = state.getIconImageUrl();

        titleView.setText(title);

        RequestCreator picassoRequestCreator = Picasso.get().load(backgroundImageUrl);
        picassoRequestCreator.placeholder(ColorRes.New_Blue);
        picassoRequestCreator.into(backgroundView);

        RequestCreator picToLoad = Picasso.get().load(iconImageUrl);

        Drawable placeHolder = this.activity.getResources().getDrawable(DrawableResourceIds.dashboard_place_holder_icon);
        picToLoad.placeholder(placeHolder);

        picToLoad.into(this.iconView);
    }

    @Override
    public int getCount() {
        return shopStates.size();
    }

    @Override
    public ShopState getItem(int position) {
        return shopStates.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the banner's related category, not the position, so two banners pointing
        // at one category share an id.
        return this.banners.get(position).getRelatedCategoryId();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // A recycled row is reused as it is and fully rebound below.
        if (v == null) {
            v = this.inflater.inflate(LayoutRes.banner_item_layout, null);
        }
        bindBanner(v, shopStates.get(position));
        return v;
    }
}
