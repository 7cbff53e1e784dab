package com.velbetec.speechtrainer.unit.v4.pojos;

import com.velbetec.speechtrainer.unit.types.ContentKind;
import com.velbetec.speechtrainer.unit.types.MediaType;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Root(name = "Quiz")
public class QuizElement extends Element {

	private static final long serialVersionUID = 8865416931411577529L;

	/**
	 * Quiz type
	 */
	private ContentKind mQuizType = ContentKind.NONE;
	/**
	 * Does the Quiz contain a reference media
	 */
	private boolean mHasReferenceMedia = false;
	/**
	 * Is the Quiz initiated
	 */
	private boolean mIsInitiated = false;
	/**
	 * Result holder <Question index /<Question answers results>>>
	 */
	private Map<Integer, AnswerPair<Answer>> mResults = new HashMap<Integer, AnswerPair<Answer>>();

	/**
	 * Optional <code>submit</code> attribute; the quiz is submittable only if
	 * it is not null and true.
	 */
	@Attribute(name = "submit", required = false)
	private Boolean mSubmit;

	/**
	 * If not null and true, makes the quiz pausable
	 */
	@Attribute(name = "allowPause", required = false)
	private Boolean mIsPausable;

	/**
	 * Optional time limit of the Quiz, the Quiz is timed only if it is set.
	 */
	@Attribute(name = "timed", required = false)
	private Integer mTime;
	/**
	 * The Quiz Type
	 */
	@Attribute(name = "type", required = false)
	private String mType;
	/**
	 * A list of all the questions that are in the current Quiz.
	 */
	@ElementList(entry = "Question", name = "Question", inline = true)
	private List<Question> mQuestions;

	/**
	 * Answer class attached to a Question
	 */
	@Root(name = "Answer")
	public static class Answer implements Serializable {

		private static final long serialVersionUID = -8190537093102515415L;
		/**
		 * Is the current answer correct
		 */
		@Attribute(name = "correct", required = false)
		private Boolean mCorrect;
		/**
		 * The text resource id if the answer
		 */
		@Attribute(name = "textId", required = false)
		private int mTextId;
		/**
		 * The image file name
		 */
		@Attribute(name = "image", required = false)
		private String mImagePath;
		/**
		 * The audio file name
		 */
		@Attribute(name = "audio", required = false)
		private String mAudioPath;
		/**
		 * The answer type according to content's type such as text, image...
		 */
		private ContentKind mAnswerType = ContentKind.NONE;

		/**
		 * 
		 * {@inheritDoc}
		 */
		@Override
		public boolean equals(Object o) {

			// Two answers are equal exactly when their hash codes match, so equality depends only
			// on type, text id and correct flag; image and audio names are ignored.
			boolean result = true;

			if (o == null || !(o instanceof Answer)
					|| o.hashCode() != this.hashCode()) {
				result = false;
			}

			return result;
		}

		/**
		 * @return The audio path
		 */
		public String getAudioFileName() {
			return mAudioPath;
		}

		/**
		 * @return The image path
		 */
		public String getImageFileName() {
			return mImagePath;
		}

		/**
		 * @return The Text Id (Resource Identifier)
		 */
		public int getTextId() {
			return mTextId;
		}

		/**
		 * @return The Answer Type ( {@link ContentKind} such as text, image...)
		 */
		public ContentKind getType() {
			// The type is recomputed on each call; with no image and a text id of 0 it keeps the
			// last stored kind, which starts as NONE.
			if (mImagePath != null && mTextId == 0) {
				mAnswerType = ContentKind.IMAGE;
			} else if (mImagePath == null && mTextId != 0) {
				mAnswerType = ContentKind.TEXT;
			} else if (mImagePath != null && mTextId != 0) {
				mAnswerType = ContentKind.MIXED;
			}
			return mAnswerType;
		}

		/**
		 * 
		 * {@inheritDoc}
		 */
		@Override
		public int hashCode() {
			final int prime = 17;
			// Example: an answer of ordinal 1, text id 5 and correct true gives ((17+1)*31+5)*13
			// plus the hash of true.
			int result = prime + getType().ordinal();
			result = 31 * result + getTextId();
			result = 13 * result + (mCorrect == null ? 0 : mCorrect.hashCode());
			return result;
		}

		/**
		 * @return Is the current answer the correct one
		 */
		public boolean isCorrect() {
			return (mCorrect != null && mCorrect);
		}
	}

	/**
	 * Question class attached to a Quiz
	 */
	@Root(name = "Question")
	public static class Question implements Serializable {

		private static final long serialVersionUID = -3243338746941047818L;
		/**
		 * The current question time limitation
		 */
		@Attribute(name = "timed", required = false)
		private Integer mTime;
		/**
		 * This question's ID, the unique ID that represents the current
		 * question in this Quiz.
		 */
		@Attribute(name = "id")
		private int mId;
		/**
		 * The text resource id if the question contains text content
		 */
		@Attribute(name = "textId")
		private int mTextId;
		/**
		 * List of all the possible answers for the current question.
		 */
		@ElementList(name = "Answers")
		private List<Answer> mAnswers = new ArrayList<Answer>();
		/**
		 * All the question's media (if there is any).
		 */
		@ElementList(name = "all-media", required = false)
		private List<Media> mMedia;
		/**
		 * The question's reference medias (if there is any).
		 */
		private List<Media> mReferenceMedia = new ArrayList<Media>();
		/**
		 * This question's correct answer.
		 */
		private Answer mCorrectAnswer;
		/**
		 * The question media mapped by media type
		 */
		private HashMap<MediaType, Media> mMediaTypeMap = new HashMap<MediaType, Media>();

		/**
		 * The question type such as text, image, mixed ...
		 */
		private ContentKind mQuestionType = ContentKind.NONE;

		/**
		 * Init the media type map
		 */
		private void initTypeMap() {
			// Throws if mMedia is null; callers are expected to check it first. A later media of
			// the same kind replaces an earlier one, so only the last of each type is kept.
			for (Media currentMedia : mMedia) {
				if (currentMedia.isAudio()) {
					mMediaTypeMap.put(MediaType.AUDIO, currentMedia);
				} else if (currentMedia.isHtml()) {
					mMediaTypeMap.put(MediaType.HTML, currentMedia);
				} else if (currentMedia.isImage()) {
					mMediaTypeMap.put(MediaType.IMAGE, currentMedia);
				} else if (currentMedia.isVideo()) {
					mMediaTypeMap.put(MediaType.VIDEO, currentMedia);
				}
			}
		}

		/**
		 * @return The question answers
		 */
		public List<Answer> getAnswers() {
			return mAnswers;
		}

		/**
		 * @return The question correct answer
		 */
		public Answer getCorrectAnswer() {

			// The result is cached after the first non-null match; with no correct answer the list
			// is scanned again on every call and null is returned.
			if (mCorrectAnswer == null) {
				for (Answer answer : mAnswers) {
					if (answer.isCorrect()) {
						mCorrectAnswer = answer;
						break;
					}
				}
			}
			return mCorrectAnswer;
		}

		/**
		 * @return Question ID
		 */
		public int getId() {
			return mId;
		}

		/**
		 * @return The question media list
		 */
		public List<Media> getMedia() {
			return mMedia;
		}

		/**
		 * Returns media based on the role field, if no media holds this role in
		 * this Quiz then null is returned.
		 * 
		 * @param roleType
		 *            Media's role to lookup for.
		 * @return Media array holding the requested role.
		 */
		public List<Media> getMediaByRole(String roleType) {

			// Returns null rather than an empty list when nothing matches or there is no media.
			ArrayList<Media> details = null;
			if (null != mMedia) {
				for (Media currentMedia : mMedia) {

					if (null != currentMedia.getRole()
							&& currentMedia.getRole().equals(roleType)) {
						if (null == details) {
							details = new ArrayList<Media>();
						}
						details.add(currentMedia);
					}
				}
			}
			return details;
		}

		/**
		 * @returns the question media type ( according to {@link MediaType}
		 * @param mediaType
		 *            To return
		 * @return Return the requested media type
		 */
		public Media getMediaByType(MediaType mediaType) {
			Media result = null;
			// The map is built lazily the first time it is used; if no media matches any type it
			// stays empty and is rebuilt on every call.
			if ((mMediaTypeMap == null || mMediaTypeMap.size() < 1)
					&& mMedia != null) {
				initTypeMap();
			}
			if (mMediaTypeMap.containsKey(mediaType)) {
				result = mMediaTypeMap.get(mediaType);
			}
			return result;
		}

		/**
		 * @return The question reference media
		 */
		public List<Media> getReferenceMedia() {
			// mReferenceMedia starts as an empty list and is filled on use while it is still
			// empty and the question has media.
			if (mReferenceMedia.isEmpty() && mMedia != null) {
				for (Media currentMedia : this.mMedia) {
					if (currentMedia.isReferenceMedia()) {
						mReferenceMedia.add(currentMedia);
					}
				}
			}
			return mReferenceMedia;
		}

		/**
		 * @return The question text id
		 */
		public int getTextId() {
			return mTextId;
		}

		/**
		 * @return the current question time limitation
		 */
		public int getTime() {
			// -1 means no time limit; isTimed relies on this value.
			return mTime != null ? mTime : -1;
		}

		/**
		 * @return this Question's Type such as text, image, mixed...
		 */
		public ContentKind getType() {
			if (mQuestionType.equals(ContentKind.NONE)) {
				// Needs at least one answer, otherwise get(0) throws. The result is cached once it
				// is not NONE.
				ContentKind referenceType = mAnswers.get(0).getType();

				for (int i = 1; i < mAnswers.size(); ++i) {
					ContentKind currentType = mAnswers.get(i).getType();
					if (!currentType.equals(referenceType)) {
						referenceType = ContentKind.MIXED;
						break;
					}
					referenceType = currentType;
				}
				mQuestionType = referenceType;
			}
			return mQuestionType;
		}

		/**
		 * @return Does this Question have any media files
		 */
		public boolean hasMedia() {
			return (mMedia != null && mMedia.size() > 0);
		}

		/**
		 * @return Does this Question has a certain media type (according to {@link MediaType}
		 * @param mediaType
		 *            Medua Type to check
		 * @return return true if Media Type exists otherwise false
		 */
		public boolean hasMediaType(MediaType mediaType) {
			// Like getMediaByType, this checks mMedia for null before building the map.
			if ((mMediaTypeMap == null || mMediaTypeMap.size() < 1)
					&& mMedia != null) {
				initTypeMap();
			}
			return mMediaTypeMap.containsKey(mediaType);
		}

		/**
		 * @return Does this Question have any time limitation
		 */
		public boolean isTimed() {
			return getTime() != -1;
		}

		/**
		 * Shuffles the answers array
		 */
		public void shuffleAnswers() {
			Collections.shuffle(mAnswers);
		}
	}

	/**
	 * Add a result to this particular Quiz for a certain question
	 * 
	 * @param questionId
	 *            Question IDs
	 * @param selectedAnswer
	 *            Selected Answer
	 * @param correctAnswer
	 *            Correct Answer
	 */
	public void addResult(int questionId, Answer selectedAnswer,
			Answer correctAnswer) {
		// A second result for the same question id replaces the first.
		mResults.put(questionId, new AnswerPair<Answer>(selectedAnswer,
				correctAnswer));
	}

	/**
	 * @return Get the number of questions in this Quiz
	 */
	public int getNumberOfQuestions() {
		// Throws if the quiz was parsed without any questions.
		return mQuestions.size();
	}

	/**
	 * 
	 * Returns the question at the requested index
	 * 
	 * @param index
	 *            The index of the question
	 * 
	 * @return The question stored at index position
	 * 
	 */

	public Question getQuestion(int index) {
		Question result = null;
		// Out-of-range indexes return null instead of throwing.
		if (index >= 0 && index < mQuestions.size()) {
			result = mQuestions.get(index);
		}
		return result;
	}

	/**
	 * Return a list of all the questions in this Quiz.
	 * 
	 * @return List of all the questions in this Quiz.
	 */
	public List<Question> getQuizQuestions() {
		return mQuestions;
	}

	/**
	 * @return The Quiz Type
	 */
	public String getQuizType() {
		return mType;
	}

	/**
	 * @param index
	 *            The question index
	 * @return The result at the current index
	 */
	public AnswerPair<Answer> getResult(int index) {
		return mResults.get(index);
	}

	/**
	 * @return The time limitation for this Quiz
	 */
	public int getTime() {
		return mTime != null ? mTime : -1;
	}

	/**
	 * @return The Quiz content type, MIXED if the questions' types differ
	 */
	public ContentKind getType() {
		if (mQuizType.equals(ContentKind.NONE)) {
			// Needs at least one question; a single question that differs from the first makes the
			// whole quiz MIXED.
			ContentKind referenceType = mQuestions.get(0).getType();

			for (int i = 1; i < mQuestions.size(); ++i) {
				ContentKind currentType = mQuestions.get(i).getType();
				if (!currentType.equals(referenceType)) {
					referenceType = ContentKind.MIXED;
					break;
				}
				referenceType = currentType;
			}
			mQuizType = referenceType;
		}

		return mQuizType;
	}

	/**
	 * @return Does this quiz has any reference media inside of it's questions
	 */
	public boolean hasReferenceMedia() {
		return mHasReferenceMedia;
	}

	/**
	 * Init the Quiz, Init is only called upon first use of the Quiz
	 */
	public void init() {

		// Check if the Quiz was not initiated, if not go ahead
		if (!mIsInitiated) {

			// If the Quiz has any questions
			if (mQuestions != null) {

				// Check the first question for reference media
				for (Question question : mQuestions) {
					// Only the first question is examined, because of the unconditional break
					// below; reference media in later questions is not detected.
					List<Media> medias = question.getMedia();
					if (medias != null) {
						for (Media media : medias) {
							// If the question has a reference media then the
							// quiz has a reference media.
							if (media.isReferenceMedia()) {
								mHasReferenceMedia = true;
								break;
							}
						}
					}
					// Check only the first question
					break;
				}

				// The quiz has just been initiated, so set the flag to true
				mIsInitiated = true;
			}
		}
	}

	/**
	 * @return if the pause option in the Quiz is not null and true
	 */
	public boolean isPausable() {
		return (mIsPausable != null && mIsPausable);
	}

	/**
	 * @return if the submit option in the Quiz is not null and true
	 */
	public boolean isSubmittable() {
		return (mSubmit != null && mSubmit);
	}

	/**
	 * @return If the time options in the Quiz has value.
	 */
	public boolean isTimed() {
		return getTime() != -1;
	}
}
