/*
 * Screen shown after login that collects gender, age group and native language, acting as the
 * passive view for GenderAgeFormPresenter. onCreate binds the views, hides the age-group and
 * language sections, and sends clicks to the presenter. The presenter calls back through the
 * GenderAgeFormView methods to mark selections, swap icons, and reveal and scroll to sections. The
 * language spinner reports its selections straight to the presenter. After the first layout, a
 * posted GenderSectionLayoutTask sizes the gender section from the screen and header heights.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.user_details_input_after_login;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.velbetec.speechtrainer.AgeGroup;
import com.velbetec.speechtrainer.Gender;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.SpUiActivityBase;
import com.velbetec.speechtrainer.util.NetworkHelper;

import flow.engine.ads.FlowEngine;

public class GenderAgeFormAfterLoginActivity extends SpUiActivityBase
    implements GenderAgeFormView, View.OnClickListener {

  private View header;
  private View genderSection;
  private ScrollView scrollView;
  private View maleIcon;
  private View femaleIcon;
  private View ageGroupFormSection;
  private View nativeLanguageSection;
  private Spinner languagePicker;
  private View saveButton;
  /**
   * Created in onCreate before the spinner listener is attached; every click handler below
   * forwards to it.
   */
  private GenderAgeFormPresenter presenter;
  private View kidAgeGroup;
  private ImageView kidAgeGroupIcon;
  private View teenAgeGroup;
  private ImageView teenAgeGroupIcon;
  private View adultAgeGroup;
  private ImageView adultAgeGroupIcon;

  /**
   * Called once from onCreate; the presenter keeps this activity as its view for every later
   * callback.
   */
  protected GenderAgeFormPresenter createPresenter() {
    return new GenderAgeFormPresenter(this);
  }


  @Override
  public void setGender(Gender gender) {
    // Both icons are cleared first so at most one stays selected; a Gender other than MALE or
    // FEMALE returns with neither marked.
    maleIcon.setSelected(false);
    femaleIcon.setSelected(false);
    final View genderIcon;
    switch (gender) {
      case MALE:
        genderIcon = maleIcon;
        break;
      case FEMALE:
        genderIcon = femaleIcon;
        break;
      default:
        return;
    }
    genderIcon.setSelected(true);
  }

  @Override
  public void setAgeGroup(AgeGroup ageGroup) {
    // All three are cleared first so at most one age group stays selected; any other AgeGroup
    // value leaves none marked.
    kidAgeGroup.setSelected(false);
    teenAgeGroup.setSelected(false);
    adultAgeGroup.setSelected(false);
    final View ageGroupView;
    switch (ageGroup) {
      case KID:
        ageGroupView = kidAgeGroup;
        break;
      case TEEN:
        ageGroupView = teenAgeGroup;
        break;
      case ADULT:
        ageGroupView = adultAgeGroup;
        break;
      default:
        return;
    }
    ageGroupView.setSelected(true);
  }

  @Override
  public void setGenderIcons(Gender gender) {
    // Only the three icon images change; the age-group selection state is untouched. For a value
    // other than MALE or FEMALE the previous images stay.
    switch (gender) {
      case MALE:
        kidAgeGroupIcon.setImageResource(DrawableResourceIds.age_group_m1);
        teenAgeGroupIcon.setImageResource(DrawableResourceIds.age_group_m2);
        adultAgeGroupIcon.setImageResource(DrawableResourceIds.age_group_m3);
        break;
      case FEMALE:
        kidAgeGroupIcon.setImageResource(DrawableResourceIds.age_group_f1);
        teenAgeGroupIcon.setImageResource(DrawableResourceIds.age_group_f2);
        adultAgeGroupIcon.setImageResource(DrawableResourceIds.age_group_f3);
        break;
      default:
        return;
    }
  }

  @Override
  public void setAgeGroupFormVisible(boolean visible) {
    NetworkHelper.setViewVisible(ageGroupFormSection, visible);
  }

  @Override
  public void setSaveButtonVisible(boolean visible) {
    NetworkHelper.setViewVisible(saveButton, visible);
  }

  @Override
  public void setNativeLanguageVisible(boolean visible) {
    NetworkHelper.setViewVisible(nativeLanguageSection, visible);
  }

  @Override
  public void navigateToMain() {
    // Ad tracking is set up before the main flow starts, and finish() closes this form so Back
    // from the main screen does not return here.
    TrainerApplication.initAdTracking();
    FlowEngine.getInstance().initiateFlow("Main").start(this);
    finish();
  }

  @Override
  public void onClick(View view) {
    // Dispatches by view id, and clicks from any other view are ignored. The spinner is not routed
    // here, because its selections go directly to the presenter.
    int viewId = view.getId();
    if (viewId == ViewIds.male_icon) {
      presenter.onGenderSelected(Gender.MALE);
    } else if (viewId == ViewIds.female_icon) {
      presenter.onGenderSelected(Gender.FEMALE);
    } else if (viewId == ViewIds.kidAgeGroup) {
      presenter.onAgeGroupSelected(AgeGroup.KID);
    } else if (viewId == ViewIds.teenAgeGroup) {
      presenter.onAgeGroupSelected(AgeGroup.TEEN);
    } else if (viewId == ViewIds.adultAgeGroup) {
      presenter.onAgeGroupSelected(AgeGroup.ADULT);
    } else if (viewId == ViewIds.saveButton) {
      presenter.onSaveClicked();
    }

  }

  @Override
  protected int getLayoutResId() {
    return LayoutRes.user_details_input_after_login;
  }

  @Override
  protected int getResultRequestCode() {
    return 0;
  }

  @Override
  protected String getLogTag() {
    return "UserDetailsInputAfterLoginActivity";
  }

  /**
   * Runs from GenderSectionLayoutTask once the header has been measured; only the height is
   * replaced and the other layout params are kept.
   */
  final void layoutGenderSection() {
    ViewGroup.LayoutParams layoutParams = genderSection.getLayoutParams();
    layoutParams.height = computeGenderSectionHeight();
    genderSection.setLayoutParams(layoutParams);
  }

  // The gender section takes 30% of the screen height below the header.
  private int computeGenderSectionHeight() {
    // Example: heightPixels 1920 and a 200 px header give 1720 px, and 3 * 1720 / 10 = 516 px;
    // multiplying before dividing leaves integer truncation to the last step.
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int screenHeight = metrics.heightPixels;
    int headerHeight = header.getMeasuredHeight();
    int contentHeight = screenHeight - headerHeight;
    return 3 * contentHeight / 10;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The presenter must exist before it is handed to the spinner as its item-selected listener
    // further down.
    presenter = createPresenter();

    header = findViewById(ViewIds.header);
    // Posting defers the sizing until the header has been laid out. Called directly here,
    // getMeasuredHeight would still be 0 and the section would take 30% of the whole screen.
    header.post(new GenderSectionLayoutTask(this));

    scrollView = (ScrollView) findViewById(ViewIds.scrollView);
    genderSection = findViewById(ViewIds.genderSection);
    ageGroupFormSection = findViewById(ViewIds.ageGroupFormSection);
    // The age-group and language sections start hidden; the presenter reveals them as gender and
    // age group are chosen.
    setAgeGroupFormVisible(false);

    nativeLanguageSection = findViewById(ViewIds.nativeLanguageSection);
    setNativeLanguageVisible(false);

    maleIcon = findViewById(ViewIds.male_icon);
    maleIcon.setOnClickListener(this);

    femaleIcon = findViewById(ViewIds.female_icon);
    femaleIcon.setOnClickListener(this);

    kidAgeGroup = findViewById(ViewIds.kidAgeGroup);
    kidAgeGroup.setOnClickListener(this);
    kidAgeGroupIcon = (ImageView) findViewById(ViewIds.kidAgeGroupIcon);

    teenAgeGroup = findViewById(ViewIds.teenAgeGroup);
    teenAgeGroup.setOnClickListener(this);
    teenAgeGroupIcon = (ImageView) findViewById(ViewIds.teenAgeGroupIcon);

    adultAgeGroup = findViewById(ViewIds.adultAgeGroup);
    adultAgeGroup.setOnClickListener(this);
    adultAgeGroupIcon = (ImageView) findViewById(ViewIds.adultAgeGroupIcon);

    languagePicker = (Spinner) findViewById(ViewIds.languagePickerButton);
    // The adapter uses the presenter's static list, so the position the spinner reports is an
    // index into the same list the presenter reads.
    LanguageAdapter languageAdapter = new LanguageAdapter(this, GenderAgeFormPresenter.languages);
    languagePicker.setAdapter(languageAdapter);
    languagePicker.setOnItemSelectedListener(presenter);

    saveButton = findViewById(ViewIds.saveButton);
    saveButton.setOnClickListener(this);
  }

  @Override
  public void showNativeLanguageSection() {
    // Brings the newly revealed section into view; the presenter calls this right after making the
    // section visible.
    NetworkHelper.scrollToView(scrollView, nativeLanguageSection);
  }

  @Override
  public void showAgeGroupSection() {
    NetworkHelper.scrollToView(scrollView, ageGroupFormSection);
  }
}
