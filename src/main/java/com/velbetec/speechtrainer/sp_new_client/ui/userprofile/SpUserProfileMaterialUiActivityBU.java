/*
 * Shows the user's profile screen: it works out whether the user signed in with Facebook, is a
 * guest or still has to log in, and shows or hides the name, login button, edit controls and
 * pictures to match. onCreate must call bindViews before setupProfileView and loadStats, since
 * both read the view fields it fills. loadStats fills the sentence, quiz and coverage figures from
 * the network client and unit storage. Picking a profile photo goes through a gallery/camera
 * chooser and an optional crop step, and both results come back through onActivityResult. Both
 * back handlers restart the "Main" flow instead of just finishing.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

import android.app.Activity;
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

import com.facebook.login.widget.ProfilePictureView;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.metrics.TextMetrics;
import com.velbetec.speechtrainer.sp_new_client.DimensionResources;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.facebook.FacebookLoginManager;
import com.velbetec.speechtrainer.sp_new_client.storage2.VelbeTecUtils;
import com.velbetec.speechtrainer.sp_new_client.ui.SpUiActivityBase;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.BitmapUtils;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomButton;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomEditText;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.session3.Account;
import com.velbetec.speechtrainer.util.NetworkHelper;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.UnitProvider;
import com.velbetec.speechtrainer.unit.builders.Category;

import app.logging.Logger;
import flow.engine.ads.FlowEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpUserProfileMaterialUiActivityBU extends SpUiActivityBase {
	private static final String TAG = SpUserProfileMaterialUiActivityBU.class.getSimpleName();
	/**
	 * Taken from the shared request-code counter and also returned by getResultRequestCode, so it
	 * identifies this screen's results.
	 */
	public static final int screenId = SpUiActivityBase.nextRequestCode();
	private View.OnClickListener editDetailsListener = new MaterialEditClickListener(this);
	private View.OnClickListener cancelListener = new MaterialCancelClickListener(this);
	private View.OnClickListener saveListener = new MaterialSaveClickListener(this);
	private View.OnClickListener pictureClickListener = new MaterialBackClickListener(this);
	private boolean pictureFileExists;
	private Uri cropImageUri;

	/**
	 * Set in setupProfileView: true only when the user is neither a Facebook user nor required to
	 * log in.
	 */
	boolean isGuest;
	private boolean isLoginRequired;
	private boolean isFacebookUser;
	private boolean showPicture;
	private int pictureSize;
	private int borderSize;
	private CustomTextView userNameView;
	private File pictureFile;
	private CustomButton editDetailsButton;
	private CustomButton cancelButton;
	private CustomButton saveButton;
	private CustomButton loginButton;
	private ImageView userProfilePicture;
	private ImageView userProfileSideImage;
	private ImageView translationLocaleFlag;
	private ProfilePictureView facebookUserImage;

	// quizzes score in percent
	private int scorePercent;
	// total unit coverage
	private int coveragePercent;
	private TextView sentencesStarsView;
	private CustomTextView sentencesCountView;
	private CustomTextView totalCoverageView;
	private CustomTextView quizzesTitleScore;
	private CustomTextView quizzesNumericScore;
	/**
	 * Stays 0 when no sentences were spoken; otherwise clamped to 0..3 and used as the stars
	 * background's drawable level.
	 */
	private int starsLevel;
	/**
	 * Built by computeCoverage as a parenthesised, comma-separated id list such as "(5, 7, 9)" and
	 * passed to the storage count queries.
	 */
	private String unitIdsQuery;
	/**
	 * Quiz count for the visible units, set by computeCoverage; loadStats shows it truncated to an
	 * int, so computeCoverage must run first.
	 */
	private double quizScore;
	RelativeLayout detailsBlock;
	RelativeLayout editDetailsBlock;
	CustomEditText emailField;
	CustomEditText passwordField;
	/** Request code used to invoke image pick action. */
	private final int REQUEST_PICK_IMAGE = 100;
	/** Request code used to invoke image crop action. */
	private final int REQUEST_CROP_IMAGE = 200;
	/** Extra key holding the cropped bitmap. */
	private final String dataExtraKey = "data";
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
		return TAG;
	}

	@Override
	protected int getResultRequestCode() {
		return screenId;
	}


	/**
	 * Starts the "Main" flow from this activity; both back handlers use it.
	 */
	protected void restartMainFlow() {
		FlowEngine flowEngine = FlowEngine.getInstance();
		flowEngine.initiateFlow("Main", true).start(this);
	}

	protected void loadStats() {
		final TextMetrics metrics = TrainerApplication.getNetworkClient().getTrainingStats();

		/** Sentences spoken **/
		final int sentences = metrics.count;
		// Example: scale 2.1 gives ceil 3; scale 3.4 gives 4, clamped to 3; scale -0.5 gives -0.0,
		// cast to 0.
		if (sentences > 0) {
			final double starScale = metrics.scale;
			starsLevel = (int) Math.ceil(starScale);
			if (starsLevel > 3) {
				starsLevel = 3;
			} else if (starsLevel < 0) {
				starsLevel = 0;
			}
		}
		sentencesCountView.setText(sentences + " " + getString(StringResources.icon_sentences));
		sentencesStarsView.getBackground().setLevel(starsLevel);

		/** Quizzes **/
		final double quizzesScore = TrainerApplication.getNetworkClient().getOverallScore();
		// A score of zero or less leaves scorePercent at its prior value (0 on first load).
		// Example: 0.456 becomes 45.6 and rounds to 46.
		if (quizzesScore > 0) {
			scorePercent = Math.round(((float) quizzesScore) * 100);
		}
		quizzesNumericScore.setText(scorePercent + "%");
		int divider = 100;
		// The coverage fraction is rounded up to a whole percent, e.g. 0.123 gives 12.3 and shows
		// as 13%. This call also sets quizScore, which the next lines display.
		coveragePercent = (int) Math.ceil(computeCoverage() * divider);
		totalCoverageView.setText(coveragePercent + "%");
		quizzesTitleScore.setText(((int) quizScore) + " " + getString(StringResources.quizzes));

	}

	/**
	 * Turns each stored root id into a Category, keeps the visible units, and divides the quiz
	 * count plus the stored sentence count by 9 points per unit (1 + 8). Example: 4 units give a
	 * denominator of 36; 10 quiz points plus 8 sentences give 18/36 = 0.5.
	 */
	private double computeCoverage() {
		final List<Category> roots = new ArrayList<Category>();
		for (Long root : TrainerApplication.getUnitStorage().getUnitIds()) {
			roots.add(UnitProvider.getInstance().getCategory(root));
		}
		final List<Unit> allUnits = collectVisibleUnits(roots);
		double divider = 0.0, // number of units
		coverage = 0.0, // number of units plus 8 points per unit
		totalScore = 0.0;
		divider += allUnits.size();
		coverage += divider + allUnits.size() * 8;
		unitIdsQuery = "(";
		// convert list to single query id string
		int endIndex = allUnits.size() - 2;
		int j = allUnits.size() - 1;// index of the last unit
		// With no units this returns before any query runs, so quizScore keeps its previous value
		// and unitIdsQuery stays "(".
		if (j < 0) {
			return 0.0;
		} // empty units
		// Appends every id but the last with a trailing ", "; the line after the loop adds the
		// last id and the closing parenthesis.
		for (int i = 0; i <= endIndex; i++) {
			Unit current = allUnits.get(i);
			unitIdsQuery += String.format("%s, ", current.id + "");
		}
		unitIdsQuery += String.format("%s)", allUnits.get(j).id + "");
		// look up the scores of these units
		quizScore = TrainerApplication.getUnitStorage().getCategoryCount(unitIdsQuery);
		final double sentenceScore = TrainerApplication.getUnitStorage().getStoredCount(unitIdsQuery);
		totalScore = sentenceScore + quizScore;
		// Here the denominator is 9 times a size of at least 1, so it is at least 9.
		if (coverage < 1) {// avoid div by 0
			return 0.0;
		} else {
			return totalScore / coverage;
		}
	}

	/**
	 * Skips null categories and categories whose first unit has a non-null type other than
	 * "SpeakV3". For the SUBSCRIPTION account type, each category is cut to the count stored for
	 * it in the progress map. An exception for one category is logged and only that category is
	 * left out.
	 */
	public List<Unit> collectVisibleUnits(List<Category> categoryBranches) {
		final boolean isFreeTrial = TrainerApplication.getSpeechEngine().getAccountType().equals(Account.AccountType.SUBSCRIPTION);
		List<Unit> branchResult = new ArrayList<Unit>();
		for (Category category : categoryBranches) {
			try {
				if (category != null) {
					List<Unit> units = UnitProvider.getInstance().getUnitsForCategory(category);
					// skip categories whose units are not of the supported type
					boolean disableUnit = units != null
					&&					// not null
					units.get(0) != null
					&&					// not null
					units.get(0).type != null
					&&
					!units.get(0).type.equals("SpeakV3");
					if (disableUnit) continue;
					if (isFreeTrial) {
						Long allowedUnits = TrainerApplication.getSpeechEngine().getProgressMap().get(category.getId());
						List<Unit> temp = new ArrayList<Unit>(units);
						// select first N units
						if (allowedUnits != null && allowedUnits.intValue() <= temp.size()) {
							units = temp.subList(0, allowedUnits.intValue());
						}
					}
					branchResult.addAll(units);
				}
			} catch (Exception e) {
				Logger.debug(TAG, String.format("Failed to get visible units to category - %s\nDue to an exception - %s", category.getId(), e.getCause()));
			}
		}
		return branchResult;
	}


	/**
	 * Only RESULT_OK results for the two image request codes are handled here; other results go to
	 * the superclass. An OK result with another request code is dropped.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// A gallery pick returns a URI, which goes on to cropping. A camera capture has no URI
			// and only yields the thumbnail in the extras, which is shown without cropping.
			if (requestCode == REQUEST_PICK_IMAGE) {
				// Keep image URI to crop it.
				cropImageUri = data.getData();
				if (cropImageUri != null) {
					launchImageCropper();
				} else if (data.getExtras() != null) {
					// The camera returns a thumbnail bitmap under the "data" extra instead of a URI.
					Bitmap thumbnail = (Bitmap) data.getExtras().getParcelable(dataExtraKey);
					if (thumbnail != null) {
						setProfileImage(BitmapUtils.makeCircular(thumbnail));
					}
				}
			} else if (requestCode == REQUEST_CROP_IMAGE) {
				// The crop intent asks for "return-data", so the cropped bitmap comes back inline
				// under the "data" extra rather than as a file.
				Bitmap bitmap = (Bitmap) data.getExtras().getParcelable(dataExtraKey);
				setProfileImage(BitmapUtils.makeCircular(bitmap));
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	final void launchImagePicker() {
		final String title = getResources().getString(StringResources.add_photo);
		try {
			final Intent galleryIntent = new Intent();
			galleryIntent.setType("image/*");
			galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			final Intent pick = Intent.createChooser(galleryIntent, title);
			pick.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { camera });
			startActivityForResult(pick, REQUEST_PICK_IMAGE);
		} catch (ActivityNotFoundException e) {
			final String stackTrace = NetworkHelper.stackTraceToString(e);
			Logger.error(TAG, "Error on launching camera activity. Stack trace - \n%s", stackTrace);
		}

	}

	@Override
	public void onBackClicked(View view) {
		restartMainFlow();
	}

	@Override
	public void onBackPressed() {
		restartMainFlow();
	}

	/**
	 * Calls prepareProfilePicture on the settings before launching the crop. Requests a square 1:1
	 * crop scaled to 256x256, using the URI saved in onActivityResult.
	 */
	private void launchImageCropper() {
		TrainerApplication.getSettings().prepareProfilePicture();
		try {
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			cropIntent.setDataAndType(cropImageUri, "image/*");
			cropIntent.putExtra("crop", "true");
			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
			cropIntent.putExtra("outputX", 256);
			cropIntent.putExtra("outputY", 256);
			cropIntent.putExtra("return-data", true);
			startActivityForResult(cropIntent, REQUEST_CROP_IMAGE);
		} catch (ActivityNotFoundException ane) {
			final String stackTrace = NetworkHelper.stackTraceToString(ane);
			Logger.error(TAG, "Error on cropping picture. Stack trace - \n%s", stackTrace);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindViews();
		setupProfileView();
		loadStats();

	}

	/**
	 * Refreshed on every resume so a locale chosen on another screen shows when the user comes
	 * back here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		updateTranslationFlag();
	}

	private void updateTranslationFlag() {
		String localeCode = TrainerApplication.getSettings().getLocale();
		// Example: "pt-BR" looks up the resource "translation_dialog_flags_pt_br". An empty code
		// or "en" uses the default translation icon.
		if (!TextUtils.isEmpty(localeCode) && !localeCode.toLowerCase().equals("en")) {
			String resName = "translation_dialog_flags_" + localeCode.replace('-', '_').toLowerCase();
			int resId = new VelbeTecUtils(this).getResourceId(resName);
			translationLocaleFlag.setImageResource(resId);
		} else {
			translationLocaleFlag.setImageResource(DrawableResourceIds.translation_btn_icon);
		}
	}

	/**
	 * For guests, an e-mail-like alias is shortened to its part before "@" with the first letter
	 * capitalised, e.g. "abc@x" becomes "Abc". If the result equals the device id, the generic
	 * guest label is shown instead.
	 */
	final void updateUserName() {
		final String deviceId = TrainerApplication.getDeviceInfo().getDeviceId();
		String userName = TrainerApplication.getSettings().getUserAlias();
		if (isGuest) {
			final int c = userName.indexOf("@");
			// c > 0 requires at least one character before "@"; an alias that starts with "@" is
			// left unchanged.
			if (c > 0) {
				userName = userName.substring(0, 1).toUpperCase() + userName.substring(1, c);
			}
			if (deviceId.equals(userName)) {
				userName = getResources().getString(StringResources.guest_user);
				Logger.debug(TAG, "User with id %s is not registered as guest (locally in his device)", deviceId);
			}
		}
		userNameView.setText(userName);
		userNameView.invalidate();
	}

	/**
	 * Facebook users get the Facebook picture and name, and the Facebook name is also saved as the
	 * user alias. Other users get the local picture, plus the edit button (guest) or the login
	 * button (login required).
	 */
	private void setupProfileView() {

		borderSize = (int) getResources().getDimension(DimensionResources.user_profile_border_size);
		isLoginRequired = TrainerApplication.getSpeechEngine().isUsernameDefault();
		isFacebookUser = !FacebookLoginManager.getCurrentUser().isAnonymous();
		isGuest = !isFacebookUser && !isLoginRequired;
		pictureFile = new File(TrainerApplication.getSettings().getProfilePicturePath());
		pictureFileExists = pictureFile.exists();
		// Converts the dimension from pixels to density-independent units; here it is only checked
		// for being positive.
		pictureSize = (int) (getResources().getDimension(DimensionResources.user_profile_picture_size) / (getResources().getDisplayMetrics().density));
		editDetailsButton.setOnClickListener(editDetailsListener);
		cancelButton.setOnClickListener(cancelListener);
		saveButton.setOnClickListener(saveListener);
		if (isFacebookUser) {
			loginButton.setVisibility(View.GONE);
			editDetailsButton.setVisibility(View.GONE);
			userProfileSideImage.setVisibility(View.GONE);
			userProfilePicture.setVisibility(View.GONE);
			facebookUserImage.setVisibility(View.VISIBLE);
			facebookUserImage.setProfileId(FacebookLoginManager.getCurrentUser().getId());
			TrainerApplication.getSettings().setUserAlias(FacebookLoginManager.getCurrentUser().getName());
			userNameView.setText(FacebookLoginManager.getCurrentUser().getName());
			userNameView.setVisibility(View.VISIBLE);
			facebookUserImage.setBackgroundDrawable(getResources().getDrawable(DrawableResourceIds.white_bg));
			facebookUserImage.setPadding(borderSize, borderSize, borderSize, borderSize);
			facebookUserImage.invalidate();
		} else {
			if (isGuest) {
				loginButton.setVisibility(View.GONE);
				editDetailsButton.setVisibility(View.VISIBLE);
				userNameView.setVisibility(View.VISIBLE);
				updateUserName();
			} else if (isLoginRequired) {
				loginButton.setVisibility(View.VISIBLE);
				editDetailsButton.setVisibility(View.GONE);
				userNameView.setVisibility(View.GONE);
				loginButton.setOnClickListener(new DashboardClickListener(this));
			}
			userProfilePicture.setOnClickListener(pictureClickListener);
			// isFacebookUser is always false in this branch, so showPicture depends only on the
			// file existing and the size being positive.
			showPicture = pictureFileExists && pictureSize > 0 && !isFacebookUser;
			if (showPicture) {
				facebookUserImage.setVisibility(View.GONE);
				userProfilePicture.setVisibility(View.VISIBLE);
				// If the stored file cannot be decoded, the picture view stays visible without a
				// new bitmap.
				Bitmap bm = BitmapFactory.decodeFile(pictureFile.toString());
				if (bm != null) {
					setProfileImage(BitmapUtils.makeCircular(bm));
				}
			}

		}

	}

	/**
	 * The white background plus equal padding draws a border of borderSize around the circular
	 * bitmap.
	 */
	private void setProfileImage(Bitmap bm) {
		this.userProfilePicture.setImageBitmap(bm);
		userProfilePicture.setBackgroundDrawable(getResources().getDrawable(DrawableResourceIds.white_bg));
		userProfilePicture.setPadding(borderSize, borderSize, borderSize, borderSize);
		userProfilePicture.invalidate();
	}

	/**
	 * Every view field is assigned here, so this must run before setupProfileView, loadStats or
	 * updateTranslationFlag.
	 */
	private void bindViews() {
		this.translationLocaleFlag = (ImageView) this.findViewById(ViewIds.translation_locale_flag);
		this.detailsBlock = (RelativeLayout) this.findViewById(ViewIds.details_block);
		this.editDetailsBlock = (RelativeLayout) this.findViewById(ViewIds.edit_details_block);
		this.editDetailsButton = (CustomButton) findViewById(ViewIds.edit_details_button);
		this.facebookUserImage = (ProfilePictureView) findViewById(ViewIds.facebook_user_image);
		this.userProfilePicture = (ImageView) findViewById(ViewIds.user_profile_picture);
		this.userProfileSideImage = (ImageView) findViewById(ViewIds.user_profile_side_image);
		this.loginButton = (CustomButton) findViewById(ViewIds.user_login);
		this.userNameView = (CustomTextView) findViewById(ViewIds.user_name);
		this.emailField = (CustomEditText) findViewById(ViewIds.profile_email_field);
		this.passwordField = (CustomEditText) findViewById(ViewIds.profile_password_field);
		this.saveButton = (CustomButton) findViewById(ViewIds.profile_save_button);
		this.cancelButton = (CustomButton) findViewById(ViewIds.profile_cancel_button);
		this.quizzesNumericScore = (CustomTextView) findViewById(ViewIds.quizes_numeric_score);
		this.quizzesTitleScore = (CustomTextView) findViewById(ViewIds.quizes_title_score);
		this.totalCoverageView = (CustomTextView) findViewById(ViewIds.total_numeric_coverage);
		this.sentencesCountView = (CustomTextView) findViewById(ViewIds.number_of_sentences_spoken);
		this.sentencesStarsView = (TextView) findViewById(ViewIds.sentences_stars_score);
	}

	/**
	 * Takes the password first but passes the email first to BuSignInTask, so callers must keep
	 * this order.
	 */
	void runUserTask(String password, String email) {
		new BuSignInTask(this, email, password).execute();
	}
}
