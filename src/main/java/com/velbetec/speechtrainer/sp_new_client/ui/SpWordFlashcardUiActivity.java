/*
 * Shows one vocabulary word as a flashcard: the word, its description, an example sentence in
 * quotes and an optional picture. The word is chosen from the current lesson unit by ids passed in
 * the intent. Views are looked up in onCreate and filled in on every onResume. Opening the card
 * zooms in and finishing it zooms out.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import app.logging.Logger;
import com.velbetec.speechtrainer.strings.StringCache;
import com.velbetec.speechtrainer.sp_new_client.Anim;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.units.LessonUnit;
import com.velbetec.speechtrainer.unit.Word;

import java.util.List;

public class SpWordFlashcardUiActivity extends SpUiActivityBase
{
    private static final String TAG = SpWordFlashcardUiActivity.class.getSimpleName();
    public static final int requestCode = SpUiActivityBase.nextRequestCode();
    protected TextView titleText;
    private TextView definitionText;
    private TextView sentenceText;
    private ImageView imageView;

	@Override
	protected String getScreenName() {
		return "Word Flashcard";
	}

	@Override
	protected int getLayoutResId()
	{
		return LayoutRes.word_flashcard;
	}

	@Override
	protected int getResultRequestCode() 
	{
		return requestCode;
	}

	@Override
	protected String getLogTag() 
	{
		return TAG;
	}	
	
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish, so the zoom-out replaces the default exit transition.
		overridePendingTransition(Anim.zoom_out, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(Anim.zoom_in, 0);
		titleText = (TextView)findViewById(ViewIds.title);
		definitionText = (TextView)findViewById(ViewIds.definition);
		sentenceText = (TextView)findViewById(ViewIds.sentence);
		imageView = (ImageView)findViewById(ViewIds.image);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both ids default to -1 when absent. If no word has the requested id, the views keep
		// their layout text.
		int currentSentenceId = getIntent().getIntExtra("com.velbetec.speechtrainer.sp.SENTENCE_ID_KEY", -1);
		int currentWordId =  getIntent().getIntExtra("com.velbetec.speechtrainer.sp.WORD_ID_KEY", -1);
		
		// getUnit must return a LessonUnit here, or the cast throws ClassCastException.
		LessonUnit unit = (LessonUnit)getUnit();

		List<Word> words = unit.vocabulary.getWords();
		if(words!=null){
			// The loop does not stop at a match, so with duplicate ids the last match sets the
			// texts. A later match without a picture keeps the earlier image.
			for (Word word : words) {
				if(word.getId()==currentWordId){
					titleText.setText(word.getText());
					definitionText.setText(word.getDescription());
					// The sentence text is looked up by the unit owner's id and the sentence id,
					// then wrapped in double quotes.
					sentenceText.setText("\"" + StringCache.current().getString(unit.owner.id, currentSentenceId) + "\"");
					if(word.getPicture() != null) {
						// The unit directory and the picture's name are joined with a slash and
						// parsed as a URI.
						Uri imgPath = Uri.parse(unit.owner.getDirectory()+"/"+word.getPicture());
						imageView.setImageURI(imgPath);
					}
				}
			}
		}
		else{
			Logger.debug(TAG,"The words list on the xml was null (vocabulary)");
		}
		
	}
}
