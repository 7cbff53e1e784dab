package com.velbetec.speechtrainer.sp_new_client.ui;

import android.widget.TextView;

import com.velbetec.speechtrainer.sp_new_client.ViewIds;

/** Exercise activity base; shows the title passed in the intent extras.
*/
public abstract class SpExerciseActivityBase extends SpUiActivityBase{

  /**
   * Runs after super.onResume so the title from the extra overrides any title the base class set;
   * a missing extra or view leaves it alone.
   */
  @Override
  protected void onResume(){
    super.onResume();
    TextView   title = (TextView) findViewById(ViewIds.title);
    String titleText = getIntent().getStringExtra("com.velbetec.speechtrainer.sp.KEY_TITLE");
    if (titleText != null && title != null) title.setText(titleText);
  }
}
