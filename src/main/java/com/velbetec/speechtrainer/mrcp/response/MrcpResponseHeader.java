/*
 * Parses the text of one MRCP response or event header into final fields and throws IOException
 * when no start line matches. A missing Content-Length gives 0. A missing Completion-Cause gives
 * cause -1 with an empty reason.
 */
package com.velbetec.speechtrainer.mrcp.response;

import app.logging.Logger;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sip.response.SipResponse;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MrcpResponseHeader {

	/* e.g. 'MRCP/2.0 287 SPEAK 12611721
	 * 		 COMPLETE' */
	private static final Pattern statusLinePattern = 
			Pattern.compile("^MRCP/2\\.0\\s+(\\d+)\\s+([A-Za-z\\-]*)\\s*(\\d+)\\s+(\\d*)\\s*([A-Za-z\\-]+)");
	private static final Pattern completionPattern = 
			Pattern.compile("Completion-Cause:\\s+(\\d+)\\s+(.+)");
	public final String header;
	public final String requestState;
	public final int statusCode;
	public final String methodName;
	public final int requestId;
	public final int contentLength;
	public final int completionCause;
	public final String completionReason;
	
	public MrcpResponseHeader(String message) throws IOException{
		if( TrainerApplication.getSettings().isDebugLogEnabled() ){
			Logger.debug("MRCP******", "Header:\n"+message);
		}
		header = message;
		Matcher m = statusLinePattern.matcher(header);
		// Groups: 1 is the message length (not stored), 2 the method name (may be empty), 3 the
		// request id, 4 an optional status code, 5 the request state; in the SPEAK example group 4
		// is empty, so statusCode becomes -1.
		if (m.find()) {
			requestState = m.group(5);
			if( m.group(4).length() > 0 )
			{
				statusCode = Integer.parseInt(m.group(4));
			}
			else{
				statusCode = -1;
			}
			methodName = m.group(2);
			// Integer.parseInt throws NumberFormatException, not IOException, when the id does not
			// fit in an int.
			requestId = Integer.parseInt(m.group(3));
		}
		else{
			throw new IOException("Got an invalid header message while looking for MRCP VERB state!");
		}
		m = SipResponse.contentLengthPattern.matcher(header);
		if( !m.find() ){
			contentLength = 0;
		}
		else{
			contentLength = Integer.parseInt(m.group(1));
		}
		m = completionPattern.matcher(header);
		if( m.find() ){
			// "Completion-Cause: 000 success" gives cause 0 and reason "success"; the reason runs
			// to the end of the line.
			completionCause = Integer.parseInt(m.group(1));
			completionReason = m.group(2);
		}
		else{
			completionCause = -1;
			completionReason = "";
		}
	}
}
