package billing.plans;

import org.xml.sax.SAXException;

/**
 * {@link LmsResponse.BasicLmsResponse} with its result code as {@code resultCode}.
 */
public class BasicLmsResponse extends LmsResponse.BasicLmsResponse {

	public final int resultCode;

	public BasicLmsResponse(String message) throws LmsException, SAXException {
		super(message);
		// Any code is accepted here, so callers must check it themselves.
		resultCode = resultCode2;
	}
}
