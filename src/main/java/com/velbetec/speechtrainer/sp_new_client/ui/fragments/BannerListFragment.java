/*
 * Shows the purchase plans offered for one category. The category travels in the fragment
 * arguments, while the refresh listener is kept only in a field. onCreateView inflates the layout,
 * reads the category back, binds the views and then fills them; populate relies on this order
 * because it writes into the bound views. The plan ids come from the category's banner offering
 * state and the plan objects from the purchase-plan map, and both are handed to a PlanListAdapter.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_base.entities.BannerListMetadata;
import com.velbetec.speechtrainer.sp_base.entities.OfferingState;
import com.velbetec.speechtrainer.sp_base.entities.Plan;
import com.velbetec.speechtrainer.sp_base.entities.state.CategoryState;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.refresh.Refreshable;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.PlanListAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class BannerListFragment extends Fragment {
	private CustomTextView categoryNameView;
	private ImageView categoryImageView;
	private CustomTextView bannerHeaderView;
	private Button closeButton;
	private ListView plansList;

	private PlanListAdapter plansAdapter;

	private BannerListMetadata bannerMetadata;

	private HashMap<Long, Plan> plans;
	Refreshable listener;
	/**
	 * Sent by the close listener as the numeric value of its analytics event.
	 */
	static final Long defaultId = 1l;

	Category category;

	public BannerListFragment(Category category, Refreshable refresher) {

		Bundle args = new Bundle();
		// Stored as a Serializable in the arguments so it survives the system recreating the
		// fragment, unlike listener.
		args.putSerializable("activity_category", category);
		listener = refresher;
		setArguments(args);

	}

	/**
	 * Used when the system recreates the fragment, which then has its arguments back but a null
	 * listener.
	 */
	public BannerListFragment() {
	}

	private void bindViews(View view) {

		closeButton = (Button) view.findViewById(ViewIds.offering_close_btn);
		categoryNameView = (CustomTextView) view
				.findViewById(ViewIds.offering_category_name);
		categoryImageView = (ImageView) view
				.findViewById(ViewIds.offering_category_image);
		plansList = (ListView) view.findViewById(ViewIds.plans_list);
		bannerHeaderView = (CustomTextView) view
				.findViewById(ViewIds.banner_header_text);

	}

	private void populate(Category category) {

		bannerMetadata = TrainerApplication.getBannerMetadata();

		// Reads this.category rather than the parameter. onCreateView sets the field just before
		// calling here, so both are the same object.
		OfferingState state = (OfferingState) bannerMetadata
				.getBannerForCategoryId(this.category.getId())
				.getState(CategoryState.OFFERING_STATE);
		List<Long> plansIdList = state.getRelatedPlanIds();

		plans = TrainerApplication.getPurchasePlan().getPlansMap();

		plansAdapter = new PlanListAdapter(plansIdList, plans, getActivity(),
				this.category, null);
		plansList.setAdapter(plansAdapter);

		categoryNameView.setText(this.category.getDisplayName());
		// Picasso loads the small category image asynchronously into the view.
		Picasso.get().load(this.category.getImageUrlV4small()).into(categoryImageView);
		bannerHeaderView.setText(state.getTitle());

		closeButton.setOnClickListener(new CloseClickListener(this));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.banner_list_fragment, container,
				false);
		category = (Category) getArguments().getSerializable(
				"activity_category");

		bindViews(view);
		populate(category);
		return view;
	}
}
