/*
 * Sends GET requests for the GetUnit and ListUnitsMetadata services under the session domain's
 * velbetec_rest path and wraps each XML body in an LmsResponse subclass. Each response constructor
 * passes the body to its superclass, then casts getHandler() to the handler its createHandler
 * override builds and copies results out of it. One handler collects URL text; the other writes
 * UnitsMetadata and Shop elements back out as escaped markup.
 */
package billing.plans;

import java.io.IOException;

import app.http.HttpRequest2;
import app.http.HttpResponse2;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UnitService
{
	public static final String WS_GET_UNIT = "GetUnit";
	public static final String WS_GET_METADATA_UNIT = "ListUnitsMetadata";

	/**
	 * The returned url is empty when the body holds no URL element.
	 */
	public static UnitUrlResponse fetchUnit(String sessionId, long unitId, long categoryId) throws LmsException,
			IOException, SAXException
	{
		String domain = LmsContext.getSession().getValue();
		String url = domain + "/services/velbetec_rest/" + WS_GET_UNIT;
		HttpRequest2 request = new HttpRequest2(url, HttpRequest2.Method.GET);
		request.setTag("SP WS_UNITS");
		request.setUserAgent(LmsContext.getSettings().getUserAgent());

		request.addParam("session_id", sessionId);
		request.addParam("unit_id", Long.toString(unitId));
		request.addParam("category_id", Long.toString(categoryId));

		HttpResponse2 response = request.send();
		return new UnitUrlResponse(response.getBody());
	}

	public static UnitsMetadataResponse fetchUnitsMetadata(String sessionId) throws LmsException, IOException,
			SAXException
	{
		String domain = LmsContext.getSession().getValue();
		String url = domain + "/services/velbetec_rest/" + WS_GET_METADATA_UNIT;
		HttpRequest2 request = new HttpRequest2(url, HttpRequest2.Method.GET);
		request.setTag("SP WS_UNITS");
		request.setUserAgent(LmsContext.getSettings().getUserAgent());

		request.addParam("session_id", sessionId);

		// Only a minimum version of 15 or more sends catalog_v3, so 15 sends it and 14 does not.
		if (LmsContext.getSettings().getMinVersion() >= 15)
			request.addParam("catalog_v3", "true");

		HttpResponse2 response = request.send();
		UnitsMetadataResponse metadataResponse = new UnitsMetadataResponse(response.getBody());

		return metadataResponse;
	}

	public static class UnitUrlResponse extends LmsResponse
	{
		public final String url;

		public UnitUrlResponse(String message) throws LmsException, SAXException
		{
			super(message);
			UnitUrlHandler handler = (UnitUrlHandler) this.getHandler();

			url = handler.url;
		}

		@Override
		protected LmsHandler createHandler()
		{
			return new UnitUrlHandler();
		}

		private static class UnitUrlHandler extends LmsHandler
		{
			private boolean inUrl = false;

			/**
			 * Starts empty so += can append; text of every URL element is joined here.
			 */
			public String url = "";

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException
			{
				if (inUrl)
				{
					// One text node may arrive in several calls, so chunks "ab" and "cd" give
					// "abcd".
					url += new String(ch, start, length);
				}
				else
				{
					super.characters(ch, start, length);
				}
			}

			@Override
			public void endElement(String uri, String localName, String name) throws SAXException
			{
				if (localName.equals("URL"))
				{
					inUrl = false;
				}
				else
				{
					super.endElement(uri, localName, name);
				}
			}

			@Override
			public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
			{
				if (localName.equals("URL"))
				{
					inUrl = true;
				}
				else
				{
					super.startElement(uri, localName, name, attributes);
				}
			}

		}
	}

	public static class UnitsMetadataResponse extends LmsResponse
	{
		public final String unitsMetadata;
		public final String shop;

		public UnitsMetadataResponse(String message) throws LmsException, SAXException
		{
			super(message);
			UnitsMetadataHandler handler = (UnitsMetadataHandler) this.getHandler();

			// Each string includes the wrapping UnitsMetadata or Shop tags, not only their
			// content, and is empty when that element is absent.
			unitsMetadata = handler.unitsMetadataXml.toString();
			shop = handler.shopXml.toString();
		}

		@Override
		protected LmsHandler createHandler()
		{
			return new UnitsMetadataHandler();
		}

		/**
		 * Copies the inner markup of UnitsMetadata and Shop back into strings. Attribute values
		 * have &, < and quotes escaped, and text has &, < and > escaped.
		 */
		private static class UnitsMetadataHandler extends LmsHandler
		{
			private boolean inUnitsMetadata = false;
			private boolean inShop = false;

			public StringBuilder shopXml = new StringBuilder();
			public StringBuilder unitsMetadataXml = new StringBuilder();

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException
			{
				if (inUnitsMetadata)
				{
					unitsMetadataXml.append(escapeText(new String(ch, start, length)));
				}
				else if (inShop)
				{
					shopXml.append(escapeText(new String(ch, start, length)));
				}
				else
				{
					super.characters(ch, start, length);
				}
			}

			@Override
			public void endElement(String uri, String localName, String name) throws SAXException
			{
				// Written before the flag is cleared, so the UnitsMetadata end tag itself is
				// recorded.
				if (inUnitsMetadata)
				{
					unitsMetadataXml.append("</").append(localName).append(">");
				}

				if (localName.equals("UnitsMetadata"))
				{
					inUnitsMetadata = false;
				}
				else if (inShop)
				{
					shopXml.append("</").append(localName).append(">");
				}

				// Every end tag except Shop, including UnitsMetadata, reaches the base handler.
				if (localName.equals("Shop"))
				{
					inShop = false;
				}
				else
				{
					super.endElement(uri, localName, name);
				}
			}

			@Override
			public void startElement(String uri, String localName, String name, Attributes attributes)
					throws SAXException
			{
				if (localName.equals("UnitsMetadata"))
				{
					inUnitsMetadata = true;
				}
				else if (localName.equals("Shop"))
				{
					inShop = true;
				}
				else
				{
					super.startElement(uri, localName, name, attributes);
				}

				// Runs after the flags are set, so the opening UnitsMetadata or Shop tag is
				// written too; inside UnitsMetadata, tags go only to unitsMetadataXml even when
				// inShop is also set.
				if (inUnitsMetadata)
				{
					unitsMetadataXml.append("<").append(localName);

					for (int i = 0; i < attributes.getLength(); i++)
					{
						// The parser has already decoded entities, so an attribute written as
						// x&amp;y arrives as x&y and is escaped back to x&amp;y.
						unitsMetadataXml.append(" ").append(attributes.getLocalName(i)).append("=\"")
								.append(escapeQuotes(attributes.getValue(i))).append("\"");
					}

					unitsMetadataXml.append(">");
				}
				else if (inShop)
				{
					shopXml.append("<").append(localName);

					for (int i = 0; i < attributes.getLength(); i++)
					{
						shopXml.append(" ").append(attributes.getLocalName(i)).append("=\"")
								.append(escapeQuotes(attributes.getValue(i))).append("\"");
					}

					shopXml.append(">");
				}
			}

		}
	}

	private static String escapeQuotes(String original)
	{
		// & is replaced first so the entities added after it are not escaped again; a&"b becomes
		// a&amp;&quot;b, while > stays as it is.
		return original.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static String escapeText(String original)
	{
		// Same order as escapeQuotes but escapes > instead of double quotes: a<b&c becomes
		// a&lt;b&amp;c.
		return original.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
