package billing.plans;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A reply of the velbetec_rest services, {@code <Result><ResultCode>0</ResultCode>...</Result>}.
 * The body is parsed with the handler of the subclass; a result code that isError() accepts
 * throws LmsException with that code, and a reply without a numeric ResultCode throws it with -1.
 */
public abstract class LmsResponse {

	public final int resultCode2;

	private final LmsHandler handler;

	protected LmsResponse(String message) throws LmsException, SAXException {
		// createHandler and isError run inside this constructor, before any subclass field is set,
		// so they must not read subclass state.
		handler = createHandler();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace awareness makes the parser fill localName, which every handler matches on.
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(new InputSource(new StringReader(message)), handler);
		} catch (ParserConfigurationException e) {
			// Setup and read failures are rethrown as SAXException, so callers handle a single
			// parse error type.
			throw new SAXException(e);
		} catch (IOException e) {
			throw new SAXException(e);
		}
		// This is null both when ResultCode is absent and when its text is not an integer.
		if (handler.resultCode == null) {
			throw new LmsException(-1, "The LMS reply holds no result code");
		}
		resultCode2 = handler.resultCode;
		if (isError(resultCode2)) {
			throw new LmsException(resultCode2, handler.systemError != null ? handler.systemError
					: "The LMS answered with result code " + resultCode2);
		}
	}

	protected abstract LmsHandler createHandler();

	protected LmsHandler getHandler() {
		return handler;
	}

	/**
	 * Any code but 0 is an error unless a response says otherwise.
	 */
	public boolean isError(int code) {
		return code != 0;
	}

	/**
	 * Reads ResultCode and SystemError; subclasses read their own elements and pass the rest on.
	 * The text of the element now open is kept in {@link #text}.
	 */
	public static class LmsHandler extends DefaultHandler {

		protected final StringBuilder text = new StringBuilder();

		private Integer resultCode;
		private String systemError;

		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
			// The text is reset only when an element starts. It is complete for leaf elements, but
			// a parent's text holds only what follows its last child.
			text.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String name) throws SAXException {
			if (localName.equals("ResultCode")) {
				try {
					// A later ResultCode overrides an earlier one, and a non-numeric one clears
					// it.
					resultCode = Integer.valueOf(text.toString().trim());
				} catch (NumberFormatException e) {
					resultCode = null;
				}
			} else if (localName.equals("SystemError")) {
				// SystemError is kept untrimmed and becomes the exception message.
				systemError = text.toString();
			}
		}
	}

	/**
	 * A reply read for its result code only; no code is taken as an error, so the caller decides.
	 */
	public static class BasicLmsResponse extends LmsResponse {

		public BasicLmsResponse(String message) throws LmsException, SAXException {
			super(message);
		}

		@Override
		protected LmsHandler createHandler() {
			return new LmsHandler();
		}

		@Override
		public boolean isError(int code) {
			return false;
		}
	}

	/**
	 * A reply read for its result code only, which must be 0.
	 */
	static class CheckedLmsResponse extends LmsResponse {

		CheckedLmsResponse(String message) throws LmsException, SAXException {
			super(message);
		}

		@Override
		protected LmsHandler createHandler() {
			return new LmsHandler();
		}
	}
}
