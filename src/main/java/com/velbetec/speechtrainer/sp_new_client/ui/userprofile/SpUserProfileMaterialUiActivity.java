/*
 * Shows the signed-in user's profile and practice statistics, and lets them change the profile
 * picture. onCreate reads the account type, binds the views, then setupViews picks which controls
 * to show for Facebook, email or guest accounts, and showStatistics fills in the sentence, quiz
 * and coverage figures. Tapping the picture leads to launchImagePicker, then onActivityResult,
 * which hands a picked image URI to cropPicture or uses a camera thumbnail directly. Either way
 * the bitmap reaches setProfileBitmap. onResume refreshes the translation flag each time the
 * screen returns to the foreground.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.logging.Logger;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.metrics.TextMetrics;
import com.velbetec.speechtrainer.session3.Account;
import com.velbetec.speechtrainer.sp_new_client.DimensionResources;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.facebook.FacebookLoginManager;
import com.velbetec.speechtrainer.sp_new_client.login.AccountType;
import com.velbetec.speechtrainer.sp_new_client.login.LoginManager;
import com.velbetec.speechtrainer.sp_new_client.ui.SpUiActivityBase;
import com.velbetec.speechtrainer.sp_new_client.storage2.VelbeTecUtils;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.BitmapUtils;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomButton;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomEditText;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.util.NetworkHelper;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.UnitProvider;
import com.velbetec.speechtrainer.unit.builders.Category;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpUserProfileMaterialUiActivity extends SpUiActivityBase {

    private static final String logTag = "SpUserProfileMaterialUiActivity";

    /**
     * Also returned by getResultRequestCode, so the base class identifies this screen by the same
     * value.
     */
    public static final int screenId = nextRequestCode();
    
    private ImageView translationLocaleFlag;

    private CustomTextView userNameText;
    private CustomTextView quizesNumericScore;
    private CustomTextView quizesTitleScore;
    private CustomTextView totalNumericCoverage;
    private CustomTextView numberOfSentencesSpoken;
    private TextView sentencesStarsScore;
    private CustomButton editDetailsButton;
    private CustomButton userLoginButton;

    RelativeLayout detailsBlock;
    RelativeLayout editDetailsBlock;

    CustomEditText emailField;
    CustomEditText passwordField;

    private CustomButton saveButton;
    private CustomButton cancelButton;

    private ImageView userProfileSideImage;
    private ImageView userProfilePicture;
    private ImageView facebookUserImage;

    /**
     * Pixel padding put around the profile image; the white background shows through it as a
     * border.
     */
    private int borderSize;
    private boolean hasPicture;
    /**
     * Set once in setupViews from the settings path, so a file written later is not seen until the
     * activity is recreated.
     */
    private boolean pictureFileExists;
    private File pictureFile;
    /**
     * The picture dimension converted from pixels to density-independent units; only its sign
     * matters, as part of the hasPicture test.
     */
    private int pictureSize;
    private AccountType loginType;
    /**
     * Kept in a field so a zero sentence count leaves the last computed level (initially 0) rather
     * than recomputing it.
     */
    private int starsLevel;
    private int quizScorePercent;
    private int totalCoveragePercent;
    /**
     * Written by computeCoverage and read by showStatistics for the quiz title, so coverage must
     * be computed before that title is set.
     */
    private double quizCount;
    /**
     * Parenthesised, comma-separated unit ids, passed as-is to the two count queries in
     * computeCoverage.
     */
    private String unitIdList;

    /**
     * Request codes that onActivityResult uses to tell the chooser result from the crop result.
     */
    final private int pickImageRequest = 100;
    final private int cropImageRequest = 200;

    private Uri imageUri;

    /**
     * Extra key under which both the camera thumbnail and the crop result carry their bitmap.
     */
    private final String dataExtraKey = "data";

    private View.OnClickListener editClickListener = new CancelEditClickListener(this);
    private View.OnClickListener cancelClickListener = new EditClickListener(this);
    private View.OnClickListener saveClickListener = new SaveClickListener(this);
    private View.OnClickListener pictureClickListener = new RefreshClickListener(this);

    @Override
    protected String getScreenName() {
        return "User Profile";
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.user_profile_material_layout;
    }

    @Override
    protected String getLogTag() {
        return logTag;
    }

    @Override
    protected int getResultRequestCode() {
        return screenId;
    }

    /**
     * Opens one chooser that offers gallery or file pickers for any image type, plus the camera
     * capture activity as an extra first option. Whichever is picked replies with
     * pickImageRequest. If no activity can handle the chooser, the exception is only logged and
     * the screen stays as it was.
     */
    final void launchImagePicker() {

        String title = getResources().getString(StringResources.add_photo);

        try {
            //get intent for gallery
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);

            //get intent for camera
            Intent takePictureIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);

            //create chooser with all intents
            Intent chooserIntent = Intent.createChooser(intent, title);

            //add the camera intent to the chooser
            chooserIntent.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS,
                    new Intent[]{takePictureIntent});

            //start chooser activity
            startActivityForResult(chooserIntent, pickImageRequest);
        } catch (ActivityNotFoundException e) {
            String error = NetworkHelper.stackTraceToString(e);
            Logger.error(logTag,
                    "Error on launching camera activity. Stack trace - \n%s",
                    error);
        }
    }

    /**
     * Fills the three statistics: sentences spoken with a 0 to 3 star level, quiz score as a
     * percent, and overall coverage as a percent.
     */
    protected void showStatistics() {
        TextMetrics textMetrics = TrainerApplication
                .getNetworkClient().getTrainingStats();
        int numberOfSentences = textMetrics.count;

        if (numberOfSentences > 0) {

            // The scale is rounded up and then clamped, so 2.2 gives 3 stars and 3.4 gives 4,
            // which is cut to 3; a negative scale gives 0.
            starsLevel = (int) Math.ceil(textMetrics.scale);

            if (starsLevel > 3) {
                starsLevel = 3;

            } else if (starsLevel < 0) {
                starsLevel = 0;
            }
        }

        numberOfSentencesSpoken.setText(numberOfSentences + " "
                + getString(StringResources.icon_sentences));

        // The star level picks the matching state of the label's background drawable through
        // Drawable.setLevel.
        sentencesStarsScore.getBackground().setLevel(starsLevel);

        double rawQuizScore = TrainerApplication
                .getNetworkClient().getOverallScore();

        if (rawQuizScore > 0) {
            // A raw score of 0.456 becomes 45.6 and rounds to 46; a score of zero or less leaves
            // the previous percent (initially 0).
            quizScorePercent = Math.round(((float) rawQuizScore * 100));
        }

        quizesNumericScore.setText(quizScorePercent + "%");

        double rawTotalCoverage = computeCoverage();

        // Rounded up, so a coverage of 0.501 shows as 51%.
        totalCoveragePercent = (int) Math.ceil(rawTotalCoverage * 100);

        totalNumericCoverage.setText(totalCoveragePercent + "%");
        
        // Must come after computeCoverage above, which sets quizCount as a side effect.
        quizesTitleScore.setText(((int) quizCount) + " " + getString(StringResources.quizzes));
    }

    /**
     * Builds the fraction of possible progress the user has made across all visible units of their
     * categories. Each unit can earn 1 quiz point plus 8 capture points. With 10 units the total
     * possible is 10 + 80 = 90, and 5 quizzes plus 40 stored captures give 45 / 90 = 0.5. With no
     * visible units it returns 0 before any query runs, so quizCount keeps its earlier value.
     */
    private double computeCoverage() {

        // Getting the entire units set by the user
        List<Category> allCategories = new ArrayList<Category>();

        for (Long categoryId : TrainerApplication.getUnitStorage().getUnitIds()) {
            allCategories.add(UnitProvider.getInstance()
                    .getCategory(categoryId));
        }

        // Categories can be part of teaching material AND not allowed!
        List<Unit> allUnitsInAllCategories = getVisibleUnits(allCategories);
        double totalNumberOfUnitsInUnitSet =
                0.0 + allUnitsInAllCategories.size();
        double numberOfCaptures = allUnitsInAllCategories.size() * 8;

        // Creating a list of ids (String) for all the units in unit set (by
        // category)
        unitIdList = "(";
        // For 3 units, ids 1, 2, 3, the loop covers indices 0 and 1 to give "(1, 2, " and the last
        // id closes it as "(1, 2, 3)". For a single unit, lastUnit is -1, the loop is skipped and
        // the result is "(7)" for id 7.
        int lastUnit = allUnitsInAllCategories.size() - 2;
        int lastIndexForDbQuery = allUnitsInAllCategories.size() - 1;

        if (lastIndexForDbQuery < 0) {
            return 0;
        }

        for (int i = 0; i <= lastUnit; i++) {
            Unit currentUnit = allUnitsInAllCategories.get(i);
            unitIdList += String.format("%s, ", String.valueOf(currentUnit.id));
        }

        Unit lastUnitInSet = allUnitsInAllCategories.get(lastIndexForDbQuery);
        unitIdList += String.format("%s)", String.valueOf(lastUnitInSet.id));

        // quizCount is stored in a field as well as added to the score, because
        // showStatistics shows it in the quiz title after this method returns.
        quizCount = TrainerApplication.getUnitStorage()
                .getCategoryCount(unitIdList);

        double score = quizCount + TrainerApplication.getUnitStorage()
                .getStoredCount(unitIdList);

        double totalPossibleScore = totalNumberOfUnitsInUnitSet + numberOfCaptures;

        // Guards the division; with at least one unit the total is at least 9, so this only
        // matters if the sizes are zero.
        if (totalPossibleScore < 1) {
            return 0;
        }

        score = score / totalPossibleScore;
        return score;
    }

    /**
     * Gathers the units to count for coverage. Null categories and categories whose first unit has
     * a non-null type other than "SpeakV3" are skipped. Subscription accounts may be cut to the
     * progress-map limit for the category; all other accounts get every unit.
     */
    public List<Unit> getVisibleUnits(List<Category> categories) {

        boolean isSubscribedUser = TrainerApplication.getSpeechEngine().getAccountType()
                .equals(Account.AccountType.SUBSCRIPTION);
        List<Unit> allVisibleUnits = new ArrayList<Unit>();

        for (Category category : categories) {

            if (category != null) {
                try {
                    boolean isNotAllowedInBuild;
                    List<Unit> unitsForCategory = UnitProvider.getInstance()
                            .getUnitsForCategory(category);
                    // Categories whose units are not of the SpeakV3 type are skipped
                    isNotAllowedInBuild = unitsForCategory != null
                            && unitsForCategory.get(0) != null
                            && unitsForCategory.get(0).type != null
                            && !unitsForCategory.get(0).type.equals("SpeakV3");

                    if (isNotAllowedInBuild) {
                        continue;
                    }

                    if (isSubscribedUser) {

                        Long limit = TrainerApplication.getSpeechEngine()
                                .getProgressMap().get(category.getId());
                        List<Unit> limitedUnits = new ArrayList<Unit>(
                                unitsForCategory);

                        // With 12 units and a limit of 5, only the first 5 are added. With a limit
                        // of 20, the condition fails and all 12 are added below, as they are when
                        // there is no limit entry.
                        if (limit != null && limit.intValue() <= limitedUnits.size()) {
                            limitedUnits = limitedUnits.subList(0,
                                    limit.intValue());
                            allVisibleUnits.addAll(limitedUnits);
                            continue;
                        }
                    }

                    allVisibleUnits.addAll(unitsForCategory);

                } catch (Exception e) {
                    // Failures are logged at debug level and only that category is dropped; the
                    // loop goes on with the rest.
                    Logger.debug(
                            logTag,
                            String.format(
                                    "Failed to get visible units to category - %s\nDue to an exception - %s",
                                    category.getId(), e.getCause()));
                }
            }
        }

        return allVisibleUnits;
    }

    /**
     * Every field used later must be set here first, and onCreate calls this before any other
     * setup.
     */
    private void bindViews() {
        translationLocaleFlag = (ImageView) findViewById(ViewIds.translation_locale_flag);
        detailsBlock = (RelativeLayout) findViewById(ViewIds.details_block);
        editDetailsBlock = (RelativeLayout) findViewById(ViewIds.edit_details_block);
        editDetailsButton = (CustomButton) findViewById(ViewIds.edit_details_button);
        facebookUserImage = (ImageView) findViewById(ViewIds.facebook_user_image);
        userProfilePicture = (ImageView) findViewById(ViewIds.user_profile_picture);
        userProfileSideImage = (ImageView) findViewById(ViewIds.user_profile_side_image);
        userLoginButton = (CustomButton) findViewById(ViewIds.user_login);
        userNameText = (CustomTextView) findViewById(ViewIds.user_name);

        emailField = (CustomEditText) findViewById(ViewIds.profile_email_field);
        passwordField = (CustomEditText) findViewById(ViewIds.profile_password_field);
        saveButton = (CustomButton) findViewById(ViewIds.profile_save_button);
        cancelButton = (CustomButton) findViewById(ViewIds.profile_cancel_button);
        quizesNumericScore = (CustomTextView) findViewById(ViewIds.quizes_numeric_score);
        quizesTitleScore = (CustomTextView) findViewById(ViewIds.quizes_title_score);
        totalNumericCoverage = (CustomTextView) findViewById(ViewIds.total_numeric_coverage);
        numberOfSentencesSpoken = (CustomTextView) findViewById(ViewIds.number_of_sentences_spoken);
        sentencesStarsScore = (TextView) findViewById(ViewIds.sentences_stars_score);
    }

    private void setupViews() {

        borderSize = (int) getResources().getDimension(
                DimensionResources.user_profile_border_size);
        pictureFile = new File(TrainerApplication.getSettings()
                .getProfilePicturePath());
        pictureFileExists = pictureFile.exists();
        // Dividing the pixel dimension by display density gives its size in dp; any positive size
        // lets a stored picture be shown.
        pictureSize = (int) (getResources().getDimension(
                DimensionResources.user_profile_picture_size) / getResources()
                .getDisplayMetrics().density);

        editDetailsButton.setOnClickListener(editClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
        saveButton.setOnClickListener(saveClickListener);

        // Facebook accounts hide the login and edit controls and the local picture, show the
        // Facebook profile image with the same white border, and store the Facebook name as the
        // user alias.
        if (AccountType.FACEBOOK.equals(loginType)) {
            // The user has logged in with facebook
            userLoginButton.setVisibility(View.GONE);
            editDetailsButton.setVisibility(View.GONE);
            userProfileSideImage.setVisibility(View.GONE);
            userProfilePicture.setVisibility(View.GONE);

            facebookUserImage.setVisibility(View.VISIBLE);
            FacebookLoginManager.loadProfilePicture(facebookUserImage);
            facebookUserImage.setBackgroundDrawable(getResources().getDrawable(
                    DrawableResourceIds.white_bg));
            facebookUserImage.setPadding(borderSize, borderSize, borderSize,
                    borderSize);
            facebookUserImage.invalidate();

            TrainerApplication.getSettings().setUserAlias(FacebookLoginManager
                    .getCurrentUser().getName());
            userNameText.setText(FacebookLoginManager.getCurrentUser().getName());
            userNameText.setVisibility(View.VISIBLE);

        } else {

            // A login type other than email or guest takes neither branch, so the login and edit
            // buttons keep the visibility from the layout.
            if (AccountType.EMAIL.equals(loginType)) {

                userLoginButton.setVisibility(View.GONE);
                editDetailsButton.setVisibility(View.VISIBLE);
                userNameText.setVisibility(View.VISIBLE);

                updateUserName();

            } else if (AccountType.GUEST.equals(loginType)) {

                userLoginButton.setVisibility(View.VISIBLE);
                editDetailsButton.setVisibility(View.GONE);
                userNameText.setVisibility(View.GONE);

                userLoginButton
                        .setOnClickListener(new RegisterClickListener(this));
            }

            // Only non-Facebook accounts get the tap-to-change-picture handler.
            userProfilePicture.setOnClickListener(pictureClickListener);

            // Checking for the last profile picture saved on the local storage
            hasPicture = (pictureFileExists && (pictureSize > 0) && !AccountType.FACEBOOK
                    .equals(loginType));

            if (hasPicture) {

                facebookUserImage.setVisibility(View.GONE);
                userProfilePicture.setVisibility(View.VISIBLE);

                // A file that cannot be decoded leaves the picture view empty instead of failing.
                Bitmap bitmap = BitmapFactory.decodeFile(pictureFile.toString());
                if (bitmap != null) {
                    setProfileBitmap(BitmapUtils.makeCircular(bitmap));
                }
            }
        }
    }

    /**
     * Prepares the settings-side profile picture first, then asks an external crop activity for a
     * square 256 by 256 crop of imageUri. The bitmap comes back inline in the result extras and is
     * handled by onActivityResult under cropImageRequest. If no device activity handles the crop
     * action, the error is logged and the picture stays unchanged.
     */
    private void cropPicture() {

        TrainerApplication.getSettings().prepareProfilePicture();

        try {
            //call the standard crop action intent (the user device may not support it)
            Intent cropIntent = new Intent("com.android.camera.action.CROP");

            //indicate image type and Uri
            cropIntent.setDataAndType(imageUri, "image/*");
            //set crop properties
            cropIntent.putExtra("crop", "true");
            //indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            //indicate output X and Y
            cropIntent.putExtra("outputX", 256);
            cropIntent.putExtra("outputY", 256);
            //retrieve data on return
            cropIntent.putExtra("return-data", true);
            //start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, cropImageRequest);
        } catch (ActivityNotFoundException anfe) {

            String error = NetworkHelper.stackTraceToString(anfe);
            Logger.error(logTag,
                    "Error on cropping picture. Stack trace - \n%s",
                    error);
        }
    }

    /**
     * Successful results with an unknown request code are dropped here; only non-OK results reach
     * the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handle result of pick image chooser
        if (resultCode == RESULT_OK) {
            if (requestCode == pickImageRequest) {

                // get the Uri for the captured image
                imageUri = data.getData();

                // crop the captured image using an other intent
                if (imageUri != null) {
                    // imageUri must be set before this call, since cropPicture reads it from the
                    // field.
                    cropPicture();
                } else if (data.getExtras() != null) {
                    // The camera returns a thumbnail bitmap under the "data" extra instead of a URI.
                    Bitmap thumbnail = (Bitmap) data.getExtras().getParcelable(dataExtraKey);
                    if (thumbnail != null) {
                        setProfileBitmap(BitmapUtils.makeCircular(thumbnail));
                    }
                }

            } else if (requestCode == cropImageRequest) {
                // get the returned data
                Bundle extras = data.getExtras();
                // get the cropped bitmap
                Bitmap thePic = extras.getParcelable(dataExtraKey);

                // The cropped bitmap is shown but not written to pictureFile here.
                setProfileBitmap(BitmapUtils.makeCircular(thePic));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackClicked(View backButton) {
        // Both back paths close the screen directly without the base class handling.
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login type must be known before setupViews, which chooses visibility by it. Views
        // must be bound before either setupViews or showStatistics touches them.
        loginType = new LoginManager(this, false).getAccountType();
        bindViews();
        setupViews();
        showStatistics();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running on every resume lets a locale changed on another screen show as soon as the user
        // comes back.
        updateTranslationFlag();
    }

    private void updateTranslationFlag() {
        String translationOffset = TrainerApplication.getSettings().getLocale();

        if (!TextUtils.isEmpty(translationOffset)
                && !translationOffset.toLowerCase().equals("en")) {
            // A locale such as "pt-BR" becomes the resource name "translation_dialog_flags_pt_br",
            // which is looked up by name; an empty locale or "en" uses the default translation
            // icon instead.
            String locale = "translation_dialog_flags_"
                    + translationOffset.replace('-', '_').toLowerCase();
            int uri = new VelbeTecUtils(this).getResourceId(locale);
            translationLocaleFlag.setImageResource(uri);

        } else {
            translationLocaleFlag.setImageResource(DrawableResourceIds.translation_btn_icon);
        }
    }

    /**
     * Shows the stored alias as the user name. For email accounts it keeps only the text before
     * the first '@' with the first letter upper-cased, so an alias "kim@…" shows "Kim". An '@' at
     * index 0, or none, leaves the alias as it is. If the result equals the device id, the
     * localized guest label is shown.
     */
    final void updateUserName() {

        String deviceUniqueUserId = TrainerApplication.getDeviceInfo().getDeviceId();
        String userName = TrainerApplication.getSettings()
                .getUserAlias();

        if (AccountType.EMAIL.equals(loginType)) {
            int atIndex = userName.indexOf("@");

            if (atIndex > 0) {
                String firstLetter = userName.substring(0, 1).toUpperCase();
                String restOfName = userName.substring(1, atIndex);
                userName = firstLetter + restOfName;
            }

            // The device id is compared with the shortened name, not the raw alias.
            if (deviceUniqueUserId.equals(userName)) {
                userName = getResources().getString(StringResources.guest_user);
                Logger.debug(
                        logTag,
                        "User with id %s is not registered as guest (locally in his device)",
                        deviceUniqueUserId);
            }
        }

        userNameText.setText(userName);
        userNameText.invalidate();
    }

    /**
     * Shared by the stored picture, the camera thumbnail and the crop result, so all three get the
     * same white padded border.
     */
    private void setProfileBitmap(Bitmap profileBitmap) {

        userProfilePicture.setImageBitmap(profileBitmap);

        userProfilePicture.setBackgroundDrawable(getResources().getDrawable(
                DrawableResourceIds.white_bg));
        userProfilePicture.setPadding(borderSize, borderSize, borderSize,
                borderSize);
        userProfilePicture.invalidate();
    }

    /**
     * Runs the sign-in task in the background with the email passed before the password, the order
     * the task's constructor takes them in.
     */
    void submitCredentials(String password, String email) {
        new MaterialSignInTask(this, email, password).execute();
    }
}
