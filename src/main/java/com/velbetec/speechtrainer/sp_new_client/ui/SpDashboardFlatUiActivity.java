/*
 * Runs the app's main dashboard screen. It shows lesson categories of two unit types in a list,
 * the user's profile picture and display name, a shop button, and a left sliding side menu.
 * onCreate builds the sliding menu and finds views once. onStart runs the permission check. Each
 * onResume rebuilds the side menu, shop button, categories and profile state and registers a flow
 * navigation listener, which onPause removes again. A successful sync reported through
 * SyncListener triggers a refresh on the UI thread.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.tracking.event.Event;
import app.logging.Logger;
import app.dialog.MessageDialog;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.DimensionResources;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.PermissionHelper;
import com.velbetec.speechtrainer.sp_new_client.RequiredPermissions;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.facebook.FacebookLoginManager;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.BaseCategoryAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.DashboardCategoryAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.SideMenuListAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.BitmapUtils;
import com.velbetec.speechtrainer.sync.SyncTask;
import com.velbetec.speechtrainer.unit.UnitProvider;
import com.velbetec.speechtrainer.unit.builders.Category;

import flow.engine.ads.FlowEngine;

import java.io.File;
import java.util.List;

/**
 * Registered as a stats-tracker listener in onCreate and removed in onDestroy, so sync callbacks
 * reach it only while the activity exists.
 */
public class SpDashboardFlatUiActivity extends SpUiActivityBase implements SyncTask.SyncListener {

    protected ImageView userImage, facebookUserImage, profileSideImage, leftMenuButton;
    protected TextView userNameView, myEnglishView;

    /**
     * Holds the picture size converted to dp and truncated to int; the code only checks it for
     * being above zero before decoding the local picture.
     */
    protected int userProfilePictureSize;
    private int userProfileBorderSize;

    protected ListView categoryList;
    private File userImageFile;
    protected Button shopButton;

    SlidingMenu slidingMenu;
    BaseAdapter categoryAdapter;
    /**
     * Set by initUserSpecificState on every resume and read by updateProfileViews afterwards;
     * hasUserImage records whether the picture file existed at the last check.
     */
    private boolean isFacebookUser, hasUserImage, hideProfileIcon;
    private DashboardNavigationListener navigationListener;

    protected List<Category> categories;

    /**
     * Drawn once per process from the shared random source; nextInt(20000000) + 1 gives a value
     * from 1 to 20000000, so it is never zero.
     */
    final public static int randomRequestCode = TrainerApplication.getRandom().nextInt(20000000) + 1;

    @Override
    protected String getScreenName() {
        return "Dashboard";
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.dashboard_flat_layout;
    }

    @Override
    protected String getLogTag() {
        return "SP_ST_SpDashboardFlatUiActivity";
    }

    @Override
    protected int getResultRequestCode() {
        return randomRequestCode;
    }

    /**
     * Subclasses can override this to supply another adapter; it runs after loadCategories, so
     * categories is already filled.
     */
    protected BaseCategoryAdapter createCategoryAdapter() {
        return new DashboardCategoryAdapter(this, categories);
    }

    /**
     * Called on every resume, so each resume gets a fresh side-menu adapter.
     */
    protected SideMenuListAdapter createSideMenuAdapter() {
        return new SideMenuListAdapter(this);
    }

    private View createSideMenu() {
        ViewGroup sideMenuLayout = (ViewGroup) getLayoutInflater().inflate(LayoutRes.side_menu, null);

        ListView sideMenuList = (ListView) sideMenuLayout.findViewById(ViewIds.side_menu_list);
        sideMenuList.setAdapter(createSideMenuAdapter());
        sideMenuList.setOnItemClickListener(new FlatDashboardItemClickListener(this));

        return sideMenuLayout;
    }

    private void initLeftMenuButton() {
        leftMenuButton = (ImageView) findViewById(ViewIds.left_side_menu_button);
        leftMenuButton.setOnClickListener(new DashboardMenuClickListener(this));
    }

    protected void setupShopButton() {
        initShopButton();
    }

    /**
     * Runs on every resume, so the click listener is set again each time. INVISIBLE, unlike GONE,
     * keeps the button's space in the layout when purchases are unavailable.
     */
    private void initShopButton() {
        shopButton = (Button) findViewById(ViewIds.shop_btn);
        if (TrainerApplication.getStorage().isInAppPurchasesAvailable()) {
            shopButton.setOnClickListener(new DashboardActionClickListener2(this));
        } else {
            shopButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * SpeakV3 categories come first and Pronounciation categories are appended after them, so the
     * list shows them in that order. Both type keys are passed exactly as written.
     */
    protected void loadCategories() {
        UnitProvider unitProvider = UnitProvider.getInstance();

        // SpeakV3
        categories = unitProvider.getCategoriesForType("SpeakV3");

        // Pronunciation
        categories.addAll(unitProvider.getCategoriesForType("Pronounciation"));
    }

    /**
     * The white background and equal padding on all four sides leave a border of
     * userProfileBorderSize around the circular bitmap. updateProfileViews sets that size before
     * this is called.
     */
    private void setUserImage(Bitmap roundedImage) {
        userImage.setImageBitmap(roundedImage);
        userImage.setBackgroundDrawable(getResources().getDrawable(DrawableResourceIds.white_bg));
        userImage.setPadding(userProfileBorderSize, userProfileBorderSize, userProfileBorderSize,
                userProfileBorderSize);
        userImage.invalidate();
    }

    protected void initViews() {
        Logger.debug("SP_ST_SpDashboardFlatUiActivity", "initViews");

        initLeftMenuButton();

        userImage = (ImageView) findViewById(ViewIds.dashboard_user_image);

        categoryList = (ListView) findViewById(ViewIds.category_list);

        // mail or facebook icon on left menu
        profileSideImage = (ImageView) findViewById(ViewIds.dashboard_profile_side_image);

        // user name
        userNameView = (TextView) findViewById(ViewIds.dashboard_user_name);

        myEnglishView = (TextView) findViewById(ViewIds.my_english);
        myEnglishView.setText(Html.fromHtml(getString(StringResources.velbetec_bold)));

        facebookUserImage = (ImageView) findViewById(ViewIds.dashboard_facebook_user_image);

        // getDimension returns pixels, so dividing by density gives dp. For example, 96 px at
        // density 2.0 gives 48.
        userProfilePictureSize = (int) (getResources().getDimension(DimensionResources.user_profile_picture_size) / getResources()
                .getDisplayMetrics().density);
    }

    /**
     * TOUCHMODE_NONE stops swipes from opening the menu above the content, so it opens through the
     * left menu button. The behind offset equals the menu icon's width, so that much of the
     * content stays visible while the menu is open. The left menu itself is set in onResume.
     */
    private void initSlidingMenu() {
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        slidingMenu.setShadowWidth(0);
        slidingMenu.setBehindOffset(getResources().getDrawable(DrawableResourceIds.dashboard_ic_menu)
                .getIntrinsicWidth());
        slidingMenu.setFadeEnabled(false);

        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

        // Fills the right-hand menu slot that LEFT_RIGHT mode uses with an empty view.
        slidingMenu.setSecondaryMenu(new View(this));
    }

    /**
     * Must run before updateProfileViews, which reads hideProfileIcon, isFacebookUser and
     * userImageFile. It reloads the categories and creates a new adapter on every resume.
     */
    private void initUserSpecificState() {
        Logger.debug("SP_ST_SpDashboardFlatUiActivity", "initUserSpecificObjects");

        loadCategories();

        categoryAdapter = createCategoryAdapter();
        categoryList.setAdapter(categoryAdapter);

        hideProfileIcon = TrainerApplication.getSpeechEngine().isUsernameDefault();

        isFacebookUser = !FacebookLoginManager.getCurrentUser().isAnonymous();

        userImageFile = new File(TrainerApplication.getSettings().getProfilePicturePath());
    }

    /**
     * A dummy billing provider only shows its buy message. Otherwise, and also when no provider is
     * found, the purchase click is logged and the "shop" flow is started.
     */
    final void openShop() {
        final BillingServiceProvider provider = BillingServiceProvider.get(TrainerApplication.getStorage()
                .getBillingServiceId(getApplicationContext()));
        if (provider != null && provider.isDummy()) {
            provider.showBuyMessage(this);
        } else {
            TrainerApplication.getAnalyticsTracker().logPurchase(Event.PurchaseActionClickSmallShop, null, null);
            FlowEngine.getInstance().initiateFlow("shop").start(this);
        }
    }

    /**
     * Paired with onPause, which removes the listener and clears the field, so only one navigation
     * listener is added per resume.
     */
    private void registerAnalyticsEvents() {
        Logger.debug("SP_ST_SpDashboardFlatUiActivity", "registerAnalyticsEvents");
        navigationListener = new DashboardNavigationListener(this);
        FlowEngine.getInstance().addListener(navigationListener);
        Logger.debug("SP_ST_SpDashboardFlatUiActivity", "registerAnalyticsEvents completed");
    }

    private void logDashboardLoaded() {
        // Tracking app load done
        TrainerApplication.getAnalyticsTracker().logMisc(Event.DashboardLoaded, "1", null);
    }

    /**
     * Facebook users get the remote profile picture and have their Facebook name stored as the
     * alias before updateUserName reads it. Other users get the local picture, and the mail icon
     * unless the username is still the default.
     */
    private void updateProfileViews() {

        userProfileBorderSize = (int) getResources().getDimension(DimensionResources.user_profile_border_size);

        if (isFacebookUser) {
            facebookUserImage.setVisibility(View.VISIBLE);
            userImage.setVisibility(View.GONE);
            profileSideImage.setImageResource(DrawableResourceIds.my_profile_facebook_ic);
            profileSideImage.setVisibility(View.VISIBLE);
            FacebookLoginManager.loadProfilePicture(facebookUserImage);
            facebookUserImage.setBackgroundDrawable(getResources().getDrawable(DrawableResourceIds.white_bg));
            facebookUserImage.setPadding(userProfileBorderSize, userProfileBorderSize, userProfileBorderSize,
                    userProfileBorderSize);
            facebookUserImage.invalidate();

            TrainerApplication.getSettings().setUserAlias(FacebookLoginManager.getCurrentUser().getName());
        } else {
            facebookUserImage.setVisibility(View.GONE);
            userImage.setVisibility(View.VISIBLE);
            if (hideProfileIcon) {
                profileSideImage.setVisibility(View.GONE);
            } else {
                profileSideImage.setImageResource(DrawableResourceIds.my_profile_mail_ic);
                profileSideImage.setVisibility(View.VISIBLE);
            }

            hasUserImage = userImageFile.exists();
            if (hasUserImage && userProfilePictureSize > 0) {
                // decodeFile returns null for a file it cannot decode; in that case the previous
                // image stays in place.
                final Bitmap bm = BitmapFactory.decodeFile(userImageFile.toString());
                if (bm != null) {
                    setUserImage(BitmapUtils.makeCircular(bm));
                }
            }
        }

        updateUserName();
    }

    /**
     * Resolves the name in this order: stored alias, then the speech engine username, then the
     * literal "user". The result is written back as the alias, so later resumes start from the
     * already formatted name.
     */
    private void updateUserName() {

        String configDeviceId = TrainerApplication.getDeviceInfo().getDeviceId();
        String userName = TrainerApplication.getSettings().getUserAlias();

        // if userName not found in the settings
        if (TextUtils.isEmpty(userName)) {

            userName = TrainerApplication.getSpeechEngine().getUsername();

            if (TextUtils.isEmpty(userName)) {
                Logger.error("SP_ST_SpDashboardFlatUiActivity",
                        "setUserName(): userName is EMPTY, setting to <user>, expect problems :-(");
                userName = "user";
            }
        }

        if (!isFacebookUser) {

            final int dogIndex = userName.indexOf("@");

            if (dogIndex > 0) {
                userName = userName.substring(0, 1).toUpperCase() + userName.substring(1, dogIndex);
            }

            // This comparison runs after trimming. A name that equals the device id is shown as
            // the localized guest label.
            if (configDeviceId.equals(userName)) {
                userName = getResources().getString(StringResources.guest_user);
                Logger.debug("SP_ST_SpDashboardFlatUiActivity",
                        "User with id %s is not registered as guest (locally in his device)",
                        configDeviceId);
            }
        }

        Logger.debug("SP_ST_SpDashboardFlatUiActivity", "resolved userName: <" + userName + ">");

        userNameView.setText(userName);

        userNameView.invalidate();

        TrainerApplication.getSettings().setUserAlias(userName);
    }

    /**
     * Order matters here. Flow click listeners are bound first, then the subclass hook runs, then
     * the sliding menu must wrap the content before views are looked up. onResume depends on the
     * views found here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlowEngine.getInstance().bindClickListeners(this);
        onPreInit();
        initSlidingMenu();
        initViews();
        TrainerApplication.getStatsTracker().addListener(this);
        logDashboardLoaded();
    }

    /**
     * The dialog cannot be dismissed, so the user must choose either closing the app or granting
     * access, which goes through the refresh listener.
     */
    final void showPermissionDialog() {
        permissionDialogShown = true;
        permissionDialog = MessageDialog.getInstance(this);
        permissionDialog.setDismissible(false);
        permissionDialog.setTitleText(getString(StringResources.mandatory_permissions));
        permissionDialog.setMessageText(getString(StringResources.mandatory_permissions_justification));
        permissionDialog.setFirstButtonText(getString(StringResources.close_app));
        permissionDialog.setFirstButton(new DashboardCloseClickListener(this));
        permissionDialog.setSecondButtonText(getString(StringResources.grant_access));
        permissionDialog.setSecondButton(new DashboardRefreshClickListener(this));
        permissionDialog.show();
    }

    /**
     * A failed sync is ignored. runOnUiThread makes the refresh run on the UI thread whichever
     * thread reports the result.
     */
    @Override
    public void onSyncFinished(boolean syncStatus) {
        if (syncStatus) {
            runOnUiThread(new DashboardRefreshRunnable3(this));
        }
    }

    /**
     * Empty hook for subclasses. It runs after super.onCreate and before the sliding menu and
     * views are built.
     */
    protected void onPreInit() {
    }

    @Override
    protected void onDestroy() {
        TrainerApplication.getStatsTracker().removeListener(this);
        super.onDestroy();
    }

    /**
     * When slidingMenu.a() returns true, slidingMenu.e() is called and the screen stays. Otherwise
     * the default back handling runs, garbage collection and finalization are requested, and the
     * activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (slidingMenu.a()) {
            slidingMenu.e();
        } else {
            super.onBackPressed();
            System.gc();
            Runtime.getRuntime().runFinalization();
            Runtime.getRuntime().gc();
            finish();
        }
    }

    /**
     * Undoes the per-resume listener registration and clears the adapter's level cache; onResume
     * recreates both the listener and the adapter.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (navigationListener != null) {
            FlowEngine.getInstance().removeListener(navigationListener);
            navigationListener = null;
        }
        if (categoryAdapter instanceof DashboardCategoryAdapter && categoryAdapter != null) {
            ((DashboardCategoryAdapter) categoryAdapter).clearLevelCache();
        }
    }

    /**
     * Created anew in each onStart; onRequestPermissionsResult relies on it being set.
     */
    PermissionHelper permissionHelper;
    MessageDialog permissionDialog;
    String userProfileKey = "user_profile";
    String shopStageKey = "shop_stage";

    /**
     * Set to true by showPermissionDialog; nothing in this class sets it back to false.
     */
    boolean permissionDialogShown = false;

    /**
     * The sliding menu from onCreate gets a fresh side menu here. The user state must load before
     * the profile views are updated. invalidateViews redraws the rows of the newly set category
     * adapter.
     */
    @Override
    protected void onResume() {
        Logger.debug("SP_ST_SpDashboardFlatUiActivity", "onResume");
        super.onResume();
        slidingMenu.setMenu(createSideMenu());
        setupShopButton();
        initUserSpecificState();
        registerAnalyticsEvents();
        categoryList.invalidateViews();
        updateProfileViews();

        final List<Category> categories = this.categories;
        if (null != categories) {
            categories.size();
        }
    }

    /**
     * Its public signature with a View parameter fits an XML onClick handler. Unlike openShop, a
     * real provider opens SpShopUiActivity directly instead of starting a flow.
     */
    public void onShopClicked(View v) {
        final BillingServiceProvider provider = BillingServiceProvider.get(TrainerApplication.getStorage()
                .getBillingServiceId(getApplicationContext()));
        if (provider.isDummy()) {
            provider.showBuyMessage(this);
        } else {
            startActivity(new Intent(this, SpShopUiActivity.class));
        }
    }

    /**
     * The helper is rebuilt and permissions are checked again on every start, including on return
     * from the background.
     */
    @Override
    protected void onStart() {
        super.onStart();
        permissionHelper = new PermissionHelper(this);
        checkPermissions();
    }

    /**
     * The same permission set is passed both to the request and to the callback, which checks the
     * outcome.
     */
    final void checkPermissions() {
        final RequiredPermissions.DefaultPermissions permissions = new RequiredPermissions.DefaultPermissions();
        permissionHelper.requestPermissions(new RequiredPermissions[]{permissions}, this,
                new PermissionCheckCallable(this, permissions));
    }

    /**
     * Passes the grant results to the helper that made the request, so its callback can act on
     * them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
