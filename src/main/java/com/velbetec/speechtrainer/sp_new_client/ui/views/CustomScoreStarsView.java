/*
 * A three-star score display inflated from a layout. setScore swaps in yellow drawables for the
 * first one, two or three stars, then plays an expand animation chained from the left star to the
 * center to the right. Each star's animation is given a listener that receives the next star's
 * animation, and the right star's listener receives only this view. The stars are looked up in
 * onFinishInflate, which runs when this view is inflated from XML. Saved state wraps only the
 * superclass state, and children are frozen and thawed with this view as a unit.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velbetec.speechtrainer.sp_new_client.Anim;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;

public class CustomScoreStarsView extends LinearLayout {

	/**
	 * The bundle key under which the superclass state is wrapped.
	 */
	private static String STARS_VIEW_KEY = "STARS_VIEW";
	
	private Context context;
	
	private ImageView leftStar;
	ImageView centerStar;
	ImageView rightStar;
	
	public CustomScoreStarsView(Context context) {
		super(context);
		init(context);
	}

	public CustomScoreStarsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomScoreStarsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void findStars() {
		leftStar = (ImageView) findViewById(ViewIds.left_star);
		centerStar = (ImageView)findViewById(ViewIds.center_star);
		rightStar = (ImageView)findViewById(ViewIds.right_star);
	}

	private void init(Context context) {
		this.context = context;
		
		LayoutInflater inflater = (LayoutInflater)context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates the star layout as children of this view.
		inflater.inflate(LayoutRes.score_stars_view, this);
	}
	
	private void animateStars() {
		// Three separate instances of the same animation resource, one per star, because each
		// carries its own listener.
		Animation expand_left_star = AnimationUtils.loadAnimation(
				getContext(), 
				Anim.expand_in);
		Animation expand_center_star = AnimationUtils.loadAnimation(
				getContext(), 
				Anim.expand_in);
		Animation expand_right_star = AnimationUtils.loadAnimation(
				getContext(), 
				Anim.expand_in);
		
		// set animations chain
		expand_left_star.setAnimationListener(
				new StarsAnimationChainListener(
						this,
						expand_center_star));
		
		expand_center_star.setAnimationListener(
				new StarsVisibilityChainListener(
						this,
						expand_right_star));
	
		expand_right_star.setAnimationListener(new StarsRevealListener(this));
		
		// starts the animation chain from the left star
		leftStar.setVisibility(VISIBLE);
		leftStar.startAnimation(expand_left_star);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findStars();
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle){	
			Bundle bundle = (Bundle)state;
			// The superclass state is unwrapped from the bundle, and any other state type goes to
			// super unchanged.
			Parcelable parent = bundle.getParcelable(STARS_VIEW_KEY);
			state = parent;
		} 
		super.onRestoreInstanceState(state);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle state = new Bundle();

		state.putParcelable(STARS_VIEW_KEY, super.onSaveInstanceState());
		return state;
	}
	
	@Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		// Only this view's own state is restored, and the star children are not restored by id.
		super.dispatchThawSelfOnly(container);
	}

	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchFreezeSelfOnly(container);
	}
	
	/**
	 * Scores 1 to 3 color that many stars in left, center, right order, with the center star using
	 * the big drawable. Any other value changes no image but still runs the animation. Images are
	 * never reset, so a lower score after a higher one keeps the earlier yellow stars.
	 */
	public void setScore(int score) {
		switch (score) {
		case 1:
			leftStar.setImageResource(DrawableResourceIds.score_stars_small_yellow);
			break;
		case 2: 
			leftStar.setImageResource(DrawableResourceIds.score_stars_small_yellow);
			centerStar.setImageResource(DrawableResourceIds.score_stars_big_yellow);
			break;
		case 3:
			leftStar.setImageResource(DrawableResourceIds.score_stars_small_yellow);
			centerStar.setImageResource(DrawableResourceIds.score_stars_big_yellow);
			rightStar.setImageResource(DrawableResourceIds.score_stars_small_yellow);
			break;
		}
		
		animateStars();
	}
}
