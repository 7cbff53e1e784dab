/*
 * Builds the dashboard each time the activity resumes. It finds the views again and sets up a
 * two-sided sliding menu. It loads the sorted categories from UnitProvider and fills a pager with
 * one remembered unit per category. It then lays the categories out two per row in a table that
 * ends with a shop button. onResume fixes the call order: bindViews finds the views that later
 * steps write into, and initUi fills categories and loginType, which populateDashboard and
 * updateProfileImage read.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.widget.ProfilePictureView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.entities.Shop;
import com.velbetec.speechtrainer.sp_new_client.DimensionResources;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.SpTrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.facebook.FacebookLoginManager;
import com.velbetec.speechtrainer.sp_new_client.login.AccountType;
import com.velbetec.speechtrainer.sp_new_client.login.LoginManager;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.AbstractMenuAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.SideMenuListAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.UnitPagerAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.BitmapUtils;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CirclePageIndicator;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomAutoViewPager;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.sync.SyncTask;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.UnitProvider;
import com.velbetec.speechtrainer.unit.builders.Category;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import flow.engine.ads.FlowEngine;

public class SpDashboardMaterialUiActivity extends SpUiActivityBase implements SyncTask.SyncListener {

    //Custom Views
    private FrameLayout profileButton;
    protected ImageView leftSideMenuButton;
    TableLayout categoriesTable;
    CustomTextView categoryName;
    private CustomTextView daysLeft;
    protected TextView myEnglishView;
    ImageView categoryMiniImage;
    private ImageView profilePic;
    private ProfilePictureView facebookUserImage;

    private CustomAutoViewPager imagesViewPager;
    CirclePageIndicator indicator;
    UnitPagerAdapter adapter;

    // Variables
    List<String> categoryNames;
    List<String> categoryImageUrls;
    List<View> unitViews;

    protected List<Category> categories;

    private int tapCount;
    private final static String TAG = SpDashboardMaterialUiActivity.class.getSimpleName();
    /**
     * Starting page for setupViewPager and the position populateDashboard reads the header name
     * and mini image from, so the header changes only when there are at least three categories.
     */
    int selectedCategoryIndex = 2;

    private LoginManager loginHelper;
    private AccountType loginType;

    private SlidingMenu slidingMenu;

    private int profilePictureSize;
    private File profilePictureFile;
    private boolean profilePictureExists;
    private boolean hasProfilePicture;
    private int profileBorderSize;

    private Shop shop = null;

    /**
     * Default for the preference lookup in loadSelectedUnits; a stored id equal to it is treated
     * the same as no stored choice.
     */
    private final long defaultLessonId = -9;

    private List<Unit> selectedUnits = null;

    /**
     * Set once when the class loads: nextInt(20000000) gives 0 to 19999999, so the code falls in 1
     * to 20000000 and can differ between process starts.
     */
    public static final int REQUEST_CODE = 1 + TrainerApplication
            .getRandom().nextInt(20000000);

    private static final Long ONE_LONG = new Long(1l);

    private String userProfileKey = "user_profile";
    private String shopStageKey = "shop_stage";


    /**
     * Listeners are built when the object is constructed and hold this activity, so
     * bindClickListeners can attach them on every resume.
     */
    protected View.OnClickListener menuClickListener = new DashboardHideMenuClickListener(
            this);

    View.OnClickListener profileClickListener = new DashboardUserProfileClickListener(this);

    /**
     * Create side menu
     */
    private View createSideMenu() {
        // Inflated without a parent, because initUi attaches it through slidingMenu.setMenu; a new
        // menu and adapter are built on every call.
        ViewGroup menu = (ViewGroup) getLayoutInflater().inflate(
                LayoutRes.side_menu, null);
        ListView listView = (ListView) menu.findViewById(ViewIds.side_menu_list);
        AbstractMenuAdapter adapter = createMenuAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new DashboardItemClickListener(
                this));

        return menu;
    }

    /**
     * Populate the main dashboard view
     */
    private void populateDashboard() {

        final int numberOfCategories = categories.size();

        // Parity picks the closing layout: with an odd count the last category shares its row with
        // a small shop button, and with an even count the shop button gets a row of its own.
        final boolean isEven = ((numberOfCategories % 2) == 0);

        // bindViews has already read the shop on this resume; this reads it again only if that
        // gave null.
        if (shop == null) {
            shop = ((SpTrainerApplication) getApplication()).getShop();
        }

        TableRow row = null;

        String name = null;
        String imageUrl = null;

        if (!isEven) {
            int i = 0;

            // With 5 categories the loop runs for i = 0 and i = 2, building rows (0,1) and (2,3),
            // and leaves i at 4 for the closing row. i is incremented inside the get call, so i ==
            // 1 marks the first button of the first row as selected.
            while (i < numberOfCategories - 1) {
                row = new TableRow(getApplicationContext());

                TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.MATCH_PARENT, 1.0f);
                // A 10 px bottom margin separates the rows, and weight 1 lets the rows share the
                // table's height.
                lp.setMargins(0, 0, 0, 10);

                row.setLayoutParams(lp);

                FrameLayout icon = createCategoryButton(categories.get(i++), null,
                        i == 1 ? DrawableResourceIds.dashboard_unit_selected_btn
                                : DrawableResourceIds.dashboard_unit_btn, true);
                row.addView(icon);
                unitViews.add(icon);

                FrameLayout icon2 = createCategoryButton(categories.get(i++), null,
                        DrawableResourceIds.dashboard_unit_btn, false);
                row.addView(icon2);
                unitViews.add(icon2);
                categoriesTable.addView(row);
                categoriesTable.invalidate();

            }

            // The leftover category keeps its right margin as the gap before the small shop
            // button. With a single category the loop never runs, so that category lands here
            // without the selected background.
            row = new TableRow(getApplicationContext());

            TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.MATCH_PARENT, 1.0f);
            lp.setMargins(0, 0, 0, 10);

            row.setLayoutParams(lp);

            FrameLayout icon = createCategoryButton(categories.get(i), null,
                    DrawableResourceIds.dashboard_unit_btn, true);
            unitViews.add(icon);

            FrameLayout icon1 = createCategoryButton(null, shop.getIconUrl(),
                    DrawableResourceIds.dashboard_shop_small_btn, false);
            row.addView(icon);
            row.addView(icon1);
        } else {

            // With 4 categories, i takes 0 and 2 and builds rows (0,1) and (2,3). With no
            // categories the loop is skipped and only the shop row is added. Only the first cell
            // of the first row (i == 0) gets the selected background.
            for (int i = 0; i < numberOfCategories - 1; i = i + 2) {
                row = new TableRow(getApplicationContext());

                TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.MATCH_PARENT, 1.0f);
                lp.setMargins(0, 0, 0, 10);

                row.setLayoutParams(lp);

                FrameLayout icon = createCategoryButton(categories.get(i),
                        null, (i == 0) ? DrawableResourceIds.dashboard_unit_selected_btn
                                : DrawableResourceIds.dashboard_unit_btn,
                        true);
                row.addView(icon);
                unitViews.add(icon);

                FrameLayout icon2 = createCategoryButton(
                        categories.get(i + 1), null,
                        DrawableResourceIds.dashboard_unit_btn, false);
                row.addView(icon2);
                unitViews.add(icon2);
                categoriesTable.addView(row);
                categoriesTable.invalidate();
            }

            // The shop button fills this last row by itself and uses the full-size shop
            // background.
            row = new TableRow(getApplicationContext());

            FrameLayout icon = createCategoryButton(null,
                    shop.getIconUrl(),
                    DrawableResourceIds.dashboard_shop_btn, false);
            row.addView(icon);
        }

        // The closing row from either branch is added after all the loop rows, so the shop button
        // always comes last.
        categoriesTable.addView(row);
        categoriesTable.invalidate();

        // The size checks stop an out-of-range get. With the index at 2, at least three entries
        // are needed. The image also needs a trimmed URL longer than one character.
        if (categoryNames != null && categoryNames.size() > selectedCategoryIndex) {
            name = categoryNames.get(selectedCategoryIndex);
        }
        if (categoryImageUrls != null && categoryImageUrls.size() > selectedCategoryIndex) {
            imageUrl = categoryImageUrls.get(selectedCategoryIndex);
        }

        if (name != null) {
            categoryName.setText(name);
        }
        if (imageUrl != null && imageUrl.trim().length() > 1) {
            com.squareup.picasso.Picasso.get().load(imageUrl).into(categoryMiniImage);
        }
    }

    private void loadSelectedUnits() {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(this);

        // Appends one unit per category in category order, so selectedUnits lines up by index with
        // categories for the pager adapter. The stored id is looked up under the string form of
        // the category id.
        for (Category category : categories) {
            final long id = pref.getLong(category.getId().toString(),
                    defaultLessonId);

            // With no stored choice it falls back to the category's first unit. This needs every
            // category to have at least one unit, since get(0) on an empty list throws.
            if (id == defaultLessonId) {
                final List<Unit> units = category.getUnits();
                final Unit firstUnit = units.get(0);
                selectedUnits.add(firstUnit);
            } else {
                selectedUnits.add(UnitProvider.getInstance().getUnit(id));
            }
        }

    }

    /**
     * Categories buttons
     */
    private FrameLayout createCategoryButton(Category category, String shopIconUrl, int iconBg,
                                             boolean addRightMargin) {

        FrameLayout button = new FrameLayout(this);

        ImageView icon = new ImageView(this);

        button.setBackgroundResource(iconBg);
        button.invalidate();

        // Zero width with weight 1 makes the two cells of a row split its width equally; the
        // optional 10 px right margin is the gap between them.
        TableRow.LayoutParams lp = new TableRow.LayoutParams(
                0,
                TableRow.LayoutParams.MATCH_PARENT, 1.0f);
        if (addRightMargin) {
            lp.setMargins(0, 0, 10, 0);
        }

        button.setLayoutParams(lp);
        button.addView(icon);

        // Category icons stretch across the whole button, while the shop icon (category null)
        // keeps its own width and is centred.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                (category == null) ? FrameLayout.LayoutParams.WRAP_CONTENT : FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;

        icon.setLayoutParams(layoutParams);
        // The placeholder stays until Picasso delivers the remote image; a category whose URL is
        // blank keeps it for good.
        icon.setImageResource(DrawableResourceIds.category_icon_placeholder);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        if (category != null) {
            String url = category.getImageUrlV4();

            if (url != null && url.trim().length() > 0) {
                com.squareup.picasso.RequestCreator pso = com.squareup.picasso.Picasso.get().load(url);
                // fit() sizes the decoded image to the ImageView's measured bounds, so the load
                // waits until layout has happened.
                pso.fit();
                pso.into(icon);
            }

            // Only category buttons get a CategoryClickListener. The shop button becomes clickable
            // only when a shop icon URL is given, so a null URL leaves a placeholder that does
            // nothing when tapped.
            button.setOnClickListener(new CategoryClickListener(this, category));
        } else {
            if (shopIconUrl != null) {
                com.squareup.picasso.RequestCreator pso = com.squareup.picasso.Picasso.get().load(shopIconUrl);

                pso.fit();
                pso.placeholder(DrawableResourceIds.dashboard_place_holder_icon);

                pso.into(icon);
                button.setOnClickListener(new DashboardShopClickListener(this));
            }
        }

        return button;
    }

    /**
     * The white background shows through the padding and draws a border profileBorderSize pixels
     * wide around the bitmap. initUi reads that size before onResume calls updateProfileImage.
     */
    private void setProfileBitmap(Bitmap b) {
        profilePic.setImageBitmap(b);
        profilePic.setBackgroundDrawable(getResources().getDrawable(
                DrawableResourceIds.white_bg));
        profilePic.setPadding(profileBorderSize, profileBorderSize,
                profileBorderSize, profileBorderSize);
        profilePic.invalidate();
    }

    final void openUserProfile(){
        FlowEngine.getInstance().initiateFlow("userProfile").start(this);
    }

    final void openShop(){
        // Both analytics events are recorded under the EntireShop label before the shop flow
        // starts.
        TrainerApplication.getAnalyticsTracker().trackProductView(1l, "EntireShop");
        TrainerApplication.getAnalyticsTracker().trackPurchaseItem("EntireShop", "detail");
        FlowEngine.getInstance().initiateFlow("shop").start(this);
    }

    /**
     * Update profile image according to the account type
     */
    private void updateProfileImage() {
        // Only Facebook, email and guest accounts change the views; any other account type leaves
        // both image views as they were. Facebook users get the SDK picture view, keyed by the
        // current user's id, with the same white border as the local picture.
        if (loginType.equals(AccountType.FACEBOOK)) {
            profilePic.setVisibility(View.GONE);
            facebookUserImage.setVisibility(View.VISIBLE);
            facebookUserImage.setProfileId(FacebookLoginManager.getCurrentUser().getId());
            facebookUserImage.setBackgroundDrawable(getResources().getDrawable(
                    DrawableResourceIds.white_bg));
            facebookUserImage.setPadding(profileBorderSize, profileBorderSize,
                    profileBorderSize, profileBorderSize);
            facebookUserImage.invalidate();
        } else if (loginType.equals(AccountType.EMAIL)
                || loginType.equals(AccountType.GUEST)) {
            facebookUserImage.setVisibility(View.GONE);
            profilePic.setVisibility(View.VISIBLE);
            profilePictureFile = new File(
                    TrainerApplication.getSettings().getProfilePicturePath());
            profilePictureExists = profilePictureFile.exists();
            // Dividing the pixel dimension by the display density gives its dp value; that value
            // is only checked to be above zero and is not used in decoding.
            profilePictureSize = (int) (getResources().getDimension(
                    DimensionResources.user_profile_picture_size) / getResources()
                    .getDisplayMetrics().density);
            hasProfilePicture = (profilePictureExists && profilePictureSize > 0);
            if (hasProfilePicture) {
                // Load the picture from file
                Bitmap b = BitmapFactory.decodeFile(profilePictureFile
                        .toString());
                // decodeFile returns null when the file cannot be decoded, and in that case the
                // previous image stays.
                if (b != null) {
                    setProfileBitmap(BitmapUtils.makeCircular(b));
                }
            }
        }
    }

    @Override
    protected String getScreenName() {
        return "Dashboard";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutResId() {
        return LayoutRes.dashboard_material_layout;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isSessionCheckEnabled() {
        return false;
    }

    @Override
    protected int getResultRequestCode() {
        return REQUEST_CODE;
    }

    /**
     * Create menu adapter
     */
    protected AbstractMenuAdapter createMenuAdapter() {
        return new SideMenuListAdapter(this);
    }

    /**
     * Load categories for the main view
     */
    protected void loadCategories() {

        // Replaces the category list. The name and URL lists must already exist (initUi creates
        // them just before), and both are appended in category order, so index i in each refers to
        // the same category.
        categories = UnitProvider.getInstance()
                .getSortedCategories();

        for (Category category : categories) {
            categoryNames.add(category.getDisplayName());
            categoryImageUrls.add(category.getImageUrlV4small());
        }
    }

    /**
     * UI initialization
     */
    protected void initUi() {
        // Reset on every resume, so the double-tap exit in onBackPressed starts counting from zero
        // again after the activity comes back.
        tapCount = 0;

        // Setup side menu
        if (slidingMenu == null) {
            // The sliding menu is created and attached to the activity only once; later calls only
            // replace its menu views.
            slidingMenu = new SlidingMenu(this);

            slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
            slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
            slidingMenu.setShadowWidth(0);
            // The behind offset equals the intrinsic width of the menu icon drawable.
            slidingMenu.setBehindOffset(getResources().getDrawable(DrawableResourceIds.dashboard_ic_menu).getIntrinsicWidth());
            slidingMenu.setFadeEnabled(false);
            slidingMenu.attachToActivity(this,
                    SlidingMenu.SLIDING_CONTENT);
        }

        View menu = createSideMenu();
        slidingMenu.setMenu(menu);

        View smView = new View(this);
        // An empty View is set as the right-hand menu, which LEFT_RIGHT mode also uses.
        slidingMenu.setSecondaryMenu(smView);

        // Profile pic
        loginHelper = new LoginManager(this, false);
        loginType = loginHelper.getAccountType();

        profileBorderSize = (int) (getResources()
                .getDimension(DimensionResources.user_profile_border_size));

        // New lists on every call keep a resume from adding duplicates of the previous pass's
        // entries.
        categoryNames = new ArrayList<String>();
        categoryImageUrls = new ArrayList<String>();
        unitViews = new ArrayList<View>();

        loadCategories();

        setupViewPager();

        myEnglishView.setText(Html.fromHtml(getString(StringResources.velbetec_bold)));

        // Display days left
        String daysLeftDesc = null;

        // An active connection shows only the free-lessons text. Otherwise the value returned by
        // getUserId is compared with the current time as an expiry timestamp in milliseconds.
        if(TrainerApplication.getStatsTracker().getConnection().isActive()){
            daysLeftDesc = "Free lessons only";
        }else{

            final long currentDt = System.currentTimeMillis();
            final long expiryDt = TrainerApplication.getStatsTracker().getConnection().getUserId();

            if (currentDt >= expiryDt) {
                daysLeftDesc = "License expired";
            } else {
                final long millies = expiryDt - currentDt;

                // The long division truncates before Math.round runs. For example, 2.5 days left
                // is 216000000 / 86400000 = 2, shown as "2 days left".
                long days = Math.round(millies / DateUtils.DAY_IN_MILLIS);

                daysLeftDesc = "Premium lessons: " + String.valueOf(days)
                        + " days left";
            }
        }

        daysLeft.setText(daysLeftDesc);

    }

    protected void setupViewPager() {
        // After the first call the same list object is cleared and refilled, so onResume's
        // setUnits hands the adapter that same list.
        if (selectedUnits == null) {
            selectedUnits = new ArrayList<Unit>();
        } else {
            selectedUnits.clear();
        }

        // Needs categories, so loadCategories must run before this in initUi.
        loadSelectedUnits();

        adapter = new UnitPagerAdapter(this, categories, selectedUnits);

        imagesViewPager.setAdapter(adapter);
        indicator.setViewPager(imagesViewPager);
        // Moves to the selectedCategoryIndex page with a smooth scroll. The indicator is already
        // bound to the pager at this point.
        imagesViewPager.setCurrentItem(selectedCategoryIndex, true);

        // Page changes are listened for through the indicator, which is bound to the pager.
        indicator.setOnPageChangeListener(new DashboardPageChangeListener(this));
    }

    protected void bindViews() {
        profileButton = (FrameLayout) findViewById(ViewIds.profile_btn);
        profilePic = (ImageView) findViewById(ViewIds.profile_pic);
        facebookUserImage = (ProfilePictureView) findViewById(ViewIds.facebook_user_image);
        leftSideMenuButton = (ImageView) findViewById(ViewIds.left_side_menu_button);
        categoriesTable = (TableLayout) findViewById(ViewIds.categories_table);
        myEnglishView = (TextView) findViewById(ViewIds.my_english);
        imagesViewPager = (CustomAutoViewPager) findViewById(ViewIds.images_view_pager);
        indicator = (CirclePageIndicator) findViewById(ViewIds.indicator);
        categoryName = (CustomTextView) findViewById(ViewIds.category_name);
        categoryMiniImage = (ImageView) findViewById(ViewIds.category_mini_image);

        // Removes the rows left by the previous resume before populateDashboard adds new ones;
        // without this, each resume would stack another full copy of the table.
        categoriesTable.removeAllViews();

        shop = ((SpTrainerApplication) getApplication()).getShop();

        daysLeft = (CustomTextView) findViewById(ViewIds.days_left);
    }

    /**
     * Opens or closes the side menu
     */
    protected void toggleSlidingMenu() {
        slidingMenu.d();
    }

    /**
     * Side menu button
     */
    protected void bindClickListeners() {
        leftSideMenuButton.setOnClickListener(menuClickListener);
        profileButton.setOnClickListener(profileClickListener);
    }

    protected void openCategory(Category category) {
        final Category cat = category;

        CategoryExtrasCallback callb = new CategoryExtrasCallback(this, cat);

        // The first unit's type picks the flow for the whole category, so an empty unit list
        // throws here. The flow is started with request code 0, and the callback holds the
        // category.
        if (category.getUnits().get(0).isPronunciationType()) {
            FlowEngine.getInstance().initiateFlow("SoundsV3").startForResult(this, 0, callb);
        } else {
            FlowEngine.getInstance().initiateFlow("SpeakV3").startForResult(this, 0, callb);
        }
    }

    @Override
    public void onSyncFinished(boolean syncStatus) {
        if (syncStatus) {
            // A refresh is posted only after a successful sync. Posting it through runOnUiThread
            // keeps the view updates on the UI thread whichever thread reports the result.
            SpDashboardMaterialUiActivity.this.runOnUiThread(new DashboardRefreshRunnable(this));
        }
    }

    @Override
    public void onBackPressed() {
        if (slidingMenu.a()) {
            slidingMenu.e();
        } else {
            // With the menu closed, the first back press only shows a toast and the second one
            // finishes the activity.
            tapCount++;

            if (tapCount == 2) {
                finish();
            } else {
                Toast.makeText(this,
                        "Tap again to exit Velbetec", Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlowEngine.getInstance().bindClickListeners(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Order matters: the views must be found before initUi fills them and loads categories and
        // the account type. The table can only be populated once categories exist, and the profile
        // image needs the account type that initUi reads.
        bindViews();
        initUi();
        populateDashboard();
        bindClickListeners();
        updateProfileImage();
        // Hands the adapter made in setupViewPager its units again and asks the pager to redraw.
        adapter.setUnits(selectedUnits);
        adapter.notifyDataSetChanged();
        categoriesTable.invalidate();
    }

}
