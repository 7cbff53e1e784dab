/*
 * Lists purchase plans and starts a purchase when a plan that is not fully owned is tapped. Plans
 * come from the application's purchase plan, and only when no id list is passed. Each row shows
 * the plan image, background, title and lesson count, plus either a purchased label or a store
 * price. A monthly store entry is preferred over the plain one. Taps go through
 * PurchaseClickListener, which asks createPurchaseTask for the listener used by the purchase, and
 * a null category puts the adapter in show-all mode.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velbetec.payments.PurchaseListener;
import com.velbetec.payments.playstore.model.SkuDetails;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_base.entities.Plan;
import com.velbetec.speechtrainer.sp_base.entities.PurchasePlan;
import com.velbetec.speechtrainer.sp_new_client.ColorRes;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.PurchaseHandler;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.squareup.picasso.Picasso;

import billing.plans.PurchasePlan2;
import app.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlanListAdapter extends BaseAdapter {

    /**
     * Sent as the item id with the select-content shop event in PurchaseClickListener.
     */
    static final Long DEFAULT_ID = 1L;
    /**
     * Log tag shared with PurchaseClickListener.
     */
    static final String TAG = "l";
    Activity activity;
    private CustomTextView lessonsCount;
    private Category category;
    /**
     * Category ids the user owns; null means no plan is treated as purchased.
     */
    private Set<Long> purchasedIds;
    private List<Plan> plans = new ArrayList<Plan>();

    /**
     * These view fields hold the views of the row bound most recently, because each bindPlanView
     * call overwrites them.
     */
    private LinearLayout planWrapper;

    private ImageView planImage;

    private CustomTextView planDescription;

    private CustomTextView planName;

    private CustomTextView planPrice;

    private ImageView planBackground;

    private boolean showAll = false;
    private LayoutInflater inflater;
    /**
     * Store details keyed by biller plan id, with monthly entries under the id plus a suffix. They
     * are read once, in the constructor.
     */
    private Map<String, SkuDetails> storeDetails;

    public PlanListAdapter(List<Long> plansIds, Map<Long, Plan> planMap, Activity parent, Category category, Set<Long> purchasedIds) {
        inflater = (LayoutInflater) parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        activity = parent;
        storeDetails = TrainerApplication.getStorage().getBillingServices();
        if (category == null) {
            showAll = true;
        } else {
            this.category = category;
        }
        this.purchasedIds = purchasedIds;
        // A missing application purchase plan is logged and leaves the list empty, so the adapter
        // shows no rows.
        if (plansIds == null) {
            PurchasePlan purchasePlan = TrainerApplication.getPurchasePlan();
            if (purchasePlan != null) {
                plans.addAll(purchasePlan.getPlans());
            } else {
                Logger.error(TAG, "TrainerApplication.getPurchasePlan() returned NULL!");
            }
        }
    }

    private void bindPlanView(View v, Plan plan) {

        // The plan's categories field is a comma-separated id list: "3,7" gives {"3","7"}, and
        // duplicates collapse in the set.
        Set<String> categoryIds = new HashSet<String>(Arrays.asList(plan.getCategories().split(",")));
        boolean allPurchased = allCategoriesPurchased(purchasedIds, categoryIds);
        SkuDetails planStoreDetails = null;
        boolean isMonthlyPrice = false;

        if (storeDetails != null && !storeDetails.isEmpty()) {
            // The monthly key is the biller plan id followed by the plan_monthly_price_suffix
            // string. Only when that key has no entry is the bare biller plan id tried, and then
            // the price is not treated as monthly.
            String tier1PlanSpecificDetailsKey = plan.getBillerPlanId() + activity.getString(StringResources.plan_monthly_price_suffix);
            planStoreDetails = storeDetails.get(tier1PlanSpecificDetailsKey);
            if (planStoreDetails != null) {
                isMonthlyPrice = true;
                Logger.debug(TAG, "PurchasePlans: initUiObjects - got planStoreDetails with this price (" + tier1PlanSpecificDetailsKey + "): " + planStoreDetails.getPrice());
            } else {
                planStoreDetails = storeDetails.get(plan.getBillerPlanId());
                if (planStoreDetails != null) {
                    Logger.debug(TAG, "PurchasePlans: initUiObjects - got planStoreDetails with this price (" + plan.getBillerPlanId() + "): " + planStoreDetails.getPrice());
                } else {
                    Logger.debug(TAG, "PurchasePlans: initUiObjects - could not get planStoreDetails (" + plan.getBillerPlanId() + ")");
                }
            }
        }

        planWrapper = (LinearLayout) v.findViewById(ViewIds.plan_wrapper);

        planImage = (ImageView) v.findViewById(ViewIds.plan_image);

        Picasso.get().load(plan.getImageUrl()).into(planImage);

        planName = (CustomTextView) v.findViewById(ViewIds.plan_name);
        planName.setText(plan.getTitle());

        planBackground = (ImageView) v.findViewById(ViewIds.plan_background_image);

        Picasso.get().load(plan.getFieldPPBgUrl()).into(planBackground);

        planPrice = (CustomTextView) v.findViewById(ViewIds.plan_price);
        // A fully owned plan shows the purchased text in green on white, and its price view stops
        // taking clicks.
        if (purchasedIds != null && allPurchased) {
            planPrice.setText(v.getContext().getString(StringResources.purchased));
            planPrice.setBackgroundColor(v.getContext().getResources().getColor(ColorRes.white));
            planPrice.setTextColor(v.getContext().getResources().getColor(ColorRes.purchased_plan_green));
            planPrice.setClickable(false);
        } else {
            planDescription = (CustomTextView) v.findViewById(ViewIds.plan_description);

            // A store price is used only when it is non-blank. A monthly entry pairs it with the
            // a_month text instead of the plan description. With no usable price, the button reads
            // buy and the description is emptied.
            if (planStoreDetails != null && planStoreDetails.getPrice() != null && planStoreDetails.getPrice().trim().length() > 0) {
                Logger.debug(TAG, "PurchasePlans: initUiObjects - setting price from the Play Store, plan:" + planStoreDetails.getTitle());
                planPrice.setText(planStoreDetails.getPrice());
                String descr = isMonthlyPrice ? v.getContext().getString(StringResources.a_month) : plan.getDescription();
                planDescription.setText(descr);
            } else {
                planPrice.setText(v.getContext().getString(StringResources.buy));
                planDescription.setText("");
            }

        }
        lessonsCount = (CustomTextView) v.findViewById(ViewIds.plan_lessons_number);
        // A negative count from getOptionalInteger hides the lesson label; zero or more shows e.g.
        // "12 lessons".
        int countByCategory = TrainerApplication.getUnitStorage().getOptionalInteger(plan.getCategories());
        if (countByCategory >= 0) {
            lessonsCount.setVisibility(View.VISIBLE);
            lessonsCount.setText(countByCategory + " " + v.getContext().getString(StringResources.lessons));
        } else {
            lessonsCount.setVisibility(View.INVISIBLE);
        }
        // Copies the plan's fields into the object handed to the purchase flow and its listener.
        final PurchasePlan2 purchasePlan = new PurchasePlan2(plan.getId(), plan.getBillerPlanId(), plan.getTitle(), plan.getBigDecimalPrice(),
                plan.getPriceCurrency(), plan.getDescription(), plan.getImageUrl(), plan.getCategories(), plan.getFieldBgColor(), plan.getStatus());
        // Only plans that are not fully owned get a click listener on their wrapper. The plan
        // title serves as the analytics content id.
        if (!allPurchased) {
            final String contentId = plan.getTitle();
            planWrapper.setOnClickListener(new PurchaseClickListener(this, contentId, purchasePlan));
        }

    }

    private boolean allCategoriesPurchased(Set<Long> purchasedIds, Set<String> categoryIds) {
        // Without ownership data nothing counts as purchased.
        if (purchasedIds == null) {
            return false;
        }

        // Every id must parse as a long, otherwise Long.parseLong throws NumberFormatException;
        // the first id not owned ends the check with false.
        for (String cid : categoryIds) {
            if (!purchasedIds.contains(Long.parseLong(cid))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Protected so that a subclass can supply another listener. The default handler gets the
     * activity, the plan and the category, which stays null in show-all mode.
     */
    protected PurchaseListener createPurchaseTask(PurchasePlan2 purchasePlan) {
        return new PurchaseHandler(activity, purchasePlan, category);
    }

    @Override
    public int getCount() {
        return plans.size();
    }

    @Override
    public Plan getItem(int position) {
        return plans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Plan ids serve as the row ids.
        return plans.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Plan plan = plans.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(LayoutRes.purchase_plan_item_layout, null);
        }

        bindPlanView(convertView, plan);
        return convertView;
    }
}
