package com.velbetec.speechtrainer.unit;

import android.text.TextUtils;

import com.velbetec.speechtrainer.dialog.MediaUris;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** An immutable Subtitles XML file, parsed with SAX. */
public class SubtitleFile {
	/** A decoded list of subtitles. */
	public final Subtitle[] sentences;

	/** An indicator on which single branch to run, or 0 if not given. */
	public final int branchIndex;

	/** The set of media URIs. */
	public final MediaUris media;

	/**
	 * Initializes an instance by loading it from an XML.
	 * 
	 * @param directory The directory root of all unit's media.
	 * @param data The XML data to parse.
	 *
	 * @throws IOException Something went bad reading XML for input.
	 * @throws ParserConfigurationException Parser configuration failed.
	 * @throws SAXException Parsing the XML failed.
	 */
	public SubtitleFile(String directory, String data) throws IOException, ParserConfigurationException, SAXException {
		final SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		final SAXParser parser = factory.newSAXParser();
		final SubtitleHandler handler = new SubtitleHandler();
		// getBytes uses the platform default charset, and the parser then detects the encoding
		// from the bytes and the XML declaration.
		final ByteArrayInputStream stream = new ByteArrayInputStream(data.getBytes());
		parser.parse(stream, handler);
		sentences = handler.subtitles.toArray(new Subtitle[0]);
		final String videoUri = handler.video;
		final String videoStartSnapshot = handler.videoStartSnapshot;
		final String videoEndSnapshot = handler.videoEndSnapshot;
		final String imageUri = handler.image;
		final String audioUri = handler.audio;
		branchIndex = handler.branch;
		media = MediaUris.fromPaths(directory, videoUri, videoStartSnapshot, videoEndSnapshot, imageUri, audioUri);
	}

	/** Simply parses the subtitles. */
	private static class SubtitleHandler extends DefaultHandler {
		public final ArrayList<Subtitle> subtitles = new ArrayList<Subtitle>();
		public String video;
		public String videoStartSnapshot, videoEndSnapshot, audio, image;
		public int branch;

		/** External entities are never loaded. */
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			// Every external entity resolves to empty content, so none is fetched from disk or
			// network.
			return new InputSource(new StringReader(""));
		}

		@Override
		public void startElement(String uri, String localName, String qName, final Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);

			// localName is compared here, so the factory is made namespace-aware; otherwise
			// localName may come back empty and no element would match.
			if (localName.equals("Subtitle")) {
				// All three attributes are required. A missing attribute makes Integer.parseInt
				// throw NumberFormatException, which aborts the parse.
				int speakerIndex = Integer.parseInt(attributes.getValue("speakerIndex"));
				int subtitleToVideoOffset = Integer.parseInt(attributes.getValue("subtitleMilisecondsOffset"));
				int subtitleStringId = Integer.parseInt(attributes.getValue("subtitleStringId"));

				Subtitle sub = new Subtitle(subtitleStringId, speakerIndex, subtitleToVideoOffset);
				subtitles.add(sub);
			} else if (localName.equals("Listen")) {
				// Video for dialog could be specified in a dialog file
				video = attributes.getValue("video");
				if (video == null) {
					video = attributes.getValue("dialogVideo");
				}
				// Snapshots as well, could be specified in a dialog file
				videoStartSnapshot = attributes.getValue("videoStartSnapshot");
				videoEndSnapshot = attributes.getValue("videoEndSnapshot");
				image = attributes.getValue("image");
				audio = attributes.getValue("audio");
				final String branchStr = attributes.getValue("branch");
				// A missing or empty branch attribute means 0, that is, no specific branch.
				branch = !TextUtils.isEmpty(branchStr) ? Integer.parseInt(branchStr) : 0;
			}
		}
	}
}
