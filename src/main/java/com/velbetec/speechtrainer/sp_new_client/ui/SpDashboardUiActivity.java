/*
 * Shows the categories in a list, one per row for subscription accounts and two per row otherwise,
 * behind a sliding side menu that the menu button opens. The activity stays registered with the
 * stats tracker and with a FlowEngine event listener from onCreate to onDestroy. It also adds a
 * new FlowEngine tracking listener on each resume and removes it on pause. When a sync reports
 * changed status data, it posts a DashboardRefreshRunnable2 to the UI thread.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session3.Account;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.AbstractMenuAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.BaseCategoryAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.CategoryListAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.DoubleCategoryAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.SideMenuListAdapter;
import com.velbetec.speechtrainer.sync.SyncTask;
import com.velbetec.speechtrainer.unit.UnitProvider;
import com.velbetec.speechtrainer.unit.builders.Category;
import app.tracking.event.Event;
import flow.engine.ads.FlowEngine;

import java.util.ArrayList;
import java.util.List;

public class SpDashboardUiActivity extends SpUiActivityBase implements SyncTask.SyncListener {
    // Random request code returned by getResultRequestCode().
    public static final int requestCode = TrainerApplication.getRandom().nextInt(20000000) + 1;
	
    
	private BaseAdapter categoryAdapter;

	protected ListView categoryList;

	private SlidingMenu slidingMenu;

	private DashboardTrackingListener trackingListener;
	private DashboardEventListener eventListener;
	

	String userProfileKey = "user_profile";
	String shopStageKey = "shop_stage";
	/**
	 * This is evaluated when the activity object is constructed, before onCreate, and is never
	 * updated afterwards, and it decides which adapter createCategoryAdapter returns.
	 */
	boolean isSubscription = TrainerApplication.getSpeechEngine().getAccountType().equals(Account.AccountType.SUBSCRIPTION);

    /**
     * Creates the side menu and fills it with actions, according
     * to the user state and application settings.
     */
    private View createSideMenu() {
        ViewGroup menu = (ViewGroup)
            getLayoutInflater().inflate(LayoutRes.side_menu, null);

        ListView listView = (ListView) menu.findViewById(ViewIds.side_menu_list);
        listView.setAdapter(createMenuAdapter());
        // Item clicks are handled by a DashboardItemClickListener3 that holds this activity.
        listView.setOnItemClickListener(new DashboardItemClickListener3(this));
        return menu;
    }
	
    
	@Override
	protected String getScreenName() {
		return "Dashboard";
	}
	
	@Override
	protected int getLayoutResId() {
		return LayoutRes.dashboard_layout;
	}
	
	@Override
	protected String getLogTag(){
		return "SP_ST_Dashboard";
	}
	
	@Override
	protected int getResultRequestCode() {
		// Every instance shares this static code, which ranges from 1 to 20000000.
		return requestCode;
	}

    /**
     * Creates the _adapter_ to use for category items.
     * 
     * Override this method to change the adapter, but still use the abstract superclass.
     */
    protected BaseCategoryAdapter createCategoryAdapter() {
    	// Add all categories.
    	final List<Category> categories = UnitProvider.getInstance().getSortedCategories();
    	if (isSubscription) {
    		return new CategoryListAdapter(this, categories);
    	}
    	// Categories are paired in order, so 5 categories give (0,1), (2,3), (4,null) and an empty
    	// list gives no pairs.
    	final List<Pair<Category, Category>> pairs = new ArrayList<Pair<Category,Category>>();
    	for (int i = 0 ; i < categories.size() ; i++) {
    		// i advances twice on each pass, once here and once in the loop header.
    		final Category category1 = categories.get(i++);
    		// The second slot is null when the count is odd.
    		final Category category2 = i < categories.size() ? categories.get(i) : null;
    		pairs.add(new Pair<Category, Category>(category1, category2));
    	}
    	return new DoubleCategoryAdapter(this, pairs);
    }
    
    /**
     * Creates the _adapter_ to use for menu items.
     * 
     * Override this method to change the adapter, but still use the abstract superclass.
     */
    protected AbstractMenuAdapter createMenuAdapter() {
        return new SideMenuListAdapter(this);
    }
    
    protected void toggleSlidingMenu(){
    	slidingMenu.d();    	
    }
    
    

	@Override
	public void onSyncFinished(boolean isStatusDataUpdated) {
		if (isStatusDataUpdated){
			runOnUiThread(new DashboardRefreshRunnable2(this));
		}		
	}
	
	@Override
	public void onBackPressed() {
		// When a() holds, the press goes to the menu through e(), and otherwise the default back
		// handling runs.
		if (slidingMenu.a()) {
			slidingMenu.e();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		FlowEngine.getInstance().bindClickListeners(this);

		categoryList = (ListView) findViewById(ViewIds.category_list);
		// The category list is filled once here, and later refreshes only invalidate its views.
		categoryAdapter = createCategoryAdapter();
		categoryList.setAdapter(categoryAdapter);
		
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		slidingMenu.setShadowWidth(0);
		int minimalBorderSize = getResources().getDrawable(DrawableResourceIds.dashboard_ic_menu).getIntrinsicWidth();
		slidingMenu.setBehindOffset(minimalBorderSize);
		slidingMenu.setFadeEnabled(false);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(createSideMenu());
		slidingMenu.setSecondaryMenu(new View(this));
		
		ImageView dashboardMenuButton  = (ImageView) findViewById(ViewIds.left_side_menu_button);
	    dashboardMenuButton.setOnClickListener(new DashboardClickListener(this));		
		
		// The activity stays registered until onDestroy removes it.
		TrainerApplication.getStatsTracker().addListener(this);
		// Records a DashboardLoaded event with the value "1" on each creation.
		TrainerApplication.getAnalyticsTracker().logMisc(Event.DashboardLoaded, "1", null);
		eventListener = new DashboardEventListener(this);
		FlowEngine.getInstance().addListener(eventListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A tracking listener is added on every resume and removed again in onPause.
		trackingListener = new DashboardTrackingListener(this);
		FlowEngine.getInstance().addListener(trackingListener);
		
   	 	// Redraws the visible rows so that data changed while the screen was paused appears.
   	 	categoryList.invalidateViews();
   	 	
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The null check skips removal when no tracking listener has been recorded.
		if (trackingListener != null) {
			FlowEngine.getInstance().removeListener(trackingListener);
			trackingListener = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes both registrations that onCreate made.
		TrainerApplication.getStatsTracker().removeListener(this);
		FlowEngine.getInstance().removeListener(eventListener);
		super.onDestroy();
	}

	public void onShopClicked(View view) {
    	final BillingServiceProvider provider = BillingServiceProvider.get(
    	TrainerApplication.getStorage().getBillingServiceId(getApplicationContext()));
    	// The billing provider comes from the stored billing service id, and a dummy provider
    	// shows its buy message instead of starting the shop flow.
    	if (provider.isDummy()) provider.showBuyMessage(this);
    	else {
	    	FlowEngine.getInstance().initiateFlow("shop").start(this);
    	}
	}	

	
}
