/*
 * Builds the dashboard screen: a pager that shows the selected unit of each category and starts
 * auto-scrolling one second after setup, a table of category buttons that ends in a shop button, a
 * profile picture and a sliding side menu. onCreate runs findViews, setupSlidingMenu and
 * buildCategoryTable in that order, because each later step reads the views, category lists and
 * button list that an earlier step set up. Unit selections are stored in default shared
 * preferences under each category id, and every resume reads them again into the pager adapter.
 * The stats tracker reaches this activity only between onResume and onPause. When a sync reports
 * changed status data, the activity hands a DashboardInvalidateRunnable to the UI thread.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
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
import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.entities.Shop;
import com.velbetec.speechtrainer.sp_new_client.DimensionResources;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.SpTrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.facebook.FacebookLoginManager;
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
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import flow.engine.ads.FlowEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpDashboardMaterialUiActivityBU extends SpUiActivityBase implements SyncTask.SyncListener {
	private static final String logTag = "SpDashboardMaterialUiActivityBU";

	private static final Long one = new Long(1);
    // Random request code returned by getResultRequestCode().
    public static final int requestCode = TrainerApplication.getRandom().nextInt(20000000) + 1;       
    
    /**
     * setupPager passes this to the pager to scale how long its scroll animation lasts.
     */
    private final double scrollDurationFactor = 4;
    
	// Views.
	private FrameLayout profileButton;
	private ImageView profilePic;
    private ProfilePictureView facebookUserImage;  
    protected ImageView menuButton;
    TableLayout categoriesTable;
    CustomTextView categoryName; 
    ImageView categoryMiniImage;
    
    protected TextView titleView;
    CustomAutoViewPager imagesViewPager;
    CirclePageIndicator pageIndicator ;
    private SlidingMenu slidingMenu;
	private int backPressCount;
	/**
	 * setupSlidingMenu reads this from a dimension resource, and it is applied as equal padding on
	 * all four sides of the profile image so that the white background shows around the picture as
	 * a border.
	 */
	private int profileBorderSize;
	/**
	 * getLong returns this sentinel when no unit id is stored for a category, so a stored id of -9
	 * would be read as nothing stored.
	 */
	private final long defaultLongValue = -9;    
	/**
	 * This is set once in setupSlidingMenu from whether the profile picture file existed at that
	 * moment, while refreshProfileImage checks the file again on its own.
	 */
	private boolean hasLocalPicture;
	private boolean useFacebookImage;
	private boolean showDefaultProfile;

	protected List<Category> categories;
    List<String> categoryNames;
    List<String> categoryImageUrls;
    /**
     * Holds the category buttons in table order, and the shop button is not added to it.
     */
    List<View> unitButtons;
    /**
     * Holds one unit for each non-pronunciation category, so its indexes need not match those of
     * categories.
     */
    private List<Unit> selectedUnits;

	int pageIndex = 0;
	
	// Handlers.
    UnitPagerAdapter pagerAdapter;
    /**
     * The handler is bound to the main looper, so autoScrollTask runs on the UI thread.
     */
    final Handler uiHandler = new Handler(Looper.getMainLooper());
    final Runnable autoScrollTask = new DashboardAutoScrollTask(this);
    protected View.OnClickListener menuClickListener = new DashboardRetryClickListener(this);
    View.OnClickListener profileClickListener = new DashboardActionClickListener(this);
    
	private Shop shop;
    
    private int profilePictureSizeDp;  
    private boolean showPicture;    
    private boolean pictureFileExists;    
    private File pictureFile;
    
    
    private String userProfileKey = "user_profile";
    private String shopStageKey = "shop_stage";    
    
	
    /**
     * Creates the side menu and fills it with actions, according
     * to the user state and application settings.
     */
    private View createSideMenu() {
        // The view is inflated with no parent and is attached later, when setupSlidingMenu passes
        // it to setMenu.
        ViewGroup menu = (ViewGroup)
            getLayoutInflater().inflate(LayoutRes.side_menu, null);

        ListView listView = (ListView) menu.findViewById(ViewIds.side_menu_list);
        listView.setAdapter(createMenuAdapter());
        // Item clicks are handled by a DashboardItemClickListener2 that holds this activity.
        listView.setOnItemClickListener(new DashboardItemClickListener2(this));
        return menu;
    }    
    
    
	@Override
	protected String getScreenName() {
		return "Dashboard";
	}
	
	@Override
	protected int getLayoutResId() {
		return LayoutRes.dashboard_material_layout;
	}
	
	@Override
	protected String getLogTag(){
		return logTag;
	}
	
	@Override
	protected int getResultRequestCode() {
		// Every instance shares this static code, which is drawn once when the class loads, and
		// nextInt(20000000) + 1 gives a value from 1 to 20000000.
		return requestCode;
	}
	
	/**
	 * Sends the user to the home screen and closes the dashboard.
	 */
	public void exitToHomeScreen() {
		// Starts the home intent in a new task and then finishes this activity, so the dashboard
		// is closed and not only sent to the background.
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
	    finish();
	}
	
	/**
     * Creates the _adapter_ to use for menu items.
     * 
     * Override this method to change the adapter, but still use the abstract superclass.
     */
    protected AbstractMenuAdapter createMenuAdapter() {
        return new SideMenuListAdapter(this);
    }
	
    private void buildCategoryTable() {
    	
    	// An odd count puts the last category beside a small shop button, and an even count gives
    	// the shop button a row of its own. For 5 categories the rows are (0,1), (2,3), (4, shop),
    	// and for 4 categories they are (0,1), (2,3), (shop).
    	boolean areEvenCategories = (categories.size() % 2 == 0);
    	// findViews has already set shop, so it is fetched here again only when that left it null.
    	if (shop == null) {
    		shop = ((SpTrainerApplication)getApplication()).getShop();
    	}
    	TableRow tr1 = null;
    	if(!areEvenCategories){
    		// The loop steps by two so that each row holds categories i and i+1, and the bound
    		// size-1 stops before the odd last category, which is handled after the loop.
    		for (int i  =0; i < categories.size()-1; i+=2) {
    			tr1 = new TableRow(getApplicationContext());
    			TableLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
    			params.setMargins(0, 0, 0, 10);
    			tr1.setLayoutParams(params);  
    			Category category1 = categories.get(i);
    			// Only category 0 gets the selected background, and the left button of each row is
    			// given the right margin.
    			FrameLayout category1View = createCategoryButton(category1, null, i==0?DrawableResourceIds.dashboard_unit_selected_btn:DrawableResourceIds.dashboard_unit_btn,true);
    			tr1.addView(category1View);
    			unitButtons.add(category1View);
    			Category  category2 = categories.get(i+1);
    			FrameLayout category2View = createCategoryButton(category2, null,DrawableResourceIds.dashboard_unit_btn,false);
    			tr1.addView(category2View );
    			unitButtons.add(category2View);
    			categoriesTable.addView(tr1);
    			categoriesTable.invalidate();
    		}
			tr1 = new TableRow(getApplicationContext());
			TableLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
			params.setMargins(0, 0, 0, 10);
			tr1.setLayoutParams(params);  
			Category category = categories.get(categories.size()-1);
			// With exactly one category the loop does not run, so that single category gets the
			// unselected background.
			FrameLayout unitView = createCategoryButton(category, null, DrawableResourceIds.dashboard_unit_btn,true);
			unitButtons.add(unitView);

			// No category is passed here, so createCategoryButton loads the shop icon URL and
			// wires up DashboardCheckClickListener.
			FrameLayout shopButton = createCategoryButton(null, shop.getIconUrl(), DrawableResourceIds.dashboard_shop_small_btn,false);
			tr1.addView(unitView);
			tr1.addView(shopButton );
    	} else {
    		for (int i  =0; i < categories.size()-1; i+=2) {
    			tr1 = new TableRow(getApplicationContext());
    			TableLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
    			params.setMargins(0, 0, 0, 10);
    			tr1.setLayoutParams(params);  
    			Category category1 = categories.get(i);
    			FrameLayout category1View = createCategoryButton(category1, null, i==0?DrawableResourceIds.dashboard_unit_selected_btn:DrawableResourceIds.dashboard_unit_btn,true);
    			tr1.addView(category1View);
    			unitButtons.add(category1View);
    			Category  category2 = categories.get(i+1);
    			FrameLayout category2View = createCategoryButton(category2, null,DrawableResourceIds.dashboard_unit_btn,false);
    			tr1.addView(category2View );
    			unitButtons.add(category2View);
    			categoriesTable.addView(tr1);
    			categoriesTable.invalidate();
    		}
			tr1 = new TableRow(getApplicationContext());
			// In the even case the shop button fills its row alone with the large shop background,
			// and this row gets no margin layout params.
			FrameLayout shopButton = createCategoryButton(null, shop.getIconUrl(), DrawableResourceIds.dashboard_shop_btn,false);
			tr1.addView(shopButton );
    	}
		// Adds the final row that either branch built.
		categoriesTable.addView(tr1);
		categoriesTable.invalidate();
		
		// The header shows the name and small image of the first category, taken from the lists
		// that loadCategories filled, and it stays unchanged when those lists are empty.
		String currentName = null;
    	if(categoryNames != null && categoryNames.size()>0) currentName = categoryNames.get(0);

    	String currentUrl = null;
    	if(categoryImageUrls != null && categoryImageUrls.size()>0) currentUrl = categoryImageUrls.get(0);


    	if(currentName != null){
    		categoryName.setText(currentName);
    	}
    	
    	// A URL whose trimmed length is one character or less is skipped.
    	if(currentUrl != null  && currentUrl.trim().length()>1){
    		Picasso.get().load(currentUrl).into(categoryMiniImage);
    	}
    }

    /**
     * A width of 0 with weight 1 makes the two buttons in a row share its width equally, and
     * margin adds a 10 px right margin. With a category, the button loads the category's V4 image
     * over the open-book placeholder and opens the category on click. With only a shop URL, it
     * loads that URL and wires up the shop check listener. With neither, the button keeps the
     * open-book icon and has no click listener.
     */
    private FrameLayout createCategoryButton(Category category, String shopUrl, int resId, boolean margin) {
		FrameLayout unitView = new FrameLayout(this);
        ImageView unitIcon = new ImageView(this);
        unitView.setBackgroundResource(resId);
        unitView.invalidate();
        TableRow.LayoutParams params = new TableRow.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,1);
        if(margin)
        	params.setMargins(0, 0, 10, 0);
        unitView.setLayoutParams(params);  
        unitView.addView(unitIcon);
        
        
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT);
        iconParams.gravity = Gravity.CENTER;
        unitIcon.setLayoutParams(iconParams);
        unitIcon.setImageResource(DrawableResourceIds.shop_ic_openbook);
        unitIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
    	    	
		if(category != null){
    		String nextUrl = category.getImageUrlV4();
    		// A blank URL keeps the open-book icon that was set above.
    		if(nextUrl != null && nextUrl.trim().length()>0) {
	    		final RequestCreator load = Picasso.get().load(nextUrl);
	    		load.placeholder(DrawableResourceIds.shop_ic_openbook);
	    		load.into(unitIcon);
    		}
			unitView.setOnClickListener(new DashboardCategoryClickListener(this, category));
    	} else {
    		if(shopUrl != null){
	    		final RequestCreator load = Picasso.get().load(shopUrl);
	    		load.placeholder(DrawableResourceIds.dashboard_place_holder_icon);
	    		load.into(unitIcon);
	    		unitView.setOnClickListener(new DashboardCheckClickListener(this));
    		}
    	}		
		return unitView;
    }
    
    /**
     * refreshProfileImage passes in a bitmap that is already circular, and the border padding is
     * added around it.
     */
    private void setProfileBitmap(Bitmap bm) {
 	    profilePic.setImageBitmap(bm);
        profilePic.setBackgroundDrawable(getResources().getDrawable(DrawableResourceIds.white_bg));
 	    profilePic.setPadding(profileBorderSize,
 	    		profileBorderSize, profileBorderSize, profileBorderSize);
 	    profilePic.invalidate();
 	}
    
    /**
     * Builds one unit for each category that is not a pronunciation category, so the list can be shorter
     * than the category list and indexes need not line up. The unit is the last selection stored
     * under the category id, or the category's first unit if nothing is stored.
     */
    private void loadSelectedUnits() {
    	
    	selectedUnits = new ArrayList<Unit>();
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    	for (Category category : categories) {
    		if(!category.isPronunciationCategory()){
		    	// The key is the category id as a string.
		    	long lastSelectedUnitId = preferences.getLong(category.getId().toString(), defaultLongValue);
				if (lastSelectedUnitId == defaultLongValue){
					// This requires every non-pronunciation category to have at least one unit.
					selectedUnits.add(category.getUnits().get(0));
				} else {
					// A stored id is resolved to its unit through UnitProvider.
					selectedUnits.add(UnitProvider.getInstance().getUnit(lastSelectedUnitId));
				}
    		}
		} 	
    }    
    
    final void openUserProfile() {
    	FlowEngine.getInstance().initiateFlow("userProfile").start(this);
    }
    
	final void openShop() {
    	// The billing provider is chosen from the stored billing service id, and a dummy provider
    	// shows its buy message instead of starting the shop flow.
    	final BillingServiceProvider provider = BillingServiceProvider.get(
    	TrainerApplication.getStorage().getBillingServiceId(getApplicationContext()));
    	if (provider.isDummy()) provider.showBuyMessage(this);
    	else {
	    	FlowEngine.getInstance().initiateFlow("shop").start(this);
    	}
    		}
	
    /**
     * Appends to categoryNames and categoryImageUrls, which setupSlidingMenu creates just before
     * calling this method, so a second call on the same lists would append duplicates.
     */
    protected void loadCategories() {
    	categories = UnitProvider.getInstance().getCategories();
    	for (Category category : categories) {
			categoryNames.add(category.getDisplayName());
			categoryImageUrls.add(category.getImageUrlV4small());
		}
	}    
    protected void setupSlidingMenu() {
        // Resets the counter that onBackPressed uses.
        backPressCount = 0;

        // Create menu.
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        slidingMenu.setShadowWidth(0);
        int minimalBorderSize = getResources().getDrawable(DrawableResourceIds.dashboard_ic_menu).getIntrinsicWidth();
        slidingMenu.setBehindOffset(minimalBorderSize);
        slidingMenu.setFadeEnabled(false);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(createSideMenu());
        // An empty view fills the right-hand menu slot that LEFT_RIGHT mode provides.
        slidingMenu.setSecondaryMenu(new View(this));
        this.profileBorderSize = (int) getResources().getDimension(
                DimensionResources.user_profile_border_size);
        hasLocalPicture = new File(TrainerApplication.getSettings().getProfilePicturePath()).exists();
        // Figure where we should take the profile picture from.
        useFacebookImage = !FacebookLoginManager.getCurrentUser().isAnonymous();
        // A Facebook user who is not anonymous takes priority, then a local file, so
        // showDefaultProfile is true only when neither is available.
        showDefaultProfile = !useFacebookImage && ! hasLocalPicture; 
        // These lists and unitButtons must exist before loadCategories and buildCategoryTable
        // append to them.
        categoryNames = new ArrayList<String>();
        categoryImageUrls = new ArrayList<String>();

        unitButtons = new ArrayList<View>();
        loadCategories();
        // setupPager depends on the categories from loadCategories, because loadSelectedUnits
        // iterates over them.
        setupPager();
        // Html.fromHtml renders the markup inside the string resource.
        titleView.setText(Html.fromHtml(getString(StringResources.velbetec_bold)));	
        // The first auto-scroll is posted on the main-thread handler to run 1000 ms after setup.
        uiHandler.postDelayed(autoScrollTask, 1000);
    }
    
    
    protected void setupPager(){
    	loadSelectedUnits();
    	imagesViewPager.setScrollDurationFactor(scrollDurationFactor);
    	pagerAdapter = new UnitPagerAdapter(this, categories, selectedUnits);
    	imagesViewPager.setAdapter(pagerAdapter);
        // The indicator is bound to the pager, and page changes are delivered through the
        // indicator to a DashboardBuPageChangeListener.
        pageIndicator.setViewPager(imagesViewPager);
        
        DashboardBuPageChangeListener listener = new DashboardBuPageChangeListener(this);
        pageIndicator.setOnPageChangeListener(listener);
    }

    /**
     * This must run before setupSlidingMenu and buildCategoryTable, which use these views, and the
     * casts assume that the layout from getLayoutResId holds these ids with these view types.
     */
    protected void findViews(){
    	profileButton = (FrameLayout) findViewById(ViewIds.profile_btn);
    	profilePic = (ImageView) findViewById(ViewIds.profile_pic);
    	facebookUserImage = (ProfilePictureView) findViewById(ViewIds.facebook_user_image);
    	menuButton =  (ImageView) findViewById(ViewIds.left_side_menu_button);
    	categoriesTable  = (TableLayout) findViewById(ViewIds.categories_table);    	
        titleView = (TextView) findViewById(ViewIds.my_english);
        imagesViewPager  = (CustomAutoViewPager) findViewById(ViewIds.images_view_pager);
        pageIndicator = (CirclePageIndicator) findViewById(ViewIds.indicator);
        categoryName = (CustomTextView) findViewById(ViewIds.category_name);
        categoryMiniImage = (ImageView) findViewById(ViewIds.category_mini_image);           
        shop = ((SpTrainerApplication)getApplication()).getShop();
    }
    
    protected void toggleSlidingMenu(){
    	slidingMenu.d();    	
    }
    
    protected void setClickListeners(){
        menuButton.setOnClickListener(menuClickListener);
        profileButton.setOnClickListener(profileClickListener);
    }
    
    protected void openCategory(Category category){
		DashboardCategoryExtrasListener listener = new DashboardCategoryExtrasListener(this, category);
		// The flow is chosen by the type of the category's first unit, SoundsV3 for pronunciation
		// and SpeakV3 otherwise. Both flows start with request code 0 and report back to
		// DashboardCategoryExtrasListener.
		boolean isPronunciation = category.getUnits().get(0).isPronunciationType();
		if(isPronunciation){
			FlowEngine.getInstance().initiateFlow("SoundsV3").startForResult(this,0, listener);
		} else {    				
			FlowEngine.getInstance().initiateFlow("SpeakV3").startForResult(this,0, listener);
		}
    }
	

	@Override
	public void onSyncFinished(boolean isStatusDataUpdated) {
		// runOnUiThread moves the runnable onto the main thread, so this callback may arrive on a
		// sync thread, and nothing happens when no status data changed.
		if (isStatusDataUpdated){
			runOnUiThread(new DashboardInvalidateRunnable(this));
		}		
	}
	
    @Override
    public void onBackPressed() {
        
        // When the menu's a() check holds, the press goes to e() and is not counted.
        if (slidingMenu.a()) {
            slidingMenu.e();
        } 
        else {
            // Require users to press back twice to prevent accidental exit.
            backPressCount++;

            // On the second counted press, garbage collection and finalization are requested
            // before the activity leaves for the home screen.
            if (backPressCount == 2) {
            	System.gc();
            	Runtime.getRuntime().runFinalization();
            	Runtime.getRuntime().gc();            	
                exitToHomeScreen();
            }
            else {
                Toast.makeText(this, "Tap again to exit Velbetec",Toast.LENGTH_LONG).show();
            }
        }
    }
    


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		FlowEngine.getInstance().bindClickListeners(this);
		// findViews must come first, and buildCategoryTable must follow setupSlidingMenu, which
		// creates the categories and unitButtons it uses.
		findViews();
		setupSlidingMenu();
		buildCategoryTable();
		setClickListeners();
	}

    @Override
	protected void onResume() {
		super.onResume();
        // The profile image is refreshed on every resume, not only at creation.
        refreshProfileImage();
        // Selections stored while another screen was open are read again and pushed into the
        // adapter that setupPager created during onCreate.
        loadSelectedUnits();
		// A listener is added on every resume and removed again in onPause.
		TrainerApplication.getStatsTracker().addListener(this);
   	 	pagerAdapter.setUnits(selectedUnits);
   	 	pagerAdapter.notifyDataSetChanged();
   	 	categoriesTable.invalidate();
	}

	@Override
	protected void onPause() {
		// The listener is removed before super.onPause, which pairs with the addition in onResume.
		TrainerApplication.getStatsTracker().removeListener(this);
		super.onPause();
	}


	/**
	 * Shows either the Facebook profile picture for the current user id or the local picture file,
	 * hiding the other view, and applies the same white border padding in both cases.
	 */
	private void refreshProfileImage() {
        if(useFacebookImage){
            profilePic.setVisibility(View.GONE);
            this.facebookUserImage.setVisibility(View.VISIBLE);
            this.facebookUserImage.setProfileId(FacebookLoginManager.getCurrentUser().getId());
            this.facebookUserImage.setBackgroundDrawable(getResources().getDrawable(DrawableResourceIds.white_bg));
            this.facebookUserImage.setPadding(profileBorderSize,profileBorderSize, profileBorderSize, profileBorderSize);
            this.facebookUserImage.invalidate();
        }
        else if(showDefaultProfile || hasLocalPicture){
            this.facebookUserImage.setVisibility(View.GONE);
            profilePic.setVisibility(View.VISIBLE);
            pictureFile = new File(TrainerApplication.getSettings().getProfilePicturePath());            
            pictureFileExists = pictureFile.exists();
            // Dividing the pixel dimension by density gives dp, so 96 px at density 2.0 gives 48.
            profilePictureSizeDp = (int) (getResources()
                            .getDimension(DimensionResources.user_profile_picture_size) / getResources()
                                    .getDisplayMetrics().density);
            // When the file is missing or the size is 0, nothing is set on profilePic.
            showPicture = pictureFileExists && profilePictureSizeDp > 0 && !useFacebookImage;
            if (showPicture) {            	
            	Bitmap bm = BitmapFactory.decodeFile(pictureFile.toString());
            	// If the file fails to decode, the image is left unchanged.
            	if(bm!=null){
            		this.setProfileBitmap(BitmapUtils.makeCircular(bm));
            	} 
            }
        }
	}


}
