package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

import android.util.SparseArray;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.mrcp.response.RecognitionResult;
import com.velbetec.speechtrainer.session.SpeakingSessionRecord;
import com.velbetec.speechtrainer.sp_new_client.units.LessonUnit;
import com.velbetec.speechtrainer.strings.StringCache;
import com.velbetec.speechtrainer.unit.ReferredSentence;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.UnitInfo;
import com.velbetec.speechtrainer.unit.Word;
import app.logging.Logger;

import java.util.List;
import java.util.Locale;

public class SentenceHtmlBuilder {
	
	private static final String LOG_TAG = "r";
	private static boolean demoMode = false;
	
	/**
	 * Translates a word score to a percentage, starting at 60 for a score of 1 and capped at 100.
	 */
	public static int scoreToPercent(float scaledScore){
		// Example: score 1 gives 60, score 4 gives 105 capped to 100; a score below 1 drops under
		// 60.
		return Math.min(100, Math.round((scaledScore-1) / 3 * 45 + 60));
	}
	
	
	/**
	 * Returns the recorder's score of the unit, rounded up.
	 */
	public static int getSentenceScore(LessonUnit unit) {
		return (int) Math.ceil(TrainerApplication.getNetworkClient().scoreOfUnit(unit));
	}
	

	/**
	 * Return the average score of all recorded sessions of a unit, each session being the average of its word scores.
	 * @param unit
	 * @return
	 */
	public static int getUnitScore(Unit unit) {
		// With no records, sum/size is 0/0, which gives NaN and rounds to 0; a record with no
		// scores also adds NaN.
		List<SpeakingSessionRecord> units = TrainerApplication.getNetworkClient().listLiveSessions(unit);
		float sum = 0f;
		for (int i=0; i < units.size(); i++) {
			float[] scores = units.get(i).scores;
			float tempSum = 0;
			for (int j=0; j < scores.length; j++) {
				tempSum += scores[j];
			}
			sum+= tempSum/scores.length;
		}
		return Math.round(sum/units.size());
	}

	/**
	 * Maps the word positions of a sentence to the vocabulary words that refer to them.
	 * @param vocabulary An array of {@link Word} in the vocabulary of a given unit.
	 * @return A SparseArray from word position to the referring word.
	 */
	public static SparseArray<Word> indexWordsBySentence(int sentenceID, List<Word> vocabulary) {
		
		SparseArray<Word> words = new SparseArray<Word>();

		if (vocabulary != null) {
			for (Word word: vocabulary) {
				// Only the first reference to the sentence counts per word; a later word on the
				// same position replaces an earlier one.
				for ( ReferredSentence referredSentence : word.getReferredSentences()) {
					if (referredSentence.getSentenceId() == sentenceID){
						for (int id : referredSentence.getWordIndexes()){
							words.put(id, word);
						}
						break;
					}
				}
			}
		} else {
			Logger.debug(LOG_TAG, "The words list on the xml is null (in the vocabulary)");
		}
		return words;
	}
	
	

	/**
	 * Builds the sentence html with a link tags around any words that are referenced in the vocabulary.
	 * With 'use_settings' the sentence text of the settings language is used as is, without links.
	 * @param sentenceID The id of the sentence.
	 * @param unit The unit that has the sentence and all the scores. 
	 * @return The complete html.
	 */
	public static String buildSentenceHtml(int sentenceID, LessonUnit unit, boolean use_settings) {
		return buildSentenceHtmlWithClass(sentenceID, unit, use_settings, "");
	}
	
	/** Builds the sentence html with a link tags around any words that are referenced in the vocabulary.
	 * Sets the given CSS class on the body.
	 * With 'use_settings' the sentence text of the settings language is used as is, without links.
	 * @param sentenceID The id of the sentence.
	 * @param unit The unit that has the sentence and all the scores. 
	 * @return The complete html.
	 */
	private static String buildSentenceHtmlWithClass(int sentenceID, LessonUnit unit, boolean use_settings, String htmlClass) {
		String content = null;
		if (use_settings){
			String language = TrainerApplication.getSettings().getLocale();
			StringCache cache = StringCache.forLanguage(language);
			content = cache.getString(unit.owner.id, sentenceID);
		}
		else{
			final String preferredText = TrainerApplication.getStatsTracker().getCurrentLanguage();
			StringCache cache = StringCache.forLanguage(preferredText);
			content = cache.getString(unit.owner.id, sentenceID);
			// A missing translation gives an empty page without the CSS class.
			if (content == null) return wrapHtml("");
			SparseArray<Word> words = indexWordsBySentence(sentenceID, unit.vocabulary.getWords());

			StringBuilder sentenceBuilder = new StringBuilder();
			// Apostrophes count as word characters, so "don't" stays one word and keeps the
			// position numbering.
			String [] sentenceWords = content.split("[^0-9a-zA-Z']");
			// splitting to get the seperators (non letters) 
			String [] wordSeperators = content.split("[0-9a-zA-Z']");
			int separatorsIndex = 0;
			int wordIndex = 0;
			for (String word : sentenceWords) {
				Word currentWord = null;		
				// A leading separator yields one empty first piece, appended before the sentence
				// starts so separators stay aligned.
				if (word.length() == 0) {
					// empty pieces are skipped once the sentence has started
					if (sentenceBuilder.length() > 0){
						continue;
					}
					currentWord = null;
				} else {
					// wordIndex counts only non-empty words, matching the word indexes stored by
					// indexWordsBySentence.
					currentWord = words.get(wordIndex);
					wordIndex++;
				}
				
				if (currentWord != null) {
					sentenceBuilder.append(String.format(Locale.US,
							"<a href='sp://word/%d/%d/%d'>%s</a>", 
					unit.owner.id, sentenceID, currentWord.getId(), word));

				} else {
					sentenceBuilder.append(word);
				}
				// adding seperators between words
				String separator = "";
				// Each word takes the next non-empty separator, or none once they run out.
				while (separator.length() == 0 && separatorsIndex < wordSeperators.length){
					separator = wordSeperators[separatorsIndex];
					separatorsIndex++;
				}
				sentenceBuilder.append(separator);
			}
			content = sentenceBuilder.toString();
		}
		return wrapHtmlWithClass(content, htmlClass);
	}
	
	/**
	 * Must pair with openingTag for the same position: a linked word closes with a, any other with
	 * span.
	 */
	private static String closingTag(SparseArray<Word> words, int wordIndex){
		String closingTag = null;
		
		if ((words != null) && 
				(words.get(wordIndex) != null)){
			closingTag = "</a>";
		} else {
			closingTag = "</span>";
		}
		
		return closingTag;
	}
	
	private static String openingTag(LessonUnit unit, int sentenceID, SparseArray<Word> words, int wordIndex){
		
		String openingTag = "<span ";
		
		if ((unit != null) &&
				(words != null) && 
				(words.get(wordIndex) != null)){
			Word word = words.get(wordIndex);
			if (word != null) {
				openingTag = String.format(Locale.US,
						"<a href='sp://word/%d/%d/%d' ", 
				unit.owner.id, sentenceID, 
				word.getId());
			}
		}
		return openingTag;
	}
	
	public static String renderSentence(UnitInfo unitInfo, LessonUnit unit){
		
		String html = null;
		
		if (demoMode) {
			html = "<html><head><link rel='stylesheet' type='text/css' href='sentence_web_view.css'/></head><body>Hello Mr. Andrews. This is Peter William from ABC company. I was wondering if we could get together tomorrow to talk about the new project.</body></html>";
			return html;
		}
		
		int sentenceID = unitInfo.unit.sentenceStringId;
		
		if (unitInfo.resources == null) {
			String htmlClass = "";
			
			// Position 2 leaves the class empty; below is "bad", above is "good".
			if (unitInfo.position < 2) {
				htmlClass = "bad";
			} else if (unitInfo.position > 2) {
				htmlClass = "good";
			}
			
			html = buildSentenceHtmlWithClass(sentenceID, unit, false, htmlClass); // creates linked sentence (without coloring)
		} 
		else {
			SparseArray<Word> words = indexWordsBySentence(sentenceID, unit.vocabulary.getWords());
			
			html = wrapHtml(buildWordSpans(unitInfo.resources, unit, sentenceID, words));
		}
		
		return html;
	}
	
	private static String wrapHtml(String html) {
		return wrapHtmlWithClass(html, null);
	}
	
	private static String wrapHtmlWithClass(String html, String htmlClass) {
		String classString = "";
		
		if (htmlClass != null) {
			classString = String.format(Locale.US, " class='%s'", htmlClass);
		}
		
		return String.format(Locale.US, "<html><head><link rel='stylesheet' type='text/css' href='sentence_web_view.css'/></head><body%s>%s</body></html>", 
				classString,
				html);
	}

	private static String buildWordSpans(RecognitionResult.RecognizedWord[] recognizedWords, LessonUnit unit, int sentenceID, SparseArray<Word> words) {
		StringBuilder htmlBuilder = new StringBuilder();
		
		for (int i = 0; i < recognizedWords.length; ++i) {
			RecognitionResult.RecognizedWord word = recognizedWords[i];
			
			StringBuilder spanStartBuilder = new StringBuilder();
			spanStartBuilder.append(openingTag(unit, sentenceID, words, i));
			
			String spanEnd = closingTag(words, i);
			
			// The same thresholds as the position classes: grade 2 gets no class.
			if (word.grade < 2) {
				spanStartBuilder.append("class='bad'");
			} else if (word.grade > 2) {
				spanStartBuilder.append("class='good'");
			} 
			
			// A trailing hyphen is removed from the text and used as the spacer, so hyphenated
			// parts join without a space.
			spanStartBuilder.append(String.format(Locale.US, ">%s", (word.text.endsWith("-") ? word.text.substring(0, word.text.length() - 1) : word.text)));
			
			String spacer = " ";
			
			if (word.text.endsWith("-")) {
				spacer = "-";
			}
		
			htmlBuilder.append(spanStartBuilder).append(spanEnd).append(spacer);
		}
		
		return htmlBuilder.toString();
	}
}
