/*
 * Captures microphone audio on its own audio-priority thread, optionally amplifies it, and tracks
 * a running input-gain estimate in static state shared by every instance. While saving is on, each
 * read buffer goes into savedBuffers, and the shared lock is notified so consumers waiting on
 * getLock wake up. The thread notifies the lock again when it ends. start must run once before
 * anything else and launches the thread, startSaving and stopSaving switch forwarding on and off,
 * and stop asks the loop to end and then joins the thread. isRunning reports true until the thread
 * has released the recorder, not merely until stop is called.
 */
package com.velbetec.speechtrainer.worker;

import android.media.AudioRecord;
import android.os.Process;

import app.logging.Logger;
import app.util.DeviceUtils;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.audio.ShortAudioBuffer;

import java.util.concurrent.ConcurrentLinkedQueue;

public class AudioInputWorker implements QueueProvider<ShortAudioBuffer> {

	private static final String SP_ST_TAG = "SP_ST AudioInputWorker";

	private OnStoppedListener stopListener;

	/**
	 * While true, the next gain estimate overwrites the whole history instead of one slot.
	 */
	private static boolean needsCalibration = true;
	private static int calibrationIndex = 0;
	/**
	 * Ring of five gain estimates, each a peak level divided by 32767.
	 */
	private final static double[] gainHistory = new double[5];
	private static int frameCount = 0;
	private static double peakLevel = 0;

	/**
	 * Averages the filled history entries. Right after calibration calibrationIndex is 0, in which
	 * case the whole history is averaged.
	 */
	public static double getAverageGain() {
		// Example: with calibrationIndex 3 only slots 0 to 2 are averaged, and with 7 the count is
		// min(5, 7) = 5, so all slots are averaged; the divisor is therefore never 0.
		int last = calibrationIndex == 0 ? gainHistory.length : Math.min(gainHistory.length, calibrationIndex);
		double c = 0;
		for (int i = 0; i < last; i++) {
			c += gainHistory[i];
		}
		c /= last;
		return c;
	}
	
	private void notifyStopped() {
		if (stopListener != null){
			stopListener.onStopped();
		}
	}

	private final Object lock = new Object();
	private boolean saving = false;
	private boolean running = false;
	/**
	 * Cleared only by the recording thread once it has shut down, so waiters woken afterwards see
	 * isRunning false.
	 */
	private boolean active = false;

	private final RecordingThread recordingThread = new RecordingThread();

	private final ConcurrentLinkedQueue<ShortAudioBuffer> savedBuffers = new ConcurrentLinkedQueue<>();
	/**
	 * Buffers held back; an EnqueueForward drains them ahead of the new buffer.
	 */
	private final ConcurrentLinkedQueue<ShortAudioBuffer> pendingBuffers = new ConcurrentLinkedQueue<>();

	public AudioInputWorker() {

	}

	private class RecordingThread extends Thread {

		private AudioRecord createRecorder(int bufferSize) {
			return new AudioRecord(TrainerApplication.getSettings()
					.getAudioSourceId(), TrainerApplication.getSettings()
					.getSamplingRate(), TrainerApplication.getSettings()
					.getChannelConfig(), TrainerApplication.getSettings()
					.getAudioEncoding(), bufferSize);
		}

		/**
		 * Amplifies audio by gain, clipping at the minimum and maximum short values.
		 * 
		 * @param buffer
		 *            The audio buffer to process.
		 * @param length
		 *            The number of samples in the buffer.
		 * @param gainLinear
		 *            The linear gain factor.
		 */
		private void applyGain(short[] buffer, int length, float gainLinear) {
			for (int i = 0; i < length; i++) {
				// Both positive and negative overflow are clipped before the cast.
				buffer[i] = (short) Math.max(Math.min((int) (buffer[i] * gainLinear),
						Short.MAX_VALUE), Short.MIN_VALUE);
			}
		}

		/**
		 * Example: minSize 1500 gives ceil(1500 / 640) = 3 blocks, so 1920; a negative error
		 * result from getMinBufferSize becomes 640.
		 */
		private int alignBufferSize(int minSize) {
			// At least one block of 640 samples.
			int bufferSize = (int) Math.max(minSize, 40 * 16.);
			// Aligning to a multiple of 640 samples.
			bufferSize = 40 * 16 * ((int) Math.ceil(bufferSize / (40 * 16.)));
			return bufferSize;
		}

		/**
		 * Each cycle covers 161 inspected samples (1288 raw samples): slots 0 to 31 track the
		 * peak, slot 32 records an estimate, and slot 160 resets the cycle.
		 */
		private void updateGainStats(ShortAudioBuffer shortBuffer) {
			if (needsCalibration) {
				// While calibration is pending, the cycle restarts with every buffer, so the first
				// estimate must come from a single buffer.
				frameCount = 0;
				peakLevel = 0;
			}
			short[] shorts = shortBuffer.getShorts();
			int index = shortBuffer.getReadIndex();
			int end = index + shortBuffer.getWriteIndex();

			// Every 8th sample is inspected.
			while (index < end) {
				if (frameCount < 32) { // Peak detection
					peakLevel = Math.max(shorts[index], peakLevel);
				} else if (frameCount == 32) { // Gain estimation
					// Example: a peak of 16384 gives a gain of about 0.5.
					double inputGain = peakLevel / 32767.0;
					if (needsCalibration) {
						// Populate gain history with valid value
						for (int i = 0; i < gainHistory.length; i++) {
							gainHistory[i] = inputGain;
						}
						needsCalibration = false;
						calibrationIndex = 0;
					} else {
						// After calibration the first new estimate lands in slot 0; the sixth
						// lands in slot 0 again, because 5 % 5 = 0.
						gainHistory[calibrationIndex % gainHistory.length] = inputGain;
						calibrationIndex++;
					}
				} else if (frameCount >= 160) {
					// reset peak counter
					peakLevel = 0;
					frameCount = -1; // will be incremented to 0
				}
				frameCount++;
				index += 8;
			}
		}

		protected void enqueueBuffer(ShortAudioBuffer buffer) {
			// Statistics are updated before the buffer becomes visible to consumers.
			updateGainStats(buffer);
			savedBuffers.add(buffer);
		}

		@Override
		public void run() {
			super.run();

			// Each recording run starts with an empty history and a pending calibration.
			for (int i = 0; i < gainHistory.length; i++) {
				gainHistory[i] = 0;
			}
			// set calibration flag
			needsCalibration = true;

			Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);

			int minSize = AudioRecord.getMinBufferSize(TrainerApplication
					.getSettings().getSamplingRate(), TrainerApplication
					.getSettings().getChannelConfig(), TrainerApplication
					.getSettings().getAudioEncoding());
			int alignedSize = alignBufferSize(minSize);
			// The recorder gets four poll blocks of internal buffer, e.g. 7680 for a 1920 poll
			// size.
			int bufferSize = alignedSize * 4;
			float gain;

			// A fixed 2.5 gain applies only on devices that DeviceUtils flags; a gain of 1 skips
			// applyGain entirely.
			if (DeviceUtils.isSonyDevice()) {
				gain = 2.5f;
			}else
			{
				gain = 1.f;
				
			}


			Logger.info(
					SP_ST_TAG,
					String.format(
							"About to start audio recording from source %d, gain factor %.1f, "
									+ "sampling rate %d, channels %d, audio format %d, buffer "
									+ "size %d, poll buffer size %d",
							TrainerApplication.getSettings().getAudioSourceId(),
							gain,
							TrainerApplication.getSettings().getSamplingRate(),
							TrainerApplication.getSettings()
									.getChannelConfig(), TrainerApplication
									.getSettings().getAudioEncoding(),
							bufferSize, alignedSize));

			long counter = 0;
			AudioRecord audioRecord;
			// Retry creating the recorder while still running
			for (;;) {
				audioRecord = createRecorder(bufferSize);
				if (running && audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
					Logger.warning(SP_ST_TAG,
							"Failed to initialize audio recorder! Trying again...");
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					break;
				}
			}
			if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
				// complete failure
				Logger.warning(SP_ST_TAG,
						"Failed to initialize audio recorder!!!");
				// This early return skips the finally block, so the shutdown steps are done here.
				audioRecord.release();
				active = false;
				synchronized (lock) {
					lock.notifyAll();
				}
				notifyStopped();
				return;
			}
			audioRecord.startRecording();

			try {
				// running is checked only between reads, so a stop takes effect after the current
				// blocking read returns.
				while (running) {
					// Get audio from current audioRecord
					ShortAudioBuffer buffer = ShortAudioBuffer
							.create(alignedSize);
					int read = audioRecord.read(buffer.getShorts(),
							buffer.getReadIndex(), alignedSize);
					// Results of zero or below, such as error codes, drop the buffer.
					if (read > 0) {
						if (gain != 1.f) {
							applyGain(buffer.getShorts(), read, gain);
						}
						buffer.setWriteIndex(read);
						counter++;
						EnqueueMode mode = getEnqueueMode();
						switch (mode) {
						case EnqueueForward:
							// Pending buffers go first so the queue stays in recording order.
							while (pendingBuffers.size() > 0) {
								enqueueBuffer(pendingBuffers.poll());
							}
							enqueueBuffer(buffer);
							synchronized (lock) {
								lock.notifyAll();
							}
							break;

						case EnqueueForLater:
							pendingBuffers.add(buffer);
							break;
						case Discard:
							break;
						}
					}
				}
			} finally {
				// Zeroing the history makes getAverageGain return 0 after recording ends.
				for (int i = 0; i < gainHistory.length; i++) {
					gainHistory[i] = 0;
				}
				calibrationIndex = 0;
				Logger.debug(SP_ST_TAG, String.format(
						"Done recording. Got %d recorded buffers.", counter));

				audioRecord.stop();
				audioRecord.release();
				// Cleared before notifying so woken waiters see isRunning false.
				active = false;
				synchronized (lock) {
					lock.notifyAll();
				}
				
				notifyStopped();
			}
		}
	}

	@Override
	public Object getLock() {
		return lock;
	}

	@Override
	public boolean isRunning() {
		return active;
	}

	/**
	 * Flags are set before the thread starts so its loop sees running; a Thread can be started
	 * once only, so a second call throws IllegalThreadStateException.
	 */
	public void start() {
		saving = false;
		running = true;
		active = true;
		recordingThread.start();
	}

	enum EnqueueMode {
		EnqueueForward, EnqueueForLater, Discard
	}

	/**
	 * Only Discard or EnqueueForward is ever returned, depending on saving.
	 */
	private EnqueueMode getEnqueueMode() {
		if (!saving) {
			return EnqueueMode.Discard;
		} else {
			return EnqueueMode.EnqueueForward;
		}
	}

	public void startSaving() {
		Logger.debug(SP_ST_TAG, "Starting audio queue saving");
		savedBuffers.clear();
		pendingBuffers.clear();
		// A new saving period requests a fresh calibration, so the gain reflects only the audio
		// from this period.
		if (needsCalibration == false) {
			for (int i = 0; i < gainHistory.length; i++) {
				gainHistory[i] = 0;
			}
			needsCalibration = true;
		}
		saving = true;
	}

	public void stop() {
		// join blocks until the thread has released the recorder; an interrupt returns early while
		// the thread may still be running.
		running = false;

		try {
			recordingThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void stopSaving() {
		Logger.debug(SP_ST_TAG, "Stopping audio queue saving");
		saving = false;
		// Buffers not yet consumed are dropped.
		savedBuffers.clear();
		pendingBuffers.clear();
	}

	@Override
	public ConcurrentLinkedQueue<ShortAudioBuffer> getQueue() {
		return savedBuffers;
	}
}
