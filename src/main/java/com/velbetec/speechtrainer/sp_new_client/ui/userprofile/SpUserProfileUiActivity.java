/*
 * Runs the user profile screen: it shows the account name and picture, computes speaking, quiz,
 * coverage, sentence and star figures, and routes taps to sign-in, the shop, name editing or a
 * picture picker. onCreate binds the views, and onStart fills the level fields through
 * updateProgress and runs each section's runnable once. onResume reads account state in initOther,
 * wires listeners by sign-in and Facebook state and starts the banner poller, while onPause stops
 * the poller and the sections. A new picture travels through pickImage, onActivityResult,
 * cropImage, onActivityResult again and setProfileBitmap. Package-private fields are shared with
 * the listener and runnable objects, each built with this activity.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.logging.Logger;
import app.tracking.event.Event;
import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.metrics.TextMetrics;
import com.velbetec.speechtrainer.session3.Account;
import com.velbetec.speechtrainer.sp_new_client.Anim;
import com.velbetec.speechtrainer.sp_new_client.DimensionResources;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.facebook.FacebookLoginManager;
import com.velbetec.speechtrainer.sp_new_client.ui.SpUiActivityBase;
import com.velbetec.speechtrainer.sp_new_client.storage2.VelbeTecUtils;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.BitmapUtils;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.SentenceHtmlBuilder;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomButton;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.UnitProvider;
import com.velbetec.speechtrainer.unit.UnitStorage;
import com.velbetec.speechtrainer.unit.builders.Category;
import flow.engine.ads.FlowEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpUserProfileUiActivity extends SpUiActivityBase {
	/**
	 * Assigned once when the class loads, so every instance returns the same code from
	 * getResultRequestCode.
	 */
	public static final int resultRequestCode = nextRequestCode();
	protected EditText editName, editPassword;
	protected CustomTextView userName;
	protected ImageView facebookUserImage, profileSideImage, profilePicture,
			speakingAverageGrade, quizAverageGrade, coverageCircle, handImage;
	protected LinearLayout userDetails, userEditDetails;
	protected CustomTextView speakingAverageGradeText, quizAverageGradeText,
			coverageText, sentencesSpokenText, starsEarnedText;
	/**
	 * One entry per animated counter. startSection and stopSection map each entry to its own
	 * runnable and marker Thread field, and stopSection also maps it to its Handler.
	 */
	enum ProfileSection {SPEAKING, QUIZ, COVERAGE, SENTENCES_SPOKEN, STARS_EARNED};
	/**
	 * A field is non-null while its section counts as started. startSection skips a section whose
	 * field is set, and stopSection clears it so the next onStart can run the section again.
	 */
	private Thread speakingThread, quizThread, coverageThread,
			sentencesThread, starsThread;
	protected CustomButton signInButton;
	protected Button signInOrShopButton, cancelChanges, saveChanges;
	/**
	 * These request codes let onActivityResult tell the picker result from the crop result, so the
	 * two values must stay distinct.
	 */
	final private int pickImageRequest = 100;
	final private int cropImageRequest = 200;
	/**
	 * Extra key under which both the camera thumbnail and the cropped image arrive as a Bitmap.
	 */
	final private String dataKey = "data";
	boolean showPicture, isGuest, editing, isSignedIn, animationDone, hasPicture;
	/**
	 * Created in initOther, so startPolling and stopPolling depend on onResume having called
	 * initOther first.
	 */
	Handler handler;
	private boolean isFacebookUser, isSubscription;
	private Uri imageUri;
	/**
	 * pictureSize is a dp value used only to decide whether the stored picture is shown.
	 * borderSize is in pixels and becomes the padding around the picture.
	 */
	private int pictureSize, borderSize;
	Animation shakeAnimation, growAnimation;
	private File imageFile;
	Integer sentenceCount = 0;
	/**
	 * Set by computeCoverage to a bracketed, comma-separated id list such as "(4, 7)", then passed
	 * to the unit storage queries in updateProgress.
	 */
	private String unitIdList;
	/**
	 * When false, updateProgress, startSection and stopSection do nothing.
	 */
	protected boolean active = true;
	private final int animationDelay = 3000;
	private final int animationInterval = 40;
	
	@Override
	protected String getScreenName() {	
	    return "User Profile";
	}

	@Override
	protected int getLayoutResId() {
		return LayoutRes.user_profile_layout;
	}

	@Override
	protected String getLogTag() {
		return "SP_SpUserProfileUiActivity";
	}

	@Override
	protected int getResultRequestCode() {
		return resultRequestCode;
	}

	/**
	 * Reads account and picture state, so onResume calls it before choosing listeners. It also
	 * attaches listeners to saveChanges, cancelChanges and signInButton, which initViews sets in
	 * onCreate; called any earlier, it would throw a NullPointerException on those null fields.
	 */
	protected void initOther() {
		handler = new Handler();
		borderSize = (int) getResources().getDimension(
				DimensionResources.user_profile_border_size);
		isSignedIn = TrainerApplication.getSpeechEngine().isRegistered();
		isFacebookUser = !FacebookLoginManager.getCurrentUser().isAnonymous();
		saveChanges.setOnClickListener(saveClickListener);
		cancelChanges.setOnClickListener(cancelClickListener);
		signInButton.setOnClickListener(signInClickListener);
		isSubscription = TrainerApplication.getSpeechEngine()
				.getAccountType().equals(Account.AccountType.SUBSCRIPTION);
		// hasPicture only records whether the file exists. The file itself is decoded later, in
		// onResume.
		imageFile = new File(TrainerApplication.getSettings().getProfilePicturePath());
		hasPicture = imageFile.exists();
		// Dividing the pixel dimension by the screen density gives dp: a 192-pixel dimension at
		// density 2.0 yields 96, which is then truncated to int. Any size under 1 dp truncates to
		// 0 and hides the stored picture.
		float imageFraction = getResources().getDimension(DimensionResources.user_profile_picture_size) 
				/ getResources().getDisplayMetrics().density;
		pictureSize = (int) (imageFraction);
	}
	
	/**
	 * Every view field starts null, so this must run before initOther and before any listener
	 * wiring.
	 */
	protected void initViews() {
		signInOrShopButton = (Button) findViewById(ViewIds.sign_in_or_shop_button);
		userName = (CustomTextView) findViewById(ViewIds.user_name);
		editPassword = (EditText) findViewById(ViewIds.user_edit_password);
		editName = (EditText) findViewById(ViewIds.user_edit_name);
		profileSideImage = (ImageView) findViewById(ViewIds.user_profile_side_image);
		userDetails = (LinearLayout) findViewById(ViewIds.user_details);
		userEditDetails = (LinearLayout) findViewById(ViewIds.user_edit_details);
		speakingAverageGrade = (ImageView) findViewById(ViewIds.speaking_average_grade);
		speakingAverageGradeText = (CustomTextView) findViewById(ViewIds.speaking_average_grade_text);
		quizAverageGrade = (ImageView) findViewById(ViewIds.quiz_average_grade);
		quizAverageGradeText = (CustomTextView) findViewById(ViewIds.quiz_average_grade_text);
		coverageCircle = (ImageView) findViewById(ViewIds.coverage_circle);
		coverageText = (CustomTextView) findViewById(ViewIds.coverage_text);
		signInButton = (CustomButton) findViewById(ViewIds.sign_in_button);
		cancelChanges = (Button) findViewById(ViewIds.cancel_changes);
		saveChanges = (Button) findViewById(ViewIds.save_changes);
		sentencesSpokenText = (CustomTextView) findViewById(ViewIds.sentences_spoken);
		starsEarnedText = (CustomTextView) findViewById(ViewIds.stars_earned);
		profilePicture = (ImageView) findViewById(ViewIds.user_profile_picture);
		facebookUserImage = (ImageView) findViewById(ViewIds.facebook_user_image);
		handImage = (ImageView) findViewById(ViewIds.user_profile_hand_image);
	}

	/**
	 * Reads the editing flag rather than flipping it, so callers set editing first. In edit mode
	 * the edit block is shown with its children enabled, and the details block is hidden with its
	 * children disabled; otherwise the reverse.
	 */
	public void toggleEditMode() {
		setViewVisible(userDetails, !editing);
		setViewVisible(userEditDetails, editing);
		if (editing){
			setChildrenEnabled(userEditDetails, true);
			setChildrenEnabled(userDetails, false);
		} else {
			setChildrenEnabled(userDetails, true);
			setChildrenEnabled(userEditDetails, false);
		}
	}

	Runnable progressPoller = new BannerAnimationRunnable(this);

	/**
	 * Runs the poller once, synchronously, on the calling thread; any repetition is up to the
	 * runnable itself. stopPolling only removes pending posts of progressPoller from handler, so
	 * repeats have to be posted to that handler to be cancelled.
	 */
	protected void startPolling() {
		progressPoller.run();
	}

	protected void stopPolling() {
		handler.removeCallbacks(progressPoller);
	}
	
	/**
	 * Each listener keeps a reference to this activity. initOther and onResume decide which views
	 * get which listener.
	 */
	View.OnClickListener pictureClickListener = new ActivityClickListener(
			this);
	View.OnClickListener signInClickListener = new StartNextClickListener(
			this);
	View.OnClickListener nameClickListener = new DefaultEmailClickListener(
			this);
	View.OnClickListener shopClickListener = new SubmitClickListener(this);
	View.OnClickListener saveClickListener = new ValidatingSubmitClickListener(
			this);
	View.OnClickListener cancelClickListener = new ClearEmailClickListener(
			this);
	/**
	 * The parameter order differs from the UiSignInTask constructor, which takes the e-mail
	 * before the password.
	 */
	void submitProfile(final String password, String email) {
		new UiSignInTask(this, email, password).execute();
	}

	/**
	 * Offers a chooser whose main entry picks any image through ACTION_GET_CONTENT and whose extra
	 * entry captures a photo. Either result comes back under pickImageRequest. If no activity can
	 * handle the chooser, the exception is swallowed and the tap does nothing.
	 */
	final void pickImage() {
		String imageSourceDialogTitle = getResources().getString(
				StringResources.add_photo);
		try {
			Intent galleryIntent = new Intent();
			galleryIntent.setType("image/*");
			galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			Intent chooser = Intent.createChooser(galleryIntent,
					imageSourceDialogTitle);
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					new Intent[] { cameraIntent });
			startActivityForResult(chooser, pickImageRequest);
		} catch (ActivityNotFoundException e) {
			// Do nothing for now
		}
	}

	/**
	 * Returns finished work divided by expected work for the units that filterUnits keeps. Each
	 * unit counts as 1 plus 8 estimated sentences, so 2 units give a denominator of 18. The
	 * numerator is the storage's category count plus its stored count for the id list; counts of 3
	 * and 6 give 9 / 18 = 0.5. With no units it returns 0 early and leaves unitIdList as "(".
	 */
	private double computeCoverage() {
		List<Category> cats = new ArrayList<Category>();
		for (Long catId : TrainerApplication.getUnitStorage().getUnitIds())
			cats.add(UnitProvider.getInstance().getCategory(catId));
		List<Unit> units = filterUnits(cats);
		double completedUnits = 0;
		double remainingUnits = 0;
		remainingUnits += units.size();
		int estimatedSentencesPerUnit = 8;
		remainingUnits += units.size()
				* estimatedSentencesPerUnit;
		// The loop appends every id except the last, each followed by ", ", and the last id closes
		// the bracket. Ids 4, 7 and 9 give "(4, 7, 9)"; a single id 4 skips the loop and gives
		// "(4)".
		unitIdList = "(";
    	int index = 0;
    	int lastItem = units.size() - 2;
    	int lastItemPos = units.size() - 1;
    	if (lastItemPos >= 0) {
			for (; index <= lastItem; index++)
				unitIdList += String.format("%s, ",
						String.valueOf(units.get(index).id));
			unitIdList += String.format("%s)",
					String.valueOf(units.get(lastItemPos).id));
		} else {
			return 0;
		}
		// Both counts are read for the same id list and added together.
		completedUnits += TrainerApplication.getUnitStorage()
				.getCategoryCount(unitIdList);
		completedUnits += TrainerApplication.getUnitStorage()
		.getStoredCount(unitIdList);
		if (remainingUnits < 1) {
			return 0;
		} else {
			return completedUnits / remainingUnits;
		}
	}

	/**
	 * Each runnable drives one ProfileSection. startSection runs it, and stopSection removes its
	 * pending posts from the matching Handler.
	 */
	Runnable speakingRunnable  = new ProgressUpdateTask(this);
	Runnable quizRunnable = new ProgressCounterRunnable(this);
	Runnable coverageRunnable = new CoverageCounterRunnable(this);
	Runnable sentencesRunnable = new SentencesCounterRunnable(this);
	Runnable starsRunnable = new StarsCounterRunnable(this);

	/**
	 * A dummy billing service only shows its buy message. Otherwise the purchase click is logged
	 * first, and then the "shop" flow starts from this activity.
	 */
	final void openShop() {
		BillingServiceProvider billingService = BillingServiceProvider
				.get(TrainerApplication.getStorage().getBillingServiceId(
						getApplicationContext()));
		if (billingService.isDummy()) {
			billingService.showBuyMessage(this);
		} else {
			TrainerApplication.getAnalyticsTracker().logPurchase(
					Event.PurchaseActionClickSmallShop, null, null);
			FlowEngine.getInstance().initiateFlow("shop")
					.start(this);
		}
	}

	/**
	 * Only RESULT_OK results are handled here; any other result goes to super. A picker result
	 * with a URI is sent on to cropping. One without a URI is treated as a camera thumbnail taken
	 * from the extras and is shown directly, uncropped. OK results with other request codes do not
	 * reach super, so any new request code needs its own branch.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// handling for choosing image from gallery or taking photo
			if (requestCode == pickImageRequest) {
				imageUri = data.getData();
				if (imageUri != null) {
					cropImage();
				} else if (data.getExtras() != null) {
					// The camera returns a thumbnail bitmap under the "data" extra instead of a URI.
					Bitmap thumbnail = (Bitmap) data.getExtras().getParcelable(dataKey);
					if (thumbnail != null) {
						setProfileBitmap(BitmapUtils.makeCircular(thumbnail));
					}
				}
			} else if (requestCode == cropImageRequest) {
				// Relies on the crop activity honouring return-data, which puts the bitmap in the
				// extras rather than in a file.
				Bundle extras = data.getExtras();
				Bitmap profileBitmap = extras.getParcelable(dataKey);
				profileBitmap = BitmapUtils.makeCircular(profileBitmap);
				setProfileBitmap(profileBitmap);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * prepareProfilePicture runs before the crop request is sent. The extras ask for a square 1:1
	 * crop scaled to 256 by 256 pixels and returned inline, which onActivityResult reads under
	 * cropImageRequest. If no activity handles the crop action, the exception is swallowed and the
	 * picked image is never shown.
	 */
	private void cropImage() {
		TrainerApplication.getSettings().prepareProfilePicture();
		try {
			Intent cropImageIntent = new Intent("com.android.camera.action.CROP");
			cropImageIntent.setDataAndType(imageUri, "image/*");
			cropImageIntent.putExtra("crop", "true");
			cropImageIntent.putExtra("aspectX", 1);
			cropImageIntent.putExtra("aspectY", 1);
			cropImageIntent.putExtra("outputX", 256);
			cropImageIntent.putExtra("outputY", 256);
			cropImageIntent.putExtra("return-data", true);
			startActivityForResult(cropImageIntent, cropImageRequest);
		} catch (ActivityNotFoundException anfe) {
			// Do nothing for now
		}
	}

	/**
	 * Shows the stored alias, and only guests get it rewritten. An alias with "@" after its first
	 * character is cut to the part before the "@" with its first letter upper-cased, so "kim"
	 * followed by "@" and a domain becomes "Kim". If the result equals the device id, the guest
	 * label is shown instead. isGuest must be set before this call, which onResume does.
	 */
	final void refreshUserName(){
		final String id = TrainerApplication.getDeviceInfo().getDeviceId();
		String uName = TrainerApplication.getSettings().getUserAlias();
		if (isGuest){
			int atSymbolIndex = uName.indexOf("@");
			if (atSymbolIndex > 0){
				String startLetter = uName.substring(0, 1).toUpperCase();
				String restOfName = uName.substring(1, atSymbolIndex);
				uName = startLetter + restOfName;
			}
			if (id.equals(uName)){
				uName = getResources().getString(StringResources.guest_user);
				Logger.debug("SP_SpUserProfileUiActivity",
						"User with id %s is not registered as guest (locally in his device)", id);
			}
		}
		userName.setText(uName);
		userName.invalidate();
	}

	// Step size for the counting animations, based on the distance still to go
	int calcStep(int target, int progress){
		// Maps the remaining distance to a step: above 1000 gives 1000, exactly 1000 gives 100,
		// and 101 to 999 keeps the default 10 through the empty branch. 11 to 100 gives 5, and 10
		// or less, including zero and negative distances, gives 1. Counting from 0 to 1500
		// therefore steps by 1000 first, then by 10 until 100 remain, then by 5 and finally by 1.
		int step = 10;
		int remaining = target - progress;
		if (remaining > 1000) {
			step = 1000;
		} else if (remaining == 1000){
			step = 100;
		}else if (remaining > 100 && remaining <= 1000){
		} else if (remaining <= 100 && remaining > 10){
			step = 5;
		} else if (remaining <= 10){
			step = 1;
		}
		return step;
	}
	
	/**
	 * Collects the units of every category whose first unit has type "SpeakV3". Each category must
	 * hold at least one unit, because that first unit is read. For subscriptions, a quota from the
	 * progress map keeps only the first quota units when it does not exceed the category's size:
	 * 12 units with quota 5 keep 5, while a quota of 20 or no entry keeps all 12.
	 */
	public List<Unit> filterUnits(List<Category> cats) {
		List<Unit> result = new ArrayList<Unit>();
		for(Category cat : cats){
			List<Unit> catUnits = UnitProvider.getInstance().getUnitsForCategory(
					cat);
			// keep only categories whose units are of the SpeakV3 type
			if (catUnits.get(0).type.equals("SpeakV3")) {
				// isSubscription is set in initOther during onResume. When this runs from onStart
				// before the first onResume, it still holds its default false.
				if (isSubscription) {
					Long quota = TrainerApplication.getSpeechEngine()
							.getProgressMap().get(cat.getId());

					// Copying first makes the sublist a view of the copy rather than of the list
					// UnitProvider returned.
					List<Unit> tmp = new ArrayList<Unit>(catUnits);
					if (quota != null && quota.intValue() <= tmp.size()) {
						catUnits = tmp.subList(0, quota.intValue());
					}
				}

				result.addAll(catUnits);
			}
		}
		return result;
	}
	
	/**
	 * The white background drawable shows through the padding, so the image is framed by
	 * borderSize pixels on each side.
	 */
	private void setProfileBitmap(Bitmap bitmap) {
		// Update the Imageview with our bitmap
		profilePicture.setImageBitmap(bitmap);
		profilePicture.setBackgroundDrawable(getResources().getDrawable(
				DrawableResourceIds.white_bg));
		profilePicture.setPadding(borderSize, borderSize,
				borderSize, borderSize);
		// Make sure this bitmap actually renders on the next draw
		profilePicture.invalidate();
	}
	
	/**
	 * Uses GONE rather than INVISIBLE, so a hidden view takes no layout space.
	 */
	private void setViewVisible(View view, boolean visible){
		if (visible) 
			view.setVisibility(View.VISIBLE);
		else 
			view.setVisibility(View.GONE);
	}
	
	/**
	 * Only direct children change; views nested deeper keep their enabled state.
	 */
	private void setChildrenEnabled(LinearLayout group, boolean enabled){
		for(int i = 0; i < group.getChildCount(); i++){
			View v = group.getChildAt(i);
			v.setEnabled(enabled);
		}
	}
	
	/**
	 * Fills the level and count fields that the sections display, and does nothing when active is
	 * false. The speaking and quiz levels change only when there is data; otherwise they keep
	 * their previous values.
	 */
	protected void updateProgress(boolean active){
		if (active) {
			TextMetrics metrics = TrainerApplication.getNetworkClient().getTrainingStats();
			if (metrics.count > 0) {
				speakingLevel = SentenceHtmlBuilder.scoreToPercent(metrics.scale);
			}
			double quizScore = TrainerApplication.getNetworkClient()
					.getOverallScore();
			if (quizScore > 0d) {
				// The score is a fraction, so 0.834 becomes 83.
				quizLevel = Math.round((float) quizScore * 100f);
			}
			// computeCoverage must run before the two storage reads below, because it sets
			// unitIdList. Math.ceil rounds up, so a ratio of 0.123 gives 13.
			coverageLevel = (int) Math.ceil(computeCoverage() * 100d);
			UnitStorage unitSet = TrainerApplication.getUnitStorage();
			sentenceCount = unitSet.getIntegerSetting(unitIdList);
			starsCount = unitSet.getCategoryCount(unitIdList);
			// A locale such as "pt-BR" looks up the resource named
			// "translation_dialog_flags_pt_br". An empty or null locale keeps the English flag.
			String language = TrainerApplication.getSettings().getLocale();
			ImageView flag = (ImageView) findViewById(ViewIds.flag);
			int drawableID = DrawableResourceIds.translation_dialog_flags_en;
			if (!TextUtils.isEmpty(language)) {
				drawableID = new VelbeTecUtils(this).getResourceId("translation_dialog_flags_"
						+ language.replace('-', '_').toLowerCase());
			}
			flag.setImageResource(drawableID);
		}
	}
	
	/**
	 * Calling run() on the Thread executes the runnable synchronously on the calling thread, and
	 * no new thread starts. The Thread object only marks the section as started, so a second call
	 * does nothing until stopSection clears the marker.
	 */
	private void startSection(ProfileSection section, boolean active) {
		if (active) {
			switch (section) {
				case SPEAKING: {
					if (speakingThread == null) {
						speakingThread = new Thread(speakingRunnable);
						speakingThread.run();
					}
					break;
				}
				case QUIZ: {
					if (quizThread == null) {
						quizThread = new Thread(quizRunnable);
						quizThread.run();
					}
					break;
				}
				case COVERAGE: {
					if (coverageThread == null) {
						coverageThread = new Thread(coverageRunnable);
						coverageThread.run();
					}
					break;
				}
				case SENTENCES_SPOKEN: {
					if (sentencesThread == null) {
						sentencesThread = new Thread(sentencesRunnable);
						sentencesThread.run();
					}
					break;
				}
				case STARS_EARNED: {
					if (starsThread == null) {
						starsThread = new Thread(starsRunnable);
						starsThread.run();
					}
					break;
				}
			}
		}
	}

	/**
	 * Because the marker Thread was never started, join returns at once and interrupt has no
	 * effect. The actual stop is removing pending posts of the section's runnable from its
	 * Handler, which happens even when the marker is null; the marker is then cleared.
	 */
	final void stopSection(ProfileSection section, boolean active) {
		if (active) {
			switch (section) {
				case SPEAKING: {
					if (speakingThread != null) {
						try {
							speakingThread.join();
							speakingThread.interrupt();
						} catch (InterruptedException e) {
							// no problem here
						} catch (Exception e) {
							Logger.debug("SP_SpUserProfileUiActivity", "Thread %s failed to stop",
									section.toString());
						}
					}
					speakingHandler.removeCallbacks(speakingRunnable);
					speakingThread = null;
					break;
				}
				case QUIZ: {
					if (quizThread != null) {
						try {
							quizThread.join();
							quizThread.interrupt();
						} catch (InterruptedException e) {
							// no problem here
						} catch (Exception e) {
							Logger.debug("SP_SpUserProfileUiActivity", "Thread %s failed to stop",
									section.toString());
						}
					}
					quizHandler.removeCallbacks(quizRunnable);
					quizThread = null;
					break;
				}
				case COVERAGE: {
					if (coverageThread != null) {
						try {
							coverageThread.join();
							coverageThread.interrupt();
						} catch (InterruptedException e) {
							// no problem here
						} catch (Exception e) {
							Logger.debug("SP_SpUserProfileUiActivity", "Thread %s failed to stop",
									section.toString());
						}
					}
					coverageHandler.removeCallbacks(coverageRunnable);
					coverageThread = null;
					break;
				}
				case SENTENCES_SPOKEN: {
					if (sentencesThread != null) {
						try {
							sentencesThread.join();
							sentencesThread.interrupt();
						} catch (InterruptedException e) {
							// no problem here
						} catch (Exception e) {
							Logger.debug("SP_SpUserProfileUiActivity", "Thread %s failed to stop",
									section.toString());
						}
					}
					sentencesHandler.removeCallbacks(sentencesRunnable);
					sentencesThread = null;
					break;
				}
				case STARS_EARNED: {
					if (starsThread != null) {
						try {
							starsThread.join();
							starsThread.interrupt();
						} catch (InterruptedException e) {
							// no problem here
						} catch (Exception e) {
							Logger.debug("SP_SpUserProfileUiActivity", "Thread %s failed to stop",
									section.toString());
						}
					}
					starsHandler.removeCallbacks(starsRunnable);
					starsThread = null;
					break;
				}
			}
		}
	}

	/**
	 * Only binds the views here; progress and listeners wait for onStart and onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}
	
	/**
	 * Progress is computed before the sections run, so the level fields are filled before any
	 * section runnable executes.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		updateProgress(active);
		for (ProfileSection section : ProfileSection.values()){
			startSection(section, active);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initOther();
		// Signed-in users get the sign-in background on the combined button and can change their
		// picture. Everyone else sees the shop button instead, and the separate sign-in button is
		// disabled and hidden.
		if (isSignedIn) {
			profileSideImage.setImageResource(DrawableResourceIds.my_profile_camera_ic);
			signInOrShopButton.setBackgroundResource(DrawableResourceIds.user_profile_sign_in_button);
			signInOrShopButton.setOnClickListener(signInClickListener);
			profilePicture.setOnClickListener(pictureClickListener);
		} else {
			signInOrShopButton.setBackgroundResource(DrawableResourceIds.shop_button);
			signInOrShopButton.setOnClickListener(shopClickListener);
			signInButton.setEnabled(false);
			setViewVisible(signInButton, false);
			// Guests can tap their name and their picture. Facebook users see their Facebook image
			// in place of the stored picture, and their Facebook id is written to the settings.
			if (!isFacebookUser) {
				isGuest = true;
				userName.setOnClickListener(nameClickListener);
				profilePicture.setOnClickListener(pictureClickListener);
				profileSideImage.setImageResource(DrawableResourceIds.my_profile_camera_ic);
			} else if (isFacebookUser) {
				facebookUserImage.setVisibility(View.VISIBLE);
				profilePicture.setVisibility(View.GONE);
				profileSideImage.setImageResource(DrawableResourceIds.my_profile_facebook_ic);
				FacebookLoginManager.loadProfilePicture(facebookUserImage);
				facebookUserImage.setBackgroundDrawable(getResources().getDrawable(
						DrawableResourceIds.white_bg));
				facebookUserImage.setPadding(borderSize, borderSize,
						borderSize, borderSize);
				facebookUserImage.invalidate();
				TrainerApplication.getSettings().setFacebookId(
						FacebookLoginManager.getCurrentUser().getId());
			}
			refreshUserName();
		}
		// The stored picture is shown only when its file existed in initOther, the picture size is
		// at least 1 dp and the user is not a Facebook user. A file that fails to decode leaves
		// the current image in place.
		showPicture = hasPicture && pictureSize > 0;
		if (isFacebookUser) {
			showPicture = false;
		}
		if (showPicture) {
			facebookUserImage.setVisibility(View.GONE);
			profilePicture.setVisibility(View.VISIBLE);
			Bitmap profileBitmap = BitmapFactory.decodeFile(imageFile
					.toString());
			if (profileBitmap != null) {
				setProfileBitmap(BitmapUtils.makeCircular(profileBitmap));
			}
		}
		// Animations are reloaded and animationDone is reset on every resume, before startPolling
		// runs the poller for the first time.
		animationDone = false;
		growAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				Anim.grow);
		shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				Anim.shake_vertical);
		startPolling();
	}

	/**
	 * Stops the poller and every section. Sections are started again only from onStart.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stopPolling();
		for (ProfileSection section : ProfileSection.values()){
			stopSection(section, active);
		}
	}

	/**
	 * Each section has its own Handler. stopSection removes a section's runnable only from the
	 * matching handler, so a runnable has to post there for stopping to cancel it.
	 */
	private Handler coverageHandler = new Handler();
	int coverageProgress = 0;
	
	/**
	 * The level fields are targets written by updateProgress, and the progress fields beside them
	 * start at 0.
	 */
	int coverageLevel = 0, speakingLevel = 0, quizLevel = 0, quizProgress = 0;
	Integer starsProgress = 0, sentencesProgress = 0;
	Integer starsCount = 0;
	int speakingGradeProgress = 0;
	Handler speakingHandler = new Handler(), quizHandler = new Handler(),
			sentencesHandler = new Handler(), starsHandler = new Handler();
}
