/*
 * Lists purchasable plans as tiles. onCreate finds the list and starts ShopLoadTask, and
 * CategoryAdapter binds each PurchasePlan2 to a tile with colors, an image, a description, a
 * difficulty gauge, and either a price or a purchased mark. The adapter factories, the
 * purchase-action factory, getDescription and bindView are protected and can be overridden. An
 * item's own isEnabled decides both whether the ListView lets it be clicked and whether its tile
 * shows a price or the purchased state.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.logging.Logger;
import app.tracking.event.Event;
import billing.plans.PurchasePlan2;
import com.velbetec.payments.PurchaseListener;
import com.velbetec.payments.playstore.model.SkuDetails;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session3.Account;
import com.velbetec.speechtrainer.sp_new_client.ColorRes;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.PurchaseHandler;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.UnitProvider;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class SpShopUiActivity extends SpUiActivityBase {

    public static final int screenId = SpUiActivityBase.nextRequestCode();
    protected ListView productsList;
    protected PurchasePlan2[] products;

    final void initListClickListener() {
        productsList.setOnItemClickListener(new ShopItemClickListener2(this));
    }

    @Override
    protected String getScreenName() {
        return "Shop";
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.shop_layout;
    }

    @Override
    protected String getLogTag() {
        return "SP_SHOP";
    }

    @Override
    protected int getResultRequestCode() {
        return screenId;
    }

    protected ArrayAdapter<PurchasePlan2> createCategoryAdapter(Activity activity, int layoutResId, PurchasePlan2[] products, boolean subscription) {
        return new CategoryAdapter(this, LayoutRes.catalog_category_item_layout, products, subscription);
    }

    protected ArrayAdapter<PurchasePlan2> createCategoryAdapter(PurchasePlan2[] products) {
        // Tiles use subscription mode when the account type is SUBSCRIPTION; in that mode enabled
        // tiles do not set the level count.
        boolean subscription = TrainerApplication.getSpeechEngine().getAccountType().equals(Account.AccountType.SUBSCRIPTION);
        return createCategoryAdapter(this, LayoutRes.catalog_category_item_layout, products, subscription);
    }

    /**
     * Returns the listener that handles a purchase of the given plan.
     */
    protected PurchaseListener createPurchaseAction(PurchasePlan2 product) {
        return new PurchaseHandler(this, product);
    }

    @Override
    public void onBackClicked(View view) {
        TrainerApplication.getAnalyticsTracker().logPurchase(Event.PurchaseActionClickBackFromShop, "", null);
        super.onBackClicked(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productsList = (ListView) findViewById(ViewIds.products_list);
        // An exception thrown while starting the task is logged, and the screen is closed.
        try {
            new ShopLoadTask(this).execute();
        } catch (Exception e) {
            Logger.logException("SP_SHOP", e);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public class CategoryAdapter extends ArrayAdapter<PurchasePlan2> {

        protected boolean subscription;
        /**
         * Captured once when the adapter is built: true if storage has any billing-services map,
         * even one that lacks a given plan.
         */
        protected boolean storePricesAvailable;
        protected Activity activity;

        public CategoryAdapter(Activity activity, int textViewResourceId, PurchasePlan2[] objects, boolean subscription) {
            super(activity, textViewResourceId, objects);
            this.subscription = subscription;
            this.activity = activity;

            Map<String, SkuDetails> skuDetailsMap = TrainerApplication.getStorage().getBillingServices();
            storePricesAvailable = (skuDetailsMap != null);
        }

        protected String getDescription(PurchasePlan2 currentProduct){
            return currentProduct.description;
        }

        protected void bindView(int position, View view) {

            PurchasePlan2 currentProduct = getItem(position);
            ImageView imageView = (ImageView) view.findViewById(ViewIds.category_image);
            ImageView gaugeArrow = (ImageView) view.findViewById(ViewIds.category_difficulty_gauge_arrow);
            ViewGroup difficultyGauge = (ViewGroup) view.findViewById(ViewIds.category_difficulty_scale);
            TextView priceTv = (TextView) view.findViewById(ViewIds.buy_button);
            View bottomLine = view.findViewById(ViewIds.bottom_line);
            View tileBackground = view.findViewById(ViewIds.tile_background);
            view.findViewById(ViewIds.category_coverage_background).setVisibility(View.INVISIBLE);
            List<Category> categories = UnitProvider.getInstance().getCategoriesByIds(currentProduct.categories);
            int categoryColor;

            // Only a plan covering exactly one category that has a hex color gets that color, with
            // '#' added for parseColor; several categories, no category, or an empty color fall
            // back to white.
            if (categories.size() == 1 && !TextUtils.isEmpty(categories.get(0).getHexCategoryColor())){
                categoryColor = Color.parseColor("#"+categories.get(0).getHexCategoryColor());
            } else {
                categoryColor = Color.WHITE;
            }

            TextView nameTv = (TextView) view.findViewById(ViewIds.category_name);
            TextView categoryDescription = (TextView) view.findViewById(ViewIds.category_description);
            TextView additionalInfoTv = (TextView) view.findViewById(ViewIds.category_additional_info);

            // The starting values are inverted so the loop narrows them to the lowest start level
            // and the highest end level: categories spanning 2–4 and 3–5 give 2 and 5. With no
            // categories they stay 6 and 1, and the gauge gets no level views.
            int minLevel = 6;
            int maxLevel = 1;
            int numLevels = 0;
            for (Category category : categories) {
                List<Unit> unitSet = UnitProvider.getInstance().getUnitsForCategory(category);
                // numLevels sums the unit counts over all of the plan's categories.
                numLevels += unitSet.size();
                int categoryMinLevel = category.getStartLevel(), categoryMaxLevel = category.getEndLevel();
                if (categoryMinLevel < minLevel){
                    minLevel = categoryMinLevel;
                }
                if (categoryMaxLevel > maxLevel){
                    maxLevel = categoryMaxLevel;
                }
            }

            bottomLine.setBackgroundColor(categoryColor);
            // The plan's own hex color tints the tile; without one, the general_tile color
            // resource is used.
            int tileColorId = (TextUtils.isEmpty(currentProduct.color)) ? getResources().getColor(ColorRes.general_tile) : Color.parseColor("#"+ currentProduct.color);
            tileBackground.setBackgroundColor(tileColorId);
             nameTv.setTextColor(categoryColor);
            nameTv.setText(currentProduct.title);
            RequestCreator imageRequestCreator = Picasso.get().load(currentProduct.imageUrl);

            imageRequestCreator.placeholder(DrawableResourceIds.shop_ic_openbook);
            imageRequestCreator.into(imageView);
            categoryDescription.setText(getDescription(currentProduct));
            priceTv.setBackgroundResource(DrawableResourceIds.shop_ic_circle_blue);

            // For levels 2 and 5 this gives (2+5)*2/2 = 7, which is used as the arrow drawable's
            // level.
            int midLevel = (minLevel+maxLevel) * 2 / 2;
            gaugeArrow.getDrawable().setLevel(midLevel );

            // Cleared first because a recycled view keeps the previous plan's gauge; then one
            // level view is added per level from minLevel to maxLevel, with its drawable level set
            // to that number.
            difficultyGauge.removeAllViews();
            for (int i = minLevel; i <= maxLevel; i++) {
                ImageView levelView = (ImageView) View.inflate(SpShopUiActivity.this, LayoutRes.catalog_category_difficulty_level, null);
                difficultyGauge.addView(levelView);
                levelView.getDrawable().setLevel(i);
            }


            if (isEnabled(position)) {

                // getting price and currency from biller
                priceTv.setVisibility(View.VISIBLE);

                String toDisplay;
                // The store's formatted price is used only when the map exists and contains this
                // plan's biller id.
                if (storePricesAvailable && TrainerApplication.getStorage().getBillingServices().containsKey(currentProduct.billerPlanId)){

                    String pr = TrainerApplication.getStorage().getBillingServices().get(currentProduct.billerPlanId).getPrice();
                    toDisplay = pr;
                    Logger.info("SP_SHOP", "Price From Store is: " + pr);

                } else {
                    BigDecimal planPrice = currentProduct.price;
                    // The fallback price comes from the plan: above 100 it is rounded to a whole
                    // number (150.4 shows 150), otherwise it is printed as a double (9.99 shows
                    // 9.99); the currency goes on a second line.
                    if (planPrice.doubleValue()>100)
                        toDisplay= String.valueOf(Math.round(planPrice.doubleValue()));
                    else
                        toDisplay= String.valueOf(planPrice.doubleValue());
                    toDisplay =  toDisplay +"\n"+  currentProduct.priceCurrency;
                }

                priceTv.setText(toDisplay);
                // The level count is shown only for non-subscription accounts, and any left icon
                // left on a recycled view is removed.
                if (!subscription) {
                    additionalInfoTv.setText(getString(StringResources.num_levels_format, numLevels));
                    additionalInfoTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            } else {
                // A disabled item is shown as purchased: the price is hidden and its text cleared,
                // and the purchased text with its icon replaces the info line.
                priceTv.setVisibility(View.INVISIBLE);
                 ((TextView)view.findViewById(ViewIds.buy_button)).setText("");

                additionalInfoTv.setText(getString(StringResources.purchased));
                additionalInfoTv.setCompoundDrawablesWithIntrinsicBounds(DrawableResourceIds.catalogue_ic_purchased, 0, 0, 0);

            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;

            // A recycled view is reused as is, and bindView then rewrites the fields it shows.
            if (convertView != null) {
                view = convertView;
            } else {
                view = getLayoutInflater().inflate(LayoutRes.shop_product_item_layout, null);
            }

            // Gives each row's view the id of its plan, narrowed from long to int.
            view.setId((int) getItem(position).id);

            bindView(position, view);
            return view;
        }

        @Override
        public boolean isEnabled(int position) {

            // The ListView calls this to decide whether a row is clickable, and bindView uses it
            // to choose between the price and the purchased state.
            return getItem(position).isEnabled();
        }
    }
}
