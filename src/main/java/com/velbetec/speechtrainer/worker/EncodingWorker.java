/*
 * Encodes short audio buffers from a source provider into codec frames on a worker thread. The
 * codec comes from CodecFactory at construction. Each source buffer is cut into whole encoder
 * input frames, and each frame is encoded into a new byte buffer sized to the codec's output frame
 * and enqueued directly. The worker keeps running while the source runs or still has queued
 * buffers, and waits up to one second on the source lock when the queue is empty.
 */
package com.velbetec.speechtrainer.worker;

import android.os.Process;

import app.logging.Logger;

import com.velbetec.speechtrainer.audio.ByteAudioBuffer;
import com.velbetec.speechtrainer.audio.ShortAudioBuffer;
import com.velbetec.speechtrainer.codecs.AudioEncoder;
import com.velbetec.speechtrainer.codecs.CodecFactory;
import com.velbetec.speechtrainer.codecs.CodecInfo;

import java.util.concurrent.ConcurrentLinkedQueue;

public class EncodingWorker extends QueueWorker<ByteAudioBuffer> {

	private static final String SP_ST_TAG = "SP_ST EncodingWorker";

	private final AudioEncoder speechEncoder;

	private final QueueProvider<ShortAudioBuffer> source;
	private final CodecInfo audioCodec;

	public EncodingWorker(QueueProvider<ShortAudioBuffer> source) {
		speechEncoder = CodecFactory.getCodec();
		audioCodec = CodecFactory.getCodecInfo();
		Logger.info(SP_ST_TAG, "Will use " + audioCodec.getName() + " as codec.");
		this.source = source;
	}

	@Override
	protected String getWorkerName() {
		return "Encoder";
	}

	@Override
	protected void onThreadStart() {
		Logger.debug(SP_ST_TAG, "Starting encoding");

		Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);
	}

	@Override
	protected void onThreadEnd() {
	}

	@Override
	protected boolean shouldContinue() {
		// Keeps draining after the source stops, until its queue is empty.
		return super.shouldContinue() && (source.isRunning() || !source.getQueue().isEmpty());
	}

	@Override
	protected ByteAudioBuffer produceNext() {

		if (!shouldContinue()) {
			return null;
		}

		ConcurrentLinkedQueue<ShortAudioBuffer> sourceQueue = source.getQueue();
		ShortAudioBuffer poll = sourceQueue.poll();

		if (poll == null) {
			synchronized (source.getLock()) {
				try {
					source.getLock().wait(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return produceNext();
		}

		short[] shorts = poll.getShorts();
		// Converts the input frame size from bytes to samples, e.g. 640 bytes gives 320 samples.
		int encoderBufferLength = speechEncoder.getInputFrameSize()
				/ (Short.SIZE / Byte.SIZE);
		// Integer division: 1000 samples with 320-sample frames give 3 frames, and the last 40
		// samples are not encoded.
		int bufferCount = poll.getWriteIndex() / encoderBufferLength;

		for (int i = 0; i < bufferCount; i++) {
			ByteAudioBuffer encodedBuffer = ByteAudioBuffer
					.create(speechEncoder.getOutputFrameSize());
			encodedBuffer.setWriteIndex(speechEncoder.encode(shorts,
					i * encoderBufferLength, encodedBuffer.getData(), 1));
			enqueue(encodedBuffer);
		}
		// The frames are already enqueued, so null is returned and enqueue ignores it.
		return null;
	}
}
