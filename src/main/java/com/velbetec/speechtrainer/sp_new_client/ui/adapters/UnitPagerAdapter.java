/*
 * Feeds a view pager with one page per unit; each page shows the unit's thumbnail and opens that
 * unit when tapped. Units and categories are parallel lists, so page i pairs unit i with category
 * i. Each page is a newly inflated view added to the container and removed in destroyItem.
 * isViewFromObject relies on the page object being that same view. Taps go through
 * CategoryClickListener2 back to openUnit.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import flow.engine.ads.FlowEngine;

import java.util.List;

/**
 * Adapter for unit images
 */
public class UnitPagerAdapter extends PagerAdapter {
	
	private List<Unit> units;
	private List<Category> categories;
	private Activity activity;
	private LayoutInflater inflater;
	
	public UnitPagerAdapter(Activity activity,List<Category> categories,List<Unit> units){
		this.activity = activity;
		this.categories = categories;
		this.units = units;
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The page count follows the units list only, so categories can be shorter, which
		// instantiateItem handles by clamping.
		return units.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated view itself, so an identity comparison is enough.
		// The cast expects the page root to be a LinearLayout.
		return view == ((LinearLayout) object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Clamp the position to the shorter list when the lists differ in size
		if (units.size() != categories.size()){
			// With 5 units and 3 categories, position 4 becomes 2, so every page past the shorter
			// list reuses its last entry.
			if(position >= units.size() || position >= categories.size()){
				if (units.size() < categories.size()){
					position = units.size() - 1;
				}else if (categories.size() < units.size()){
					position = categories.size() - 1;
				}
			}
		}
		Unit unit=units.get(position);
		Category category = categories.get(position);
		View itemView = inflater.inflate(LayoutRes.pager_image_item, container, false);		
		ImageView imageView = (ImageView) itemView.findViewById(ViewIds.imageView);

		// The placeholder shows until Picasso has loaded the thumbnail.
		RequestCreator request = Picasso.get().load(unit.thumbnailUrl);
		request.placeholder(DrawableResourceIds.dashboard_unit_pic_placeholder);
		request.into(imageView);
		
        // The listener captures this page's category and unit, so a tap opens exactly the pair
        // shown.
        itemView.setOnClickListener(new CategoryClickListener2(this, category, unit));

        container.addView(itemView);
        return itemView;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
        // The same LinearLayout cast as in isViewFromObject applies to the removed page.
        container.removeView((LinearLayout) object);
        
	}
	
	/**
	 * Only swaps the list; no change notification is sent from here.
	 */
	public void setUnits(List<Unit> units){
		this.units = units;
	}

    void openUnit(Category category, Unit unit) {
        // A unit of an ordinary category opens through a stage created by the flow engine. One of
        // a pronunciation category starts the "SoundsV3" flow instead. Both pass the same three extras and use request code
        // 1.
        if(!category.isPronunciationCategory()){
            FlowEngine.StageInfo info = FlowEngine.getInstance().createStageInfo();
            info.putLongExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", unit.id);
            info.putLong("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", category.getId());
            info.putStringExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_TYPE", unit.type);
            info.startForResult(activity, 1);
        }else{
            FlowEngine.FlowRequest request = FlowEngine.getInstance().initiateFlow("SoundsV3");
            request.putLongExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", unit.id);
            request.putLong("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", category.getId());
            request.putStringExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_TYPE", unit.type);
            request.startForResult(activity, 1);
        }
    }
}
