/*
 * Shows a purchase screen for one category. onStart reads the category id from the intent and
 * picks a purchase plan for it. It then fills the title, image, colour, difficulty gauge,
 * description, teaser and price button from that plan and the categories it covers. onCreate must
 * run first, because it binds the views and sets the subscription, extended-info and
 * price-availability flags that onStart reads. The button shows the billing store's price when the
 * plan has one there, and otherwise the plan's own price and currency. A missing id closes the
 * screen.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbetec.payments.PurchaseListener;
import com.velbetec.payments.playstore.model.SkuDetails;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session3.Account;
import com.velbetec.speechtrainer.sp_new_client.Anim;
import com.velbetec.speechtrainer.sp_new_client.BoolRes;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.CategoryUnitCounter;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.PurchaseHandler;
import com.velbetec.speechtrainer.unit.UnitProvider;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import billing.plans.PurchasePlan2;
import app.tracking.event.Event;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

public class SpCategoryBuyActivity extends SpUiActivityBase {
    public static final int REQUEST_CODE = nextRequestCode();
    private View bottomLine;
    protected PurchasePlan2 purchaseItem;
    protected boolean hasPrices;
    private Button buyButton;
    private TextView categoryTitle;
    private TextView categoryAdditionalInfo;
    private TextView categoryDescription;
    private ViewGroup difficultyScale;
    private ImageView difficultyGaugeArrow;
    private Category categoryToBuy;
    private ImageView categoryImage;
    private String categoryIdText;
    private boolean showExtendedInfo;
    private boolean isSubscription;


    /**
     * Maps levels 1 through 6 to their string resources; any other level yields an empty label.
     */
    private String getDifficultyLabel(int difficultyLevel) {
        switch (difficultyLevel) {
            case 1:
                return getString(StringResources.difficulty_1);
            case 2:
                return getString(StringResources.difficulty_2);
            case 3:
                return getString(StringResources.difficulty_3);
            case 4:
                return getString(StringResources.difficulty_4);
            case 5:
                return getString(StringResources.difficulty_5);
            case 6:
                return getString(StringResources.difficulty_6);
            default:
                return "";
        }
    }

    @Override
    protected String getScreenName() {
        // Reads categoryToBuy, which only onStart assigns, so there is no category to name before
        // the first onStart.
        return String.format(Locale.US, "%s Buy Item", categoryToBuy.getDisplayName());
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.category_buy_layout;
    }

    @Override
    protected String getLogTag() {
        return "SpModelSpeakerVideoUiActivity";
    }

    @Override
    protected int getResultRequestCode() {
        return REQUEST_CODE;
    }

    protected String getPurchaseDescription() {
        return purchaseItem.description;
    }

    /**
     * Hook that returns the listener handling purchase results for a plan; a subclass can override
     * it to supply another PurchaseListener.
     */
    protected PurchaseListener createPurchaseHandler(PurchasePlan2 plan) {
        return new PurchaseHandler(this, plan, true);
    }

    @Override
    public void finish() {
        super.finish();
        // Set right after super.finish() so the closing transition plays zoom_out, the counterpart
        // of the zoom_in set in onCreate.
        overridePendingTransition(Anim.zoom_out, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        overridePendingTransition(Anim.zoom_in, 0);
        buyButton = findViewById(ViewIds.buy_button);
        categoryTitle = findViewById(ViewIds.category_title);
        categoryAdditionalInfo = findViewById(ViewIds.category_additional_info);
        categoryDescription = findViewById(ViewIds.category_description);
        difficultyScale = findViewById(ViewIds.category_difficulty_scale);
        difficultyGaugeArrow = findViewById(ViewIds.category_difficulty_gauge_arrow);
        bottomLine = findViewById(ViewIds.bottom_line);
        categoryImage = findViewById(ViewIds.category_image);
        final Account.AccountType accountType = TrainerApplication.getSpeechEngine().getAccountType();
        // Subscription accounts never get extended info and always have the teaser hidden; see the
        // branches in onStart.
        isSubscription = accountType.equals(Account.AccountType.SUBSCRIPTION);
        // Extended info needs both a non-subscription account and the intent flag, which defaults
        // to false when the extra is absent.
        showExtendedInfo = !isSubscription && getIntent().getBooleanExtra("com.velbetec.speechtrainer.sp.CATEGORY_EXTENDED_INFO",
                false);

        // A non-null billing map means store prices may exist; onStart still checks that this
        // plan's id is a key in it.
        hasPrices = TrainerApplication.getStorage().getBillingServices() != null;
    }

    @Override
    protected void onStart() {

        super.onStart();
        // -1 is the default for a missing extra and leads to finish() at the end. Everything below
        // runs again on each onStart, so coming back to the screen rebuilds it.
        final long categoryIdToBuy = getIntent().getLongExtra("com.velbetec.speechtrainer.sp.CATEGORY_ID_TO_BUY", -1);
        categoryIdText = String.valueOf(categoryIdToBuy);
        if (categoryIdToBuy != -1) {
            final UnitProvider unitProvider = UnitProvider.getInstance();
            categoryToBuy = unitProvider.getCategory(categoryIdToBuy);

            final CategoryUnitCounter categoryUnitCounter = new CategoryUnitCounter();
            // The chosen plan can cover several categories, and its category ids drive the unit
            // count and difficulty range computed below.
            purchaseItem = categoryUnitCounter.findSmallestPlan(categoryToBuy, getApplicationContext());

            final List<Category> categoriesToBuy = unitProvider.getCategoriesByIds(purchaseItem.categories);

            // Picasso shows the placeholder until the plan image has loaded into categoryImage.
            RequestCreator createor = Picasso.get().load(purchaseItem.imageUrl);
            createor.placeholder(DrawableResourceIds.shop_ic_openbook);
            createor.into(categoryImage);

            // -1 is opaque white as an ARGB int and is kept when the plan has no colour. Otherwise
            // the plan colour is hex without the leading #, and Color.parseColor throws
            // IllegalArgumentException on a malformed value.
            int categoryColor = -1;
            if (!TextUtils.isEmpty(purchaseItem.color)) {
                categoryColor = Color.parseColor("#" + purchaseItem.color);
            }

            // from starts at the top level 6 and to at the bottom level 1, so the loop ends with
            // the lowest start level and the highest end level. For example, categories spanning
            // 2–3 and 3–5 give from 2 and to 5, with units summed over both. With no categories,
            // from stays 6 and to stays 1, and the scale loop below adds nothing.
            int unitsCount = 0;
            int from = 6;
            int to = 1;
            for (final Category category : categoriesToBuy) {
                unitsCount += category.getUnits().size();
                if (category.getStartLevel() < from) {
                    from = category.getStartLevel();
                }
                if (category.getEndLevel() > to) {
                    to = category.getEndLevel();
                }
            }

            // Multiplying by 2 and dividing by 2 leaves from + to; for levels 2 and 5 the gauge
            // level is 7.
            final int difficultyRate = ((from + to) * 2) / 2;

            String difficultyLabel;

            final String toLabel = getDifficultyLabel(to);
            final String fromLabel = getDifficultyLabel(from);
            // Chooses a two-ended label only when the labels for both ends differ, and a single
            // label otherwise.
            if (!toLabel.equals(fromLabel)) {
                difficultyLabel = String.format("", fromLabel, getString(StringResources.to), toLabel);
            } else {
                difficultyLabel = String.format("", getDifficultyLabel(from));
            }

            final String categoryTitleString = getString(StringResources.get) + ": " + purchaseItem.title;

            if (showExtendedInfo) {

                // Each count is the unit total times a fixed per-unit factor; 10 units give 160,
                // 300 and 200.
                final int unitsDialogsCount = unitsCount * 16;
                final int unitsSentencesCount = unitsCount * 30;
                final int unitsWordsCount = unitsCount * 20;

                final String addedInformation = String.format("",
                        getString(StringResources.category_buy_additional_dialogs, unitsDialogsCount),
                        getString(StringResources.category_buy_additional_sentences, unitsSentencesCount),
                        getString(StringResources.category_buy_additional_words, unitsWordsCount));
                categoryDescription.setText(difficultyLabel + addedInformation);
                // The extended text gets four lines and the plan description three.
                categoryDescription.setLines(4);
            } else {
                categoryDescription.setText(getPurchaseDescription());
                categoryDescription.setLines(3);
            }

            // For non-subscription accounts the info line shows the unit count, and the teaser
            // follows the show_category_buy_teaser boolean resource. Subscriptions always hide the
            // teaser.
            if (!isSubscription) {

                categoryAdditionalInfo.setText(getString(StringResources.category_buy_additional_levels, unitsCount));

                if (!getResources().getBoolean(BoolRes.show_category_buy_teaser)) {
                    findViewById(ViewIds.category_buy_teaser).setVisibility(View.GONE);
                }

            } else {

                findViewById(ViewIds.category_buy_teaser).setVisibility(View.GONE);
            }

            categoryTitle.setText(categoryTitleString);
            // With no plan colour, the title text and the bottom line are both white.
            categoryTitle.setTextColor(categoryColor);

            bottomLine.setBackgroundColor(categoryColor);

            // Drawable.setLevel hands difficultyRate to the arrow drawable, which picks its
            // appearance from that level.
            difficultyGaugeArrow.getDrawable().setLevel(difficultyRate);

            // Cleared first so that repeated onStart calls do not stack icons. One icon is added
            // per level from `from` to `to`, so 2..5 adds four icons with levels 2, 3, 4 and 5.
            difficultyScale.removeAllViews();
            for (int i = from; i <= to; i++) {

                final ImageView view = (ImageView) View.inflate(this, LayoutRes.catalog_category_difficulty_level, null);
                difficultyScale.addView(view);
                view.getDrawable().setLevel(i);
            }

            final BigDecimal purchasePrice = purchaseItem.price;

            String formattedPrice;

            // The store's formatted price string is used only when the billing map has an entry
            // for this plan's billerPlanId.
            if (hasPrices && TrainerApplication.getStorage().getBillingServices().containsKey(purchaseItem.billerPlanId)) {

                formattedPrice = ((SkuDetails) TrainerApplication.getStorage().getBillingServices().get(purchaseItem.billerPlanId)).getPrice();
            } else {
                // Fallback: prices above 100 are rounded to a whole number, so 149.99 becomes
                // "150". Other prices keep their double form, so 9.99 stays "9.99". A newline and
                // the currency follow.
                formattedPrice = (purchasePrice.doubleValue() > 100 ? String.valueOf(Math.round(purchasePrice.doubleValue()))
                        : String.valueOf(purchasePrice.doubleValue())) + "\n" + purchaseItem.priceCurrency;
            }

            buyButton.setText(formattedPrice);

            // longValue drops the fraction, so a price of 9.99 is logged as 9.
            TrainerApplication.getAnalyticsTracker().logPurchase(Event.PurchaseActionSelectContent, categoryIdText, purchasePrice.longValue());

            // The click listener receives the plan chosen during this onStart.
            final PurchasePlan2 finalPurchaseItem = purchaseItem;

            buyButton.setOnClickListener(new BuyClickListener(this, finalPurchaseItem));
        } else {
            finish();
        }
    }
}
