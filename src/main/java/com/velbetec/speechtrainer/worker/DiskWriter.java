/*
 * Appends the valid bytes of each buffer from a QueueProvider to a target file on a
 * background-priority worker thread. The file is recreated empty in the constructor. When settings
 * select the Wave codec, a WavWriter writes its header first, and at thread end the header is
 * patched with the total byte count before the stream is flushed and closed. When the queue is
 * empty, each cycle waits up to one second on the provider's lock.
 */
package com.velbetec.speechtrainer.worker;

import android.os.Process;

import app.logging.Logger;

import com.velbetec.speechtrainer.audio.ByteAudioBuffer;
import com.velbetec.speechtrainer.codecs.CodecFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * pulling buffers from a queue and write them to disk.
 */

public class DiskWriter extends WorkerBase {

	private static final String SP_ST_TAG = "SP_ST DiskWriterWorker";
	
	private final QueueProvider<ByteAudioBuffer> source;
	private final FileOutputStream output;
	private final WavWriter wavWriter;
	
	/**
	 * Total payload bytes, used to patch the WAV header.
	 */
	private long bytesWritten = 0;
	private int buffersWritten = 0;
	
	public DiskWriter(QueueProvider<ByteAudioBuffer> source, File target) throws IOException {
		super();
		this.source = source;;
		
		// Deletes, creates parent directories, then creates the file, so every run starts with an
		// empty file.
		target.delete();
		target.getParentFile().mkdirs();
		target.createNewFile();
		
		this.output = new FileOutputStream(target, false);
		if (com.velbetec.speechtrainer.TrainerApplication.getSettings()
				.getRecordingFileCodec() == CodecFactory.CodecType.Wave){
			this.wavWriter = new WavWriter(1L, com.velbetec.speechtrainer.TrainerApplication.getSettings()
					.getSamplingRate(), 16);
			this.wavWriter.openWav(this.output, 1024L);
		}else{
			this.wavWriter = null;
		}
	}

	@Override
	protected String getWorkerName() {
		return "DiskWriter";
	}

	@Override
	protected void onThreadStart() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		bytesWritten = 0;
		buffersWritten = 0;
	}

	@Override
	protected void onThreadEnd() {
		Logger.debug(
				SP_ST_TAG,
				String.format("Done writing. Wrote %d buffers.",
						buffersWritten));
		
		try {
			if (wavWriter != null){
				wavWriter.patchHeader(output, bytesWritten);
			}
			output.flush();
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}

	@Override
	protected void runCycle() {

		ConcurrentLinkedQueue<ByteAudioBuffer> queue = source.getQueue();
		Object lock = source.getLock();
		ByteAudioBuffer buffer = queue.poll();

		if (buffer == null) {
			try {
				synchronized (lock) {
					// The timed wait lets the loop recheck even if no notify arrives.
					lock.wait(1000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			try {
				output.write(buffer.getData(), 0, buffer.getWriteIndex());
				bytesWritten += buffer.getWriteIndex();
				buffersWritten++;

				// Logs on the 1st, 101st, 201st buffer and so on.
				if (buffersWritten % 100 == 1) {
					Logger.debug(
							SP_ST_TAG,
							String.format("Written %d buffers. Each %d bytes long.",
									buffersWritten, buffer.getWriteIndex()));

				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Released even when the write fails.
				buffer.release();
			}
		}
	}
}
