/*
 * Intercepts link taps in a WebView. A URL with the sp scheme carries unit, sentence and word ids
 * in its path, and a matching vocabulary word starts the flashcard stage with the sentence and
 * word ids as extras. URLs with any other scheme are left for the WebView to load.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velbetec.speechtrainer.sp_new_client.units.LessonUnit;
import com.velbetec.speechtrainer.unit.UnitProvider;
import com.velbetec.speechtrainer.unit.Word;
import flow.engine.ads.FlowEngine;
import app.logging.Logger;

import java.net.URI;
import java.util.List;

public class WordLinkWebViewClient extends WebViewClient {
    Activity activity;
    private final String className = WordLinkWebViewClient.class.getSimpleName();

    public WordLinkWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        URI uri = URI.create(url);
        if (uri.getScheme().equals("sp")){ //Sp protocol - start flashcard stage with specific word when word chosen
        	//Get unit ID
        	String[] segments = uri.getPath().split("/");
        	// A path such as "/12/3/7" splits into "", "12", "3" and "7", so the ids start at
        	// index 1: unit 12, sentence 3, word 7.
        	long unitID = Long.parseLong(segments[1]);
        	int sentenceID = Integer.parseInt(segments[2]);
        	int wordID = Integer.parseInt(segments[3]);

        	//activation of flashcard
        	LessonUnit unit = (LessonUnit) UnitProvider.getInstance().getUnitData(unitID);
        	List<Word> words =  unit.vocabulary.getWords();
        	if (words != null) {
        		// The loop does not stop at a match, so each word with this id starts a stage.
        		for (Word word : words) {
                	if (word.getId() == wordID) {
                		FlowEngine.StageInfo stageTraining = FlowEngine.getInstance().createStageInfo("flashcard");
                		stageTraining.putIntExtra("com.velbetec.speechtrainer.sp.SENTENCE_ID_KEY", sentenceID);
                		stageTraining.putIntExtra("com.velbetec.speechtrainer.sp.WORD_ID_KEY", wordID);
                		stageTraining.start(activity);
                		
                	}
            	}
        	}
        	else {
        		Logger.debug(className, "The words list on the xml was null (vocabulary)");
        	}
        	
        	// Returning true keeps the WebView from navigating to sp links, even when no word
        	// matched.
        	return true;
        } else{
            // False lets the WebView load the URL itself.
            return false;
        }

    }
}
