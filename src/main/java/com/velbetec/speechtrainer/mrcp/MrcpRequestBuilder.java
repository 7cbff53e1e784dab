/*
 * Builds MRCP 2.0 STOP and RECOGNIZE requests as byte arrays by filling the %name% placeholders of
 * text templates with values from the session settings, the device info and the application
 * settings. Each public builder fills its placeholders one after another and calls fixMsgLength
 * last, because the length in the start line counts every character of the finished message.
 * RECOGNIZE requests carry an inline ABNF grammar built from the given sentences. The grammar's
 * size is measured before it is joined to the header, so Content-Length covers only the body.
 */
package com.velbetec.speechtrainer.mrcp;

import java.nio.charset.Charset;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sip.SipSessionInformation;

public class MrcpRequestBuilder {
	
	/**
	 * Read again on every build for the channel id, gender, language, age group and uid values.
	 */
	private final SipSessionInformation settings;
	
	public MrcpRequestBuilder(SipSessionInformation sipSessionInformation){
		this.settings = sipSessionInformation;
	}
	
	/**
	 * Produces one header line of key=value pairs separated by semicolons; the uid parameter is
	 * appended straight after the age group code, with no separator added here.
	 */
	private String vendorSpecificParams(){
		return "Vendor-Specific-Parameters:com.velbetec.gender="+this.settings.getGenderCode()+";"+
				"com.velbetec.lang="+this.settings.getLanguage()+";"+
				"com.velbetec.age-group="+this.settings.getAgeGroupCode()+this.settings.getUidParameter();
	}
	
	private String withVendorParams(String header){
		return appendLine(header, vendorSpecificParams());
	}
	
	private String replaceContentLength(String header, int length){
		return header.replace("%contentLength%", Integer.toString(length, 10));
	}
	
	/**
	 * The header passed in must already end in CRLF, or the added line would run on from the
	 * previous one.
	 */
	private String appendLine(String header, String addedLine){
		String finalHeader = header+addedLine;
		finalHeader += "\r\n";
		return finalHeader;
	}
	
	/**
	 * Joins option names as grammar alternatives, e.g. names a and b give "$a | $b"; an empty
	 * array gives an empty string.
	 */
	private String grammarIdList(Sentence[] sentences){
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<sentences.length; i++){
			if( i!=0 ){
				sb.append(" | ");
			}
			sb.append('$').append(sentences[i].getOptionName());
		}
		return sb.toString();
	}
	
	private String replaceChannelId(String msg){
		return msg.replace("%cid%", this.settings.getChannelId());
	}
	
	private String replaceRequestId(String body, int i){
		return body.replace("%mrcp_session_id%", Integer.toString(i, 10));
	}
	
	/**
	 * Emits one rule per sentence, e.g. option a with text yes gives "$a = yes {a};" plus CRLF, so
	 * every alternative listed by grammarIdList has a matching rule.
	 */
	private String grammarRules(Sentence[] sentences){
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<sentences.length; i++){
			Sentence s = sentences[i];
			sb.append('$').append(s.getOptionName()).append(" = ")
				.append(s.getNormalizedText()).append(" {")
				.append(s.getOptionName()).append("};\r\n");
		}
		return sb.toString();
	}
	
	/**
	 * The placeholder "%msg-len%" is 9 characters, so length minus 9 is the message without any
	 * size, and adding that number's digit count gives the full length. Example: 107 characters
	 * gives 98, and "98" adds 2 for 100; but "100" has 3 digits, making the message 101 long, so
	 * the retry writes 101, which fits. Any other mismatch is only logged, and the first
	 * replacement is returned.
	 */
	private String fixMsgLength(String tempOrinigal){
		int msgLengthWithNoSizeValue = tempOrinigal.length()-9;
		String tempLengthString = Integer.toString(msgLengthWithNoSizeValue, 10);
		int tempLengthStringLength = tempLengthString.length();
		int neededLength = (tempLengthStringLength+msgLengthWithNoSizeValue);
		String finalMsg = 
			tempOrinigal.replace("%msg-len%", Integer.toString(neededLength, 10));
		if( finalMsg.length() != neededLength )
		{
			if( finalMsg.length() == (neededLength+1) ){
				finalMsg = 
					tempOrinigal.replace("%msg-len%", Integer.toString((neededLength+1), 10));
			}
			else{
				System.err.println("Failed to set the correct msg-len!!!!");
				System.err.println("Original length:"+tempOrinigal);
				System.err.println("msgLengthWithNoSizeValue:"+msgLengthWithNoSizeValue);
				System.err.println("tempLengthString:"+tempLengthString);
				System.err.println("tempLengthStringLength:"+tempLengthStringLength);
				System.err.println("tempOrinigal.length():"+finalMsg.length());
				System.err.println("(tempLengthStringLength+msgLengthWithNoSizeValue):"+neededLength);
			}
		}
		return finalMsg;
	}
	
	private String replaceUserAgent(String msg){
		return msg.replace("%useragent%", TrainerApplication.getDeviceInfo().getUserAgent());
	}
	
	public byte[] buildStopRequest(int requestId){
		String template =
				"MRCP/2.0 %msg-len% STOP %mrcp_session_id%\r\n"+
				"Channel-Identifier: %cid%\r\n"+
				"\r\n";
		template = replaceChannelId(template);
		template = replaceRequestId(template, requestId);
		// Must come after the other replacements, since each of them changes the character count.
		template = fixMsgLength(template);
		return template.getBytes();
	}
	
	public byte[] buildRecognizeRequest(final Sentence options[], int requestId){
		String optionsIds = grammarIdList(options);
		String optionsText = grammarRules(options);
		final String GrammarTemplate =
				"#ABNF 1.0 ISO-8859-1;\r\n"+
				"root $branch;\r\n"+
				"public $branch = %optionsIds%;\r\n"+
				"%optionsText%";
		String grammarTxt = GrammarTemplate.
				replace("%optionsIds%", optionsIds).
				replace("%optionsText%", optionsText);
		// ISO-8859-1 encodes one byte per char, so this char count equals the body's byte size
		// once the message is encoded below.
		int grammarTxtLen = grammarTxt.length();
		String template = "MRCP/2.0 %msg-len% RECOGNIZE %mrcp_session_id%\r\n"+
				"User-Agent: %useragent%\r\n"+
				"Channel-Identifier: %cid%\r\n"+
				"Confidence-Threshold: 0.9\r\n"+
				"No-Input-Timeout: %no_input_timeout%\r\n"+
				"Recognition-Timeout: 10000\r\n"+
				"Speech-Complete-Timeout: 4000\r\n"+
				"Start-Input-Timers: true\r\n"+
				"Keep-recording: %should_keep_recording%\r\n"+
				"Content-Type: application/srgs\r\n"+
				"Content-ID: rec123@asrrep.example\r\n"+
				"Content-Length: %contentLength%\r\n";
		template = replaceChannelId(template);
		template = replaceUserAgent(template);
		template = template.replace("%no_input_timeout%",
				Integer.toString(TrainerApplication
					.getNetworkMonitor().getMaxTimeout()));
		template = replaceRequestId(template, requestId);
		template = replaceContentLength(template, grammarTxtLen);
		template = template.replace("%should_keep_recording%", 
				TrainerApplication.getSettings().shouldKeepMrcpRecordings() ? "true" : "false");
		// The vendor line goes after Content-Length and before the blank line that ends the header
		// block.
		template = withVendorParams(template);
		template += "\r\n";
		template += grammarTxt;
		template = fixMsgLength(template);
		return template.getBytes(Charset.forName("ISO-8859-1"));
	}

}
