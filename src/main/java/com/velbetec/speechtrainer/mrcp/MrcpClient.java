/*
 * Talks to an MRCP speech server over a pooled socket opened to the SIP session's server address
 * and port. recognize, holding lock, writes a RECOGNIZE request tagged with a fresh random request
 * id. It then reads messages one at a time through readResponse until a COMPLETE for that id
 * arrives, turning IN-PROGRESS messages into listener callbacks and the completion cause into a
 * SuccessResult or ErrorResult. abort takes no lock, so it can write a STOP for the live id during
 * recognize; close takes the lock and so waits for any recognize to return.
 */
package com.velbetec.speechtrainer.mrcp;

import app.logging.Logger;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.transport.Transport;
import com.velbetec.speechtrainer.protocol.SocketMessageReader;
import com.velbetec.speechtrainer.mrcp.response.MrcpResponseHeader;
import com.velbetec.speechtrainer.mrcp.response.RecognitionResult.RecognizedWord;
import com.velbetec.speechtrainer.mrcp.response.ResultBase;
import com.velbetec.speechtrainer.net.SocketFactory2;
import com.velbetec.speechtrainer.sip.SipSessionInformation;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class MrcpClient implements Recognizer {
	private final Object lock = new Object();

	private final SipSessionInformation connectionInfo;
	private final SocketFactory2.PoolableSocket socket;
	private final MrcpRequestBuilder requestEncoder;
	private final Transport rtpTransport;
	/**
	 * 1 to 32767 while a recognize runs and -1 afterwards; abort sends STOP only while it is
	 * positive.
	 */
	private int requestId;
	/**
	 * Set false only by close; recognize then returns MrcpClientDead without touching the socket.
	 */
	private boolean running;
	private long lastActivityTime;
	
	private MrcpListener listener;

	public MrcpClient(SipSessionInformation sessionInfo, Transport settings) throws IOException {
		this.connectionInfo = sessionInfo;
		this.socket = SocketFactory2.create(sessionInfo.getMrcpServerIp(), sessionInfo.getMrcpServerPort());
		Logger.info("SP_ST MrcpClient", "Created MRCP socket for " + sessionInfo.getMrcpServerIp() + ":" + sessionInfo.getMrcpServerPort());
		this.requestEncoder = new MrcpRequestBuilder(sessionInfo);
		this.rtpTransport = settings;
		this.running = true;
		this.lastActivityTime = System.currentTimeMillis();
	}

	/**
	 * Reads one message: the header first, then a body of contentLength only when that length is
	 * positive. With no body the content is null, which the COMPLETE success branch in recognize
	 * reports as MrcpCantRecognize.
	 */
	private ParsedResponse readResponse(HeaderParser responseParser, ContentParser resultParser) throws IOException {
		String responseHeader = SocketMessageReader.readHeader(socket);
		Logger.debug("SP_ST MrcpClient", "MRCP Header:\n" + responseHeader);

		MrcpResponseHeader header = responseParser.parseHeader(responseHeader);

		String responseContent = null;
		if (header.contentLength > 0) {
			responseContent = SocketMessageReader.readBody(socket, header.contentLength);
			Logger.debug("SP_ST MrcpClient", "MRCP Content:\n" + responseContent);
		}

		ResultBase result = null;
		if (header.contentLength > 0) {
			result = resultParser.parseContent(responseContent);
		}

		Logger.debug("SP_ST MrcpClient", "Got valid MRCP response. RequestState: " + header.requestState + " response: " + Integer.toString(header.statusCode));

		return new ParsedResponse(header, result);
	}
	
	/**
	 * Compares the server's utterance, as received, with each sentence's normalized text, ignoring
	 * case; returns the first match or null.
	 */
	private Sentence findSentence(Sentence[] sentences, String responseSentence) {
		for (Sentence sentence : sentences) {
			if (sentence.getNormalizedText().equalsIgnoreCase(responseSentence)) {
				return sentence;
			}
		}
		return null;
	}
	
	/**
	 * Carries the server's per-word scores over to the sentence's own words by aligning
	 * characters. Each recognized character is tagged with its word's rawGrade and confidence.
	 * Each sentence word then walks its lowercased characters and consumes the next recognized
	 * character whenever the two are equal, skipping sentence characters that differ. Example:
	 * sentence "Hi, Bob" with recognized "hi" (3, 80) and "bob" (1, 40) gives "Hi," with 3 and 80,
	 * the comma skipped, and "Bob" with 1 and 40.
	 */
	private RecognizedWord[] mapWordScores(Sentence sentence, RecognizedWord[] recognizedWords) {
		if (sentence == null || recognizedWords == null) {
			return null;
		}
		
		String sentenceText = sentence.getText();
		
		// first, make one big list
		ArrayList<RecognizedWord> list = new ArrayList<RecognizedWord>(); // result
		ArrayList<Character> chars = new ArrayList<Character>();
		ArrayList<Integer> rawGrades = new ArrayList<Integer>();
		ArrayList<Integer> confidences = new ArrayList<Integer>();
		
		for (RecognizedWord word : recognizedWords) {
			String text = word.text;
			
			for (int i = 0; i < text.length(); i++) {
				chars.add(text.charAt(i));
				rawGrades.add(word.rawGrade);
				confidences.add(word.confidence);
			}
		}
		
		String[] textWords = sentenceText.split(" ");
		int index = 0;
		for (String textWord : textWords) {
			int avgRawGrade = 0;
			int avgConfidence = 0;
			int count = 0;
			// Stops at the end of the word or once every recognized character is used, so later
			// words can get no matches.
			for (int i = 0 ; i < textWord.length() && index < chars.size(); i++) {
				char c = Character.toLowerCase(textWord.charAt(i));

				if (chars.get(index) == c) {
					avgRawGrade += rawGrades.get(index);
					avgConfidence += confidences.get(index);
					count++;
					index++;
				}
			}
			// Integer division: grades 3 and 4 average to 3. A word that matched nothing is left
			// out, so the result can hold fewer words than the sentence.
			if (count > 0) {
				avgRawGrade /= count;
				avgConfidence /= count;

				list.add(new RecognizedWord(textWord, avgRawGrade, avgConfidence));
			}
		}
		return list.toArray(new RecognizedWord[0]);
	}
	
	@Override
	public RecognitionResult recognize(Sentence[] sentences) throws IOException {
		synchronized (lock) {
			if (!running) {
				Logger.warning("SP_ST MrcpClient", "Got request for recognize but the socket is dead! I'll return null.");
				return new ErrorResult(MrcpResultCode.MrcpClientDead);
			}
			
			lastActivityTime = System.currentTimeMillis();
			
			Logger.debug("SP_ST MrcpClient", "Requesting MRCP RECOGNIZE for:");
			for (Sentence sentence : sentences) {
				Logger.debug("SP_ST MrcpClient", String.format("'%s': '%s'", sentence.getOptionName(), sentence.getNormalizedText()));
			}
	
			// nextInt(0x7fff) gives 0 to 32766, so ids run from 1 to 32767 and stay positive, as
			// abort requires.
			requestId = 1 + TrainerApplication.getRandom().nextInt(0x7fff);
	
			try {
				TrainerApplication.getNetworkMonitor().startMrcpTimer();
		
				boolean responseReceived = false;
				// waitingParsed records that START-OF-INPUT was seen, and needToInformProgress
				// that no other IN-PROGRESS has come yet; together they decide what a read timeout
				// means.
				boolean waitingParsed = false;
				boolean needToInformProgress = true;
				byte[] recognizeRequest = requestEncoder.buildRecognizeRequest(sentences, requestId);
				socket.getOutputStream().write(recognizeRequest);
				while (running) {
					ParsedResponse parsed;
					try {
						parsed = readResponse(new DefaultHeaderParser(MrcpClient.this), new DefaultContentParser(MrcpClient.this));
						// Only the first message of this request is reported to the network
						// monitor.
						if (!responseReceived) {
							TrainerApplication.getNetworkMonitor().onMrcpResponse();
						}
					} catch (SocketTimeoutException e) {
						// Once the server has shown progress or heard speech, a timeout is treated
						// as unrecognized speech; before that, the SocketTimeoutException reaches
						// the caller as an IOException.
						if (waitingParsed || !needToInformProgress) {
							Logger.info("SP_ST MrcpClient", "No response from the server about recognizing, although we know it is working.. Lets assume the server did not understand the user.");
							// abort is called while requestId is still set, so a STOP is sent for
							// this request.
							abort();
							return new ErrorResult(MrcpResultCode.MrcpCantRecognize);
						} else {
							throw e;
						}
					} finally {
						// Runs after every read attempt, although the timer was started only once,
						// before the request was written.
						TrainerApplication.getNetworkMonitor().stopMrcpTimer();
					}
					if (parsed == null) {
						Logger.debug("SP_ST MrcpClient", "Got no response from MRCP server.");
						return new ErrorResult(MrcpResultCode.MrcpClientError);
					}
		
					// Replies for another request id, such as one stopped earlier, can still be in
					// the stream and are skipped.
					if (parsed.header.requestId != requestId) {
						Logger.warning("SP_ST MrcpClient", "Got MRCP response for request " + parsed.header.requestId + " while my request id is " + requestId + ". disregarding (previous session?)");
						
						responseReceived = true;
						continue;
					}
					
					Logger.debug("SP_ST MrcpClient", "Got MRCP " + parsed.header.requestState + " state");
					if (parsed.header.requestState.equalsIgnoreCase("IN-PROGRESS")) {
						Logger.debug("SP_ST MrcpClient", "Got MRCP IN-PROGRESS state. Will continue to wait");
						// Speech start and other progress each notify the listener at most once
						// per recognize; the listener must be set beforehand, since it is not
						// checked for null here.
						if (parsed.header.methodName.equals("START-OF-INPUT")) {
							if (!waitingParsed) {
								listener.onSpeechStart();
							}
							waitingParsed = true;
						} else {
							Logger.debug("SP_ST MrcpClient", "Got " + parsed.header.requestState + " response from MRCP server.");
							if (needToInformProgress) {
								listener.onProgress(rtpTransport);
							}
							needToInformProgress = false;
						}
					} else if (parsed.header.requestState.equalsIgnoreCase("COMPLETE")) {
						if (TrainerApplication.getSettings().isDebugLogEnabled()) {
							Logger.debug("SP_ST MrcpClient", "Got MRCP COMPLETE state with completion code " + parsed.header.completionCause + " " + parsed.header.completionReason);
						}
						// completion cause: 0 success, 1 and 3 no recognition, 2 no input timeout, 6 server error, -1 missing
						switch (parsed.header.completionCause) {
						case 0:
							if (parsed.content == null) {
								Logger.warning("SP_ST MrcpClient", "(SHOULD NOT GET HERE!) Got response with no content! Header:" + parsed.header);
								return new ErrorResult(MrcpResultCode.MrcpCantRecognize);
							} else {
								// The cast holds because recognize always reads with
								// DefaultContentParser.
								com.velbetec.speechtrainer.mrcp.response.RecognitionResult result = (com.velbetec.speechtrainer.mrcp.response.RecognitionResult)parsed.content;
								Logger.info("SP_ST MrcpClient", "Got COMPLETE response from server, with sentence: '" + result.utterance + "' and score:" + Integer.toString(result.adjustedConfidence));
								// The score is the server's adjustedConfidence and the index is
								// the matched sentence's own index; no match, or a negative index,
								// gives MrcpCantRecognize.
								Sentence sentence = findSentence(sentences, result.utterance);
								int index = -1;
								if (sentence != null) {
									index = sentence.getIndex();
								}
								if (index >= 0) {
									return new SuccessResult(result.utterance, index, result.adjustedConfidence, mapWordScores(sentence, result.words));
								} else {
									Logger.warning("SP_ST MrcpClient", "(SHOULD NOT GET HERE!) Got response with sentences data! Header: " + parsed.header + " Content: " + parsed.content);
									return new ErrorResult(MrcpResultCode.MrcpCantRecognize);
								}
							}
						case 2:
							Logger.info("SP_ST MrcpClient", "Got NO-INPUT-TIMEOUT from MRCP.");
							return new ErrorResult(MrcpResultCode.MrcpNoInputTimeout);
						case 1:
						case 3:
							Logger.info("SP_ST MrcpClient", "Got NO-RECOGNITION from MRCP.");
							return new ErrorResult(MrcpResultCode.MrcpCantRecognize);
						case 6:
							Logger.warning("SP_ST MrcpClient", "(SHOULD NOT GET HERE!) Got MRCP COMPLETE state with completion code " + parsed.header.completionCause + " " + parsed.header.completionReason);
							return new ErrorResult(MrcpResultCode.MrcpServerError);
						case -1:
							Logger.warning("SP_ST MrcpClient", "Got no completion cause code from the server. Is it stopped?");
							return new ErrorResult(MrcpResultCode.MrcpUnknownError);
						default:
							Logger.warning("SP_ST MrcpClient", "(SHOULD NOT GET HERE!) Got MRCP COMPLETE state with completion code " + parsed.header.completionCause + " " + parsed.header.completionReason);
							return new ErrorResult(MrcpResultCode.MrcpUnknownError);
						}
					}
					responseReceived = true;
				}
				
				Logger.debug("SP_ST MrcpClient", "Got out of response waiting loop.");
				if (!running) {
					return new ErrorResult(MrcpResultCode.MrcpClientDead);
				} else {
					return new ErrorResult(MrcpResultCode.MrcpUnknownError);
				}
			} finally {
				// Clearing the id on every exit means a later abort sends no STOP for a finished
				// request.
				requestId = -1;
			}			
		}
	}

	@Override
	public void verifyConnection() throws IOException {
		if (!socket.isConnected()) {
			throw new IOException("Mrcp client is disconnected!");
		}
	}

	@Override
	public void setListener(MrcpListener listener) {
		this.listener = listener;
	}

	@Override
	public void abort() {
		// Not synchronized, so a call from another thread goes ahead while recognize holds the
		// lock. A write failure is printed and otherwise ignored.
		if (requestId > 0) {
			Logger.info("SP_ST MrcpClient", "Requesting STOP from MRCP server, on session id: " + requestId);
			
			try {
				socket.getOutputStream().write(requestEncoder.buildStopRequest(requestId));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Logger.debug("SP_ST MrcpClient", "Will not request STOP from MRCP server, since there is not live MRCP session at the moment.");
		}
	}
	
	@Override
	public boolean isExpired() {
		// True once more than 180000 ms have passed since construction or since the last recognize
		// began.
		return (System.currentTimeMillis() - lastActivityTime > 3 * 60 * 1000);
	}
	
	@Override
	public void close() {
		synchronized(lock) {
			// Waits for the lock, so it blocks until a running recognize returns; later recognize
			// calls then return MrcpClientDead.
			running = false;
			socket.release();
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * ContentParser and HeaderParser let the caller of readResponse choose how raw text becomes
	 * objects; recognize always passes the default ones.
	 */
	interface ContentParser {
		ResultBase parseContent(String content);
	}
	
	interface HeaderParser {
		MrcpResponseHeader parseHeader(String headerString) throws IOException;
	}
	
	/**
	 * One message as returned by readResponse; content is null when the header announced no body.
	 */
	private static class ParsedResponse {
		public final MrcpResponseHeader header;
		public final ResultBase content;

		public ParsedResponse(MrcpResponseHeader header, ResultBase content) {
			this.header = header;
			this.content = content;
		}
	}
	
	/**
	 * Callbacks made from within recognize: onProgress, with the RTP transport, when progress is
	 * first reported, and onSpeechStart when speech is first detected.
	 */
	public interface MrcpListener {
		void onProgress(Transport settings);
		void onSpeechStart();
	}
}
