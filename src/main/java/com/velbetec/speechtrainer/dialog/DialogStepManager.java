package com.velbetec.speechtrainer.dialog;

import app.logging.Logger;
import com.velbetec.speechtrainer.mrcp.ErrorResult;
import com.velbetec.speechtrainer.mrcp.RecognitionResult;
import com.velbetec.speechtrainer.mrcp.Sentence;
import com.velbetec.speechtrainer.mrcp.SuccessResult;
import com.velbetec.speechtrainer.recognizer.RecognizerChannelProvider;
import com.velbetec.speechtrainer.strings.StringCache;
import com.velbetec.speechtrainer.transport.Transport;
import com.velbetec.speechtrainer.unit.DialogNodeDeviceSide;
import com.velbetec.speechtrainer.unit.DialogNodeUserSide;
import com.velbetec.speechtrainer.unit.UnitInfo;
import com.velbetec.speechtrainer.unit.UnitNode;
import com.velbetec.speechtrainer.worker.AudioInputWorker;
import com.velbetec.speechtrainer.worker.DataSplitter;
import com.velbetec.speechtrainer.worker.DiskWriter;
import com.velbetec.speechtrainer.worker.EncodingWorker;
import com.velbetec.speechtrainer.worker.RtpAudioSendingWorker;

import java.io.File;
import java.io.IOException;

/**
 * A manager of a single step in the dialog flow. This will play the video +
 * audio (granted audio is present), track audio as user speaks, send said audio
 * to voice recognition, and report/produce the correct recognition status.
 *
 */
public class DialogStepManager implements DialogHost {

	/**
	 * Log tag shared by every message this step manager writes.
	 */
	private static final String TAG = "SP_ST DialogStepManager";

	protected final DialogScreen host;
	protected UnitInfo currentStep;
	protected DialogNodeUserSide[] sentences;

	/**
	 * Step state flags; cancelled and skipped are checked after each blocking call so that a reset
	 * or skip ends the step early.
	 */
	boolean audioRequested;
	boolean videoEnded;
	private boolean videoClosing;
	boolean cancelled;
	protected boolean skipped = false;
	boolean stepDone;
	private File recordingFile;
	protected final long unitId;
	protected final int totalSteps;
	protected final int stepNumber;
	protected final DialogNodeDeviceSide unit; // current unit
	protected final String recordingDir;
	protected AudioInputWorker audioInput;
	DataSplitter splitter;
	EncodingWorker encoder;
	RtpAudioSendingWorker rtpSender;
	DiskWriter recordingWriter;
	private final Object uiLock = new Object();

	public DialogStepManager(UnitNode unitNode, DialogScreen host,
							 AudioInputWorker audioInput, DialogNodeDeviceSide unit,
							 String recordingDir, int totalSteps, int stepNumber) {

		this.cancelled = false;
		this.audioInput = audioInput;
		this.host = host;
		this.unitId = unitNode.owner.id;
		this.totalSteps = totalSteps;
		this.stepNumber = stepNumber;
		this.unit = unit;
		this.recordingDir = recordingDir;
		this.currentStep = null;
		// Audio input starts out not saving; recording begins only when recognizeUserSpeech builds
		// the splitter.
		audioInput.stopSaving();
	}

	/**
	 * Subclasses must override this; the base version throws a NullPointerException.
	 */
	protected DialogNodeUserSide[] createSentences(DialogNodeDeviceSide dialogNode) {
		// provided by subclasses
		throw null;
	}

	/**
	 * 2. Shows the UI elements that correspond to the current step. Video
	 * and/or text highlighting. 3. Starts recognition resources and triggers
	 * buffering resources
	 */
	private void runStepDialog() {

		final MediaUris media = unit.media;
		final DialogNodeUserSide[] unitSentences = unit.userOptions;
		final boolean hasSentences = (unitSentences != null && unitSentences.length > 0);
		// Step 2 - show video/sentences
		if (hasSentences) {
			final Runnable r = new ShowStepRunnable(this, media);
			runOnUiAndWait(r);
			recognizeUserSpeech();
		} else { // DEVICE-SIDE ONLY
			// For device-side-only nodes there is no recognition, so this thread blocks on a
			// private lock until the UI runnable releases it.
			final Object lockObj = new Object();
			Logger.debug(TAG, "No user side sentences. Device side was the last.");
			synchronized (lockObj) {
				final Runnable r = new ShowStepWithLockRunnable(this, media, lockObj);
				runOnUiAndWait(r);
				try {
					// The wait is entered while lockObj is held, so a notify issued by the
					// runnable after runOnUiAndWait returns cannot be missed.
					lockObj.wait();
				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 7. Records the user's speech, waits for the video to close and gets the
	 * recognition result for the sentences. 8. Gets the score from the server
	 * and finishes the recording.
	 */
	private void recognizeUserSpeech() {
		// Workers left over from an earlier attempt are cleared first so that the new splitter and
		// encoder do not compete for the audio input.
		stopWorkers();
		// Step 6 - Recording begins on recordingTempFile (me_speaks.tmp)
		final File recordingTempFile = new File(recordingDir, "me_speaks.tmp");
		recordingFile = null;
		boolean isNewRecognitionProcess = false;
		try {
			// the MRCP server calls onProgress once it is ready for audio
			RecognizerChannelProvider.getChannel().setListener(this);
			if (cancelled || skipped) {
				return;
			}
			splitter = new DataSplitter(audioInput);
			try {
				encoder = new EncodingWorker(splitter.getShortsProvider());
			} catch (final LinkageError e) {
				e.printStackTrace();
				Logger.error(TAG, "Failed to create audio encoder. Error:" + e.getMessage());
				cancelled = true;
				return;
			}
			recordingWriter = new DiskWriter(splitter.getBytesProvider(), recordingTempFile);
			// waiting until all the video is done before getting the response
			// from the recognition system
			waitForVideoEnd();
			// Cancelled and skipped are checked again after every blocking call because reset()
			// can set them from another thread at any time.
			if (cancelled || skipped) {
				return;
			}
			// BuildSentences
			final Sentence[] subtitles = buildSubtitles(sentences);
			// Step 7 - start the actual process of getting a result from the recognizer
			final RecognitionResult result = RecognizerChannelProvider.getChannel().recognize(subtitles);

			if (cancelled || skipped) {
				return;
			}
			host.onRecordingFinished();
			// The workers are stopped before scoring so that no more audio is appended to the temp
			// file before it is renamed.
			stopWorkers();
			// Step 8. Get score.
			if (skipped) {
				return;
			}
			if (result != null) {
				if (result instanceof SuccessResult) {
					final SuccessResult success = (SuccessResult) result;
					Logger.debug(TAG, "Got recognize response index: " + success.getIndex() + " and score Score: " + success.getScore());
					handleRecognized(success);
					recordingFile = new File(recordingDir, currentStep.getAudioFileName());
				} else { // ErrorResult
					final ErrorResult error = (ErrorResult) result;
					// Step 9 - Show not recognized.
					runOnUiAndWait(new DismissRunnable(this));
					Logger.debug(TAG, "step2_startRecognizeResources: showNotRecognizedOptions completed");

					// The host can report a skip through currentOutcome even before handleStatus
					// runs.
					if (host.currentOutcome() == DialogScreen.StepOutcome.SKIPPED) {
						skipped = true;
					}

					handleStatus(error);

					if (skipped) {
						// A skipped step is stored with score 0 and no details, and uses the first
						// sentence's audio file name.
						currentStep = new UnitInfo(unit, sentences[0], 0, null, skipped);
						recordingFile = new File(recordingDir, currentStep.getAudioFileName());
					}
				}
			} else {
				// A null result, or an IOException, means the recognition is started again from
				// the beginning rather than scored.
				isNewRecognitionProcess = true;
				Logger.info(TAG, "No recognized option!");
			}
		} catch (final IOException e) {
			Logger.logException(TAG, e);
			isNewRecognitionProcess = true;
		} finally {
			host.onRecordingFinished();
			// This always runs, even after an early return on cancel or skip, so the workers are
			// stopped on every path.
			finishRecording(recordingTempFile, recordingFile, isNewRecognitionProcess);
		}
	}

	/**
	 * Stops worker threads that process audio.
	 */
	final void stopWorkers() {
		Logger.debug(TAG, "Stopping workers....");
		Logger.debug(TAG, "Stopping workers.... (pausing input)");
		audioInput.stopSaving();
		final DataSplitter muxer = splitter;
		splitter = null;
		final EncodingWorker encoder = this.encoder;
		this.encoder = null;
		final RtpAudioSendingWorker rtpSender = this.rtpSender;
		this.rtpSender = null;
		final DiskWriter writer = recordingWriter;
		recordingWriter = null;
		(new WorkerStopThread(this, muxer, encoder, rtpSender, writer)).start();
	}

	/**
	 * Finished recording for good.
	 */
	private void finishRecording(File recordingTempFile,
								 File recordingFile, boolean isNewRecognitionProcess) {

		stopWorkers();
		if (cancelled) {
			Logger.info(TAG, "User canceled");
			currentStep = null;
			return;
		}
		// A retry stops the server-side recognition, notifies the UI, then runs the whole step
		// again through resetAndProceed.
		if (isNewRecognitionProcess) {
			RecognizerChannelProvider.getChannel().abort();
			runOnUiAndWait(new StartRunnable(this));
		} else if (recordingFile != null) {
			if (recordingTempFile.renameTo(recordingFile)) {
				Logger.debug(TAG, "Renamed recording to: "+recordingFile);
			} else {
				Logger.error(TAG, "Failed renameing '" + recordingTempFile+ "' to '" + recordingFile + "'!");
			}
			// A scored step returns here and ends; runStep then returns currentStep.
			return;
		} else if (skipped) {
			return;
		}
		resetAndProceed();
	}

	/**
	 * Resets the step state and continues the workflow.
	 */
	private void resetAndProceed() {
		videoEnded = false;
		audioRequested = false;
		stepDone = false;
		skipped = false;
		videoClosing = false;
		// Runs the next attempt on this thread; when the recognizer is not connected it ends the
		// flow back to the unit menu.
		if(host.checkRecognizerConnection())
			runStepDialog();
		else
			host.finishFlow(true);
	}

	/** Builds an RTP audio streaming worker to the provided target */
	@Override
	public void onProgress(Transport target) {
		Logger.debug(TAG, "Mrcp server requested audio to be transmitted");
		// Uses the encoder field as it is at callback time; if recording has not started yet this
		// is null.
		rtpSender = new RtpAudioSendingWorker(encoder, target);
		Logger.debug(TAG, "RTP is ready");
		synchronized (stateLock) {
			audioRequested = true;
		}
		showUserSentences();
	}

	/** Called when the MRCP server got audio input. **/
	@Override
	public void onSpeechStart() {
		Logger.debug(TAG, "MRCP Server got audio input");
	}

	/** Called when the video is about to end. **/
	@Override
	public void onVideoAboutToEnd() {
		Logger.debug(TAG, "Video about to end");
		synchronized (stateLock) {
			videoClosing = true;
			stateLock.notifyAll();
		}
	}

	/** Called when the video has ended. **/
	@Override
	public void onVideoEnded() {
		Logger.debug(TAG, "Video has ended");
		synchronized (stateLock) {
			videoEnded = true;
			videoClosing = true;
			stateLock.notifyAll();
		}
		showUserSentences();
	}

	final Object stateLock = new Object();

	/** Waits until the video is about to end or the step is cancelled **/
	private void waitForVideoEnd() {
		synchronized (stateLock) {
			// A flag set before this check is seen at once, so notifyAll calls issued earlier are
			// not lost; the recursive call repeats the check after a spurious wake-up.
			if (!videoClosing && !cancelled) {
				try {
					synchronized (stateLock) {
						stateLock.wait();
					}
				} catch (final InterruptedException e) {
					e.printStackTrace();
					return;
				}
				waitForVideoEnd();
			}
		}
	}

	/** Applies the host's outcome for a failed recognition **/
	protected void handleStatus(ErrorResult status) {
		DialogScreen.StepOutcome outcome = host.onFailedRecognition(status);
		if (outcome != null) {
			switch (outcome) {
			case CANCELLED:
				cancelled = true;
				break;
			case SKIPPED:
				skipped = true;
				break;
			default:
				// Any other outcome clears both flags, so the step is retried.
				cancelled = skipped = false;
			}
		}
	}

	private void showUserSentences() {
		Logger.debug(TAG, "showUserSentencesIfAllIsReady");
		(new ShowSentencesThread(this)).start();
	}

	/**
	 * Shows the recognized sentence and stores the step result.
	 *
	 * @param bestSentence
	 */
	protected void handleRecognized(SuccessResult bestSentence) {
		host.onRecognized(bestSentence);
		Runnable r = new ShowInputRunnable(this, bestSentence);
		runOnUiAndWait(r);
		r = new HideInputRunnable(this, bestSentence);
		runOnUiAndWait(r);
		// The index from the server must be in range for the sentences array built by
		// createSentences.
		final DialogNodeUserSide userSide = sentences[bestSentence.getIndex()];
		currentStep = new UnitInfo(unit, userSide, bestSentence.getScore(), bestSentence.getWords(), false);
	}

	protected void runOnUiAndWait(Runnable operation) {
		Logger.debug(TAG, "Waiting for UI to complete operation....");
		synchronized (uiLock) {
			operation.run();
			try {
				// Waits without a timeout; if onUiOperationComplete is never called, this thread
				// blocks forever.
				uiLock.wait();
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}
		Logger.debug(TAG, "UI operation complete.");
	}

	/** Called when the given runnable passed to post is finished. **/
	@Override
	public void onUiOperationComplete() {
		synchronized (uiLock) {
			uiLock.notifyAll();
		}
	}

	@Override
	public boolean isSkipped() {
		return skipped;
	}

	/**
	 * Builds the sentences to recognize from the user side options
	 *
	 * @param sentences
	 * @return set of Sentence
	 */
	protected Sentence[] buildSubtitles(DialogNodeUserSide[] sentences) {
		final int size = sentences.length;
		final Sentence[] subtitles = new Sentence[size];
		final StringCache cache = StringCache.current();
		if (cache == null) {
			Logger.error(TAG, "###### ERROR: StringsManager is null while it's needed. Returning empty subtitles array. Recognition may NOT WORK CORRECTLY");
			// Returns an empty array, not the sized one, so the recognizer gets no sentences at
			// all.
			return new Sentence[0];
		}
		for (int i = 0; i < size; i++) {
			final String subtitleText = cache.getString(unitId,	sentences[i].sentenceStringId);
			// The sentence index matches the user option index that handleRecognized looks up
			// later.
			subtitles[i] = new Sentence(subtitleText, i);
		}
		return subtitles;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public UnitInfo runStep() {
		try {
			sentences = createSentences(unit);
			host.postToUi(new KeepScreenOnRunnable(this));
			cancelled = false;
			// Blocks until the step is scored, skipped or cancelled; currentStep is null when
			// cancelled.
			resetAndProceed(); //block until score has been fetched.
			return currentStep;
		} finally {
			host.onRecordingFinished();
			host.postToUi(new ClearScreenOnRunnable(this));
		}
	}

	/**
	 * Called to break out. Cancels the step.
	 */
	@Override
	public void cancel() {
		// The flag is set before notifying so that waitForVideoEnd sees it on wake-up.
		cancelled = true;
		synchronized (stateLock) {
			stateLock.notifyAll();
		}
		(new DialogStartThread(this)).start();
	}
}
