/*
 * Sets up and tears down an MRCP recognition session over SIP on a pooled socket. connect sends
 * INVITE and follows redirects by reopening the socket. It ACKs the final reply, and on 2xx it
 * records the MRCP port and channel from the body, opens a UDP RTP transport and returns an
 * MrcpClient sharing sessionInfo and that transport. sendKeepAlive sends OPTIONS, and close sends
 * BYE only after a successful INVITE before closing and releasing the socket. Every reply is read
 * by awaitFinalResponse, which skips 1xx replies and takes its parsers from the two factory
 * interfaces.
 */
package com.velbetec.speechtrainer.sip;

import app.logging.Logger;

import com.velbetec.payments.alipay.deprecated.StringEncoder;
import com.velbetec.speechtrainer.AppSettings;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.mrcp.MrcpClient;
import com.velbetec.speechtrainer.mrcp.Recognizer;
import com.velbetec.speechtrainer.net.SocketFactory2;
import com.velbetec.speechtrainer.protocol.SocketMessageReader;
import com.velbetec.speechtrainer.sip.response.ContentResponse;
import com.velbetec.speechtrainer.sip.response.MrcpResponse;
import com.velbetec.speechtrainer.sip.response.SipResponse;
import com.velbetec.speechtrainer.transport.Transport;
import com.velbetec.speechtrainer.transport.UdpTransport;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * An implementation of the connector interface using SIP.
 */
class SipClient implements Connector {

	/**
	 * RTP transport opened after a 2xx INVITE reply; it is replaced on each later success and
	 * closed by close.
	 */
	private Transport media;
	/**
	 * Counts redirects in a row; reset to 0 on a 2xx reply.
	 */
	private int redirects = 0;
	/**
	 * Set once an INVITE succeeds, and close only sends BYE when it is true.
	 */
	private boolean established = false;

	/**
	 * Must stay declared before sessionInfo, whose initializer reads this socket's local and
	 * remote addresses and ports.
	 */
	private SocketFactory2.PoolableSocket socket = SocketFactory2.openDefault();
	private final SipSessionInformation sessionInfo = new SipSessionInformation(socket
			.getLocalAddress().getHostAddress(), socket.getLocalPort(), socket.getInetAddress()
			.getHostAddress(), socket.getPort());
	private final SipRequestBuilder requestBuilder;

	public SipClient() throws IOException {

		// Fills sessionInfo before requestBuilder is created from it.
		final AppSettings objectCapsule = TrainerApplication.getSettings();
		sessionInfo.setGender(objectCapsule.getGender());
		sessionInfo.setAgeGroup(objectCapsule.getAgeGroup());
		sessionInfo.setLanguage(objectCapsule.getUserLanguageForAsrReport());
		
		// The uid is the device id followed by the encoded speech-engine user name.
		final String personalId = TrainerApplication.getDeviceInfo().getDeviceId()
				+ StringEncoder.encode(TrainerApplication.getSpeechEngine().getUsername());
		
		sessionInfo.setUid(personalId);
		this.requestBuilder = new SipRequestBuilder(sessionInfo);
	}

	/**
	 * Pairs a final reply header with its parsed body, which is null when the reply had none.
	 */
	private static class SipTransaction {
		public final SipResponse response;
		public final ContentResponse body;
		
		public SipTransaction(final SipResponse response, final ContentResponse body) {
			this.response = response;
			this.body = body;
		}
	}
	
	interface RequestFactory {
		SipResponse parseHeader(String header) throws IOException;
	}
	
	interface ResponseFactory {
		ContentResponse parseContent(String header) throws IOException;
	}
	
	/**
	 * Reads replies until a final one arrives. The body is read whenever contentLength is
	 * positive, even for a 1xx reply that is then skipped, so the next header read starts in the
	 * right place. For the final reply the same body text goes to responseFactory, e.g. a 100
	 * followed by a 200 with length 300 returns the 200 and its parsed body.
	 */
	private SipTransaction awaitFinalResponse(final RequestFactory requestFactory,
			final ResponseFactory responseFactory) throws IOException {
		final SipResponse response;
		final ContentResponse body;
		while (true) {
			final String headerWithEmptyLine = SocketMessageReader.readHeader(socket);
			final SipResponse iterResponse = requestFactory.parseHeader(headerWithEmptyLine);
			final int contentLength = iterResponse.contentLength;
			final String bodyString;
			if (contentLength > 0) {
				bodyString = SocketMessageReader.readBody(socket, contentLength);
			} else {
				bodyString = null;
			}
			final int iterStatusCode = iterResponse.statusCode;
			if ((100 <= iterStatusCode) && (iterStatusCode <= 199)) {
				Logger.debug("SP_ST SipClient", "Got waiting response. Will continue to wait");
				continue;
			} else {
				final ContentResponse iterBody;
				if (iterResponse.contentLength > 0) {
					iterBody = responseFactory.parseContent(bodyString);
				} else {
					iterBody = null;
				}
				response = iterResponse;
				body = iterBody;
				break;
			}
		}
		return new SipTransaction(response, body);
	}

	/**
	 * Closes any earlier transport before binding the new one, so its local port is freed first.
	 */
	private synchronized void openRtp(int rtpPort, final int localPort) throws SocketException,
			UnknownHostException {
		if (media != null) {
			media.close();
			media = null;
		}
		Logger.debug("SP_ST SipClient", "Creating RTP socket to " + sessionInfo.getServerAddress()
				+ ":" + rtpPort + " from local port:" + localPort);
		media = new UdpTransport(sessionInfo.getServerAddress(), rtpPort, localPort);
	}

	private void sendAck() throws IOException {
		socket.getOutputStream().write(requestBuilder.buildAckRequest());
	}

	private void invite() throws IOException {
		// The even value in [4000, 11998] is used as the local RTP port.
		final int localPort = randomLocalRtpPort();
		final SipTransaction transaction; 
		// The timer is cancelled in finally, so a failed write or read still stops it;
		// onSipResponse is reached only once a final reply was read.
		TrainerApplication.getNetworkMonitor().startSipTimer();
		try {
			socket.getOutputStream().write(requestBuilder.buildInviteRequest(localPort));
			transaction = awaitFinalResponse(new InviteRequestFactory(this),
					new InviteResponseFactory(this));
			TrainerApplication.getNetworkMonitor().onSipResponse();
		} finally {
			TrainerApplication.getNetworkMonitor().cancelSipTimer();
		}

		// Every final reply, errors and redirects included, has its to-tag stored and gets an ACK
		// before the status is acted on.
		if (transaction.response.statusCode >= 200) {
			sessionInfo.setToTag(transaction.response.toTag);
			sendAck();
		}

		if (200 <= transaction.response.statusCode && transaction.response.statusCode <= 299) {
			Logger.debug("SP_ST SipClient", "Got OK response from SIP");
			redirects = 0;
			established = true;
			// The cast holds because InviteResponseFactory builds an MrcpResponse body; the MRCP
			// server shares the SIP server address and takes its port from the body.
			final MrcpResponse mrcpResponse = (MrcpResponse) transaction.body;
			sessionInfo.setMrcpServer(sessionInfo.getServerAddress(),
					mrcpResponse.applicationPort);
			sessionInfo.setChannelId(mrcpResponse.channelId);
			openRtp(mrcpResponse.rtpPort, localPort);
		} else if (300 <= transaction.response.statusCode
				&& transaction.response.statusCode <= 399) {
			redirects++;
			// The tenth redirect in a row fails; a 2xx reply resets the count.
			if (redirects == 10) {
				throw new SocketException("Got too many redirections requests!");
			}
			Logger.debug("SP_ST SipClient", "Got REDIRECT response to "
					+ transaction.response.contactIp + ":" + transaction.response.contactPort);
			// This close only closes and releases the old socket unless an earlier INVITE on this
			// client succeeded, since established gates the BYE.
			close();
			sessionInfo.setServer(transaction.response.contactIp, transaction.response.contactPort);
			socket = SocketFactory2.open(sessionInfo.getServerAddress(),
					sessionInfo.getServerPort());
			// The new INVITE reuses sessionInfo, so the call id stays the same, and it draws a
			// fresh random local RTP port.
			invite(); // Recursive invite - to the newly given server
		} else if (400 <= transaction.response.statusCode
				&& transaction.response.statusCode <= 499) {
			Logger.warning("SP_ST SipClient", "Got unauthorized response from server!");
			// Close the connection.
			close();
			// Any 4xx becomes SecurityException, an unchecked exception that connect's IOException
			// clause does not cover.
			throw new SecurityException("You are not authorized to use this ASR server!");
		} else if (500 <= transaction.response.statusCode
				&& transaction.response.statusCode <= 599) {
			Logger.warning("SP_ST SipClient", "Got server-unavailable response from server!");
			// Close the connection.
			close();
			throw new IOException("Server is unavailable!");
		} else {
			Logger.warning("SP_ST SipClient",
					"Got unknown HTTP response from server! Response " + transaction.response.statusCode + "\n"
							+ transaction.response.header);
			// Close the connection.
			close();
			// Reached for status codes below 100 or above 599, since 1xx replies never leave
			// awaitFinalResponse.
			throw new SocketException("Got unknown HTTP response from server! Response "
					+ transaction.response.statusCode);
		}
	}

	// Returns an even number in the range [4000, 11998].
	private int randomLocalRtpPort() {
		final int MAX_CSEQ = 8000;
		final int MIN_CSEQ = 4000;
		// For example, a draw of 123 gives 123 * 2 + 4000 = 4246.
		return TrainerApplication.getRandom().nextInt(MAX_CSEQ / 2) * 2 + MIN_CSEQ;
	}

	@Override
	public void sendKeepAlive() throws IOException {
		// Sends OPTIONS and waits for its final reply, parsing the header with ByeRequestFactory
		// and discarding the body.
		TrainerApplication.getNetworkMonitor().startSipTimer();
		try {
			socket.getOutputStream().write(requestBuilder.buildOptionsRequest());
			awaitFinalResponse(new ByeRequestFactory(this),
					new NullResponseFactory(this));
			TrainerApplication.getNetworkMonitor().onSipResponse();
		} finally {
			TrainerApplication.getNetworkMonitor().cancelSipTimer();
		}
	}
	
	@Override
	public Recognizer connect() throws IOException {
		// invite throws on any non-2xx final reply, so MrcpClient is only built once media has
		// been opened.
		invite();
		return new MrcpClient(sessionInfo, media);
	}

	@Override
	public void close() {
		try {
			// BYE is sent only for an established session; otherwise just the socket is closed.
			if (established) {
				Logger.debug("SP_ST SipClient", "Closing RTP socket");
				if (media != null) {
					media.close();
				}
				Logger.debug("SP_ST SipClient", "Closing SIP session");
				socket.getOutputStream().write(requestBuilder.buildByeRequest());
				awaitFinalResponse(new AckRequestFactory(this), new ByeResponseFactory(this));
			}
			socket.close();
		} catch (IOException e) {
			// An IOException from BYE or close is printed and not rethrown, and release runs after
			// the try either way.
			e.printStackTrace();
		}
		socket.release();
	}
}
