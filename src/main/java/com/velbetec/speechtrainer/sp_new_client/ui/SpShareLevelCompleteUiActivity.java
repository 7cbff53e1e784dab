/*
 * Shows the screen after a level is completed. onResume finds the unit after the current one in
 * its category, loads that unit's poster, and changes the next-level button to a next-week label
 * when a subscription's progress has not reached that unit. It also picks between the Facebook
 * profile picture and a locally stored photo, shows the user alias, and fills in the
 * completed-level text. onCreate checks once whether the local photo file exists, and onResume
 * reads that result. The navigation listener exists only between onResume and onPause, while the
 * extras listener is handed to the base class before its onCreate.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session3.Account;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.facebook.FacebookLoginManager;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.UnitProvider;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import app.tracking.event.Event;
import app.util.DeviceUtils;
import flow.engine.ads.FlowEngine;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class SpShareLevelCompleteUiActivity extends SpUiActivityBase {

    /**
     * Created with this activity instance and passed to setFlowListener at the start of onCreate.
     */
    private FlowEngine.StageListener nextLevelExtrasListener = new ShareLevelCompleteExtrasListener(this);
    private final String source = "catalog";
    /**
     * Taken once from the base class's request-code counter when the class loads, and returned as
     * this screen's result request code.
     */
    public static final int screenId = SpUiActivityBase.nextRequestCode();
    private boolean hasProfilePhoto;
    private File profilePhotoFile;
    private String completedLevelText;
    /**
     * Set in onResume to the unit after the current one, and set back to null when a subscription
     * has not yet reached it; keeps its previous value when the current unit is the category's
     * last.
     */
    Unit nextUnit;
    private ImageView nextUnitPoster;
    private ShareLevelCompleteNavigationListener navigationListener;

    @Override
    protected String getLogTag() {
        return "SpShareLevelCompleteUiActivity";
    }

    @Override
    protected int getResultRequestCode() {
        return screenId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFlowListener(nextLevelExtrasListener);
        super.onCreate(savedInstanceState);
        // Runs after the base setup and before onResume, which reads hasProfilePhoto and
        // profilePhotoFile.
        initProfilePhoto();
    }

    @Override
    protected String getScreenName() {
        Category category = getCategory();
        String categoryName = category.getDisplayName();
        // The level is 1-based: a unit at position 2 in its category gives "<category name> 3
        // Level Share".
        int level = getCategory().indexOfUnit(getUnit().owner) + 1;
        return String.format(Locale.US, "%s %d Level Share", categoryName, level);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.share_level_complete;
    }

    @Override
    protected void onResume() {
        super.onResume();

        Unit currentLevel = getUnit().owner;
        UnitProvider up = UnitProvider.getInstance();
        List<Unit> units = up.getUnitsForCategory(getCategory());
        // index serves twice, as the position of the next unit and as the 1-based number of the
        // completed level shown below; a current unit at position 2 gives index 3.
        int index = units.indexOf(currentLevel) + 1;
        // When the current unit is the last one, index equals the size, so no poster is loaded and
        // the button is not changed.
        if (index < units.size()) {
            nextUnit = units.get(index);

            nextUnitPoster = (ImageView) findViewById(ViewIds.next_unit_poster);
            // Without a thumbnail URL no load is started and the poster keeps its layout image.
            if (!TextUtils.isEmpty(nextUnit.thumbnailUrl)) {
                RequestCreator unitThumbnailRequestCreator = Picasso.get().load(nextUnit.thumbnailUrl);
                unitThumbnailRequestCreator.placeholder(DrawableResourceIds.unit_missing_image);
                unitThumbnailRequestCreator.into(nextUnitPoster);
            }
            if (TrainerApplication.getSpeechEngine().getAccountType().equals(Account.AccountType.SUBSCRIPTION)) {
                // The progress value for this category is compared with the next unit's position:
                // with a value of 3 and index 3, the unit counts as not yet available, the button
                // reads next_week, and nextUnit is cleared.
                long purchaseIndex = (Long) TrainerApplication.getSpeechEngine().getProgressMap().get(getCategory().getId());
                if (index >= purchaseIndex) {
                    Button levelBtn = (Button) findViewById(ViewIds.next_level);
                    levelBtn.setText(getString(StringResources.next_week));
                    nextUnit = null;
                }
            }
        }

        ProfilePictureView profilePic = (ProfilePictureView) findViewById(ViewIds.share_level_fb_profile_pic);
        ImageView userProfilePic = (ImageView) findViewById(ViewIds.share_level_user_profile_pic);
        // A logged-in Facebook user gets the ProfilePictureView loaded by user id; an anonymous
        // user gets the local ImageView, which is filled only if the photo file existed in
        // onCreate.
        if (!FacebookLoginManager.getCurrentUser().isAnonymous()) {
            profilePic.setVisibility(View.VISIBLE);
            userProfilePic.setVisibility(View.GONE);

            profilePic.setProfileId(FacebookLoginManager.getCurrentUser().getId());
        } else {
            profilePic.setVisibility(View.GONE);
            userProfilePic.setVisibility(View.VISIBLE);

            if (hasProfilePhoto) {
                RequestCreator profilePhotoRequest = Picasso.get().load(profilePhotoFile);
                profilePhotoRequest.placeholder(DrawableResourceIds.default_profile_pic);
                profilePhotoRequest.into(userProfilePic);
            }
        }

        TextView userNameTv = (TextView) findViewById(ViewIds.user_name);
        String str = TrainerApplication.getSettings().getUserAlias();
        // An email alias is cut to the part before '@', so name@host shows as name.
        if (DeviceUtils.isValidEmail(str)) {
            str = str.split("@")[0];
        }

        userNameTv.setText(str);

        TextView levelTxt = (TextView) findViewById(ViewIds.completed_level);
        completedLevelText = getString(StringResources.level_complete_share_format,
            index, getCategory().getDisplayName());

        levelTxt.setText(completedLevelText);
        // A navigation listener is added on every onResume and removed again in onPause.
        navigationListener = new ShareLevelCompleteNavigationListener(this);
        FlowEngine.getInstance().addListener(navigationListener);

    }

    @Override
    protected void onPause() {
        // Removing and clearing the listener here pairs each onResume registration with one
        // removal, so repeated pause and resume cycles do not stack listeners on FlowEngine.
        if (navigationListener != null) {
            FlowEngine.getInstance().removeListener(navigationListener);
            navigationListener = null;
        }
        super.onPause();
    }

    /**
     * Reads the stored picture path and records whether that file exists; this check runs only
     * here, so onResume does not see a file created later.
     */
    private void initProfilePhoto(){
        profilePhotoFile =  new File(TrainerApplication.getSettings().getProfilePicturePath());
        hasProfilePhoto = profilePhotoFile.exists();

    }

    public void onShareClicked(View view){
        TrainerApplication.getAnalyticsTracker().logQuiz(Event.QuizShareLevelSuccess, "1", null);

        String siteUrl = getString(StringResources.site_url);
        Unit u = (getUnit().owner);
    }


}
