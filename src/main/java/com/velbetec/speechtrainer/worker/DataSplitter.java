/*
 * Moves recorded short buffers from an AudioInputWorker queue onto two staging queues on its own
 * worker thread. Each buffer goes to shortsQueue as-is and to bytesQueue as a little-endian byte
 * copy. Two inner QueueWorkers drain those staging queues into their own output queues, which
 * getShortsProvider and getBytesProvider expose. Both inner workers wait on the shared lock when
 * their staging queue is empty; runCycle notifies it after each hand-off, and stop notifies it so
 * the waiters recheck. The splitter runs for at most 30 seconds while the input is active, but
 * each inner worker keeps going until its staging queue is empty.
 */
package com.velbetec.speechtrainer.worker;

import app.logging.Logger;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.audio.ByteAudioBuffer;
import com.velbetec.speechtrainer.audio.ShortAudioBuffer;

import java.util.concurrent.ConcurrentLinkedQueue;

public class DataSplitter extends WorkerBase {

	private static final String SP_ST_TAG = "SP_ST DataSplitter";

	private final AudioInputWorker audioInput;

	private final ConcurrentLinkedQueue<ShortAudioBuffer> shortsQueue;
	private final ConcurrentLinkedQueue<ByteAudioBuffer> bytesQueue;
	private final Object lock = new Object();

	private final ShortsSplitter shortsSplitter;
	private final BytesSplitter bytesSplitter;

	private long startTime;
	/**
	 * Set after one empty wait; if the next poll is still empty, a noise buffer is substituted.
	 */
	private boolean waitingForData;

	public DataSplitter(AudioInputWorker audioInput) {
		this.audioInput = audioInput;
		shortsQueue = new ConcurrentLinkedQueue<>();
		bytesQueue = new ConcurrentLinkedQueue<>();

		shortsSplitter = new ShortsSplitter();
		bytesSplitter = new BytesSplitter();
	}

	private ByteAudioBuffer convertToBytes(ShortAudioBuffer buffer) {

		short[] shorts = buffer.getShorts();
		int shortsCount = buffer.getWriteIndex();
		// Two bytes per sample, e.g. 640 samples give 1280 bytes.
		int newBufferLength = shortsCount * Short.SIZE / Byte.SIZE;

		ByteAudioBuffer encodedBuffer = ByteAudioBuffer.create(newBufferLength);
		encodedBuffer.setWriteIndex(newBufferLength);

		byte[] encodedData = encodedBuffer.getData();
		shortsToBytes(shortsCount, shorts, encodedData);
		return encodedBuffer;
	}

	public static void shortsToBytes(int shortsCount, short[] shorts,
			byte[] encodedData) {
		for (int i = 0; i < shortsCount; i++) { // little-endian
			short val = shorts[i];
			// Example: -2 (0xFFFE) is written as 0xFE, then 0xFF.
			encodedData[2 * i] = (byte) (val & 0xff);
			encodedData[2 * i + 1] = (byte) ((val >>> 8) & 0xff);
		}
	}

	/**
	 * Returns the provider of short buffers.
	 */
	public QueueProvider<ShortAudioBuffer> getShortsProvider() {
		return shortsSplitter;
	}

	/**
	 * Returns the provider of byte buffers.
	 */
	public QueueProvider<ByteAudioBuffer> getBytesProvider() {
		return bytesSplitter;
	}

	private class BytesSplitter extends QueueWorker<ByteAudioBuffer> {

		@Override
		protected String getWorkerName() {
			return "BytesSpliter";
		}

		@Override
		protected void onThreadStart() {
			// Nothing to do
		}

		@Override
		protected void onThreadEnd() {
			// Nothing to do
		}

		@Override
		protected boolean shouldContinue() {
			// Keeps draining bytesQueue after the splitter itself has stopped continuing.
			return super.shouldContinue() && (DataSplitter.this.shouldContinue() || !bytesQueue.isEmpty());
		}

		@Override
		protected ByteAudioBuffer produceNext() {

			// Returns null once finished; QueueWorker.enqueue ignores null.
			if (!shouldContinue()) {
				return null;
			}

			ConcurrentLinkedQueue<ByteAudioBuffer> queue = bytesQueue;
			ByteAudioBuffer poll = queue.poll();

			if (poll == null) {
				synchronized (lock) {
					try {
						// Checking emptiness under the lock that runCycle notifies on means an
						// element added between the poll and this check is not missed.
						if (shouldContinue() && queue.isEmpty()) {
							lock.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// After waking, it tries again.
				return produceNext();
			} else {
				return poll;
			}
		}

	};

	private class ShortsSplitter extends QueueWorker<ShortAudioBuffer> {

		@Override
		protected String getWorkerName() {
			return "ShortsSpliter";
		}

		@Override
		protected void onThreadStart() {
			// Nothing to do
		}

		@Override
		protected void onThreadEnd() {
			// Nothing to do
		}

		@Override
		protected boolean shouldContinue() {
			// Mirrors BytesSplitter, but for shortsQueue.
			return super.shouldContinue() && (DataSplitter.this.shouldContinue() || !shortsQueue.isEmpty());
		}

		@Override
		protected ShortAudioBuffer produceNext() {

			if (!shouldContinue()) {
				return null;
			}

			ConcurrentLinkedQueue<ShortAudioBuffer> queue = shortsQueue;
			ShortAudioBuffer poll = queue.poll();

			if (poll == null) {
				synchronized (lock) {
					try {
						if (shouldContinue() && queue.isEmpty()) {
							lock.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return produceNext();
			} else {
				return poll;
			}
		}

	};

	@Override
	protected String getWorkerName() {
		return "DataSplitter";
	}

	@Override
	protected void onThreadStart() {
		// Nothing to do
	}

	@Override
	protected void onThreadEnd() {
		// Nothing to do
	}

	@Override
	public void start() {
		// The 30-second window in shouldContinue is measured from here.
		startTime = System.currentTimeMillis();
		super.start();
		shortsSplitter.start();
		bytesSplitter.start();
		waitingForData = false;
	}

	// Runs for at most 30 seconds and only while the audio input is active.
	@Override
	protected boolean shouldContinue() {
		return (System.currentTimeMillis() - startTime < 30000)
				&& super.shouldContinue() && audioInput.isRunning();
	}

	@Override
	public void stop() {
		super.stop();

		// Wakes the inner workers so they recheck shouldContinue before being stopped.
		synchronized (lock) {
			lock.notifyAll();
		}

		Logger.debug(SP_ST_TAG, "Waiting for shorts provider to die...");
		shortsSplitter.stop();
		Logger.debug(SP_ST_TAG, "Waiting for bytes provider to die...");
		bytesSplitter.stop();
	}

	@Override
	protected void runCycle() {

		ShortAudioBuffer poll = audioInput.getQueue().poll();

		if (poll == null) {
			if (waitingForData) {
				Logger.warning(SP_ST_TAG,
						"No recorded buffer. Waited too much. Filling with random.");
				// 60 * 160 = 9600 samples, each random in -50 to 49.
				poll = ShortAudioBuffer.create(60 * 160);
				poll.setWriteIndex(60 * 160);
				short[] shorts = poll.getShorts();
				for (int i = 0; i < shorts.length; i++) {
					shorts[i] = (short) (TrainerApplication.getRandom().nextInt(100) - 50);
				}
			} else {
				synchronized (audioInput.getLock()) {
					try {
						waitingForData = true;
						// AudioInputWorker notifies this lock after each forwarded buffer, so the
						// wait ends early when data arrives.
						audioInput.getLock().wait(600);
					} catch (InterruptedException e) {
						Logger.logException(SP_ST_TAG, e);
					}
				}
			}
		}
		if (poll != null) {
			waitingForData = false;
			// The same short buffer object is shared downstream; only the byte version is a copy.
			shortsQueue.add(poll);
			ByteAudioBuffer bytesBuffer = convertToBytes(poll);
			bytesQueue.add(bytesBuffer);
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}
}
