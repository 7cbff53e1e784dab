/*
 * Parses a strings XML document with SAX into a list of id/text entries. setData first stores the
 * raw text, then runs StringsXmlHandler over it and appends what the handler collected. The
 * handler files the text of each String element under its positive integer id attribute. An id
 * that is missing, malformed or not positive starts a ParseErrorReportTask.
 */
package com.velbetec.speechtrainer.unit.builders;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StringsItem extends XmlItem {

    /**
     * Keeps parse state between SAX callbacks, so each instance serves one parse.
     */
    public static class StringsXmlHandler extends DefaultHandler {
        final String localId;

        public StringsXmlHandler(String localId) {
            this.localId = localId;
        }

        // xml unit attributes
        private boolean inString = false;
        /**
         * Holds the id of the String element now open; 0 means none.
         */
        private int currentId = 0;
        /**
         * Indexed by id minus one; gaps are filled with placeholder entries of id 0 and empty
         * text.
         */
        public final ArrayList<StringEntry> entries = new ArrayList<StringEntry>();

        /**
         * Returns an empty source for any external entity reference, so nothing outside the
         * document is read.
         */
        @Override
        public InputSource resolveEntity(String publicId, String systemId)
                throws IOException, SAXException {
            // Never load external entities.
            return new InputSource(new StringReader(""));
        }

        /**
         * SAX may split one element's text across several calls, so each chunk is appended to the
         * entry's text. If id 3 arrives first, two placeholders are added and the text goes to
         * index 2.
         */
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            super.characters(ch, start, length);
            if (inString) {
                String data = new String(ch, start, length);
                int index = currentId - 1;
                while (entries.size() <= index)
                    entries.add(new StringEntry(0, ""));

                // update text
                String text = entries.get(index).text;
                entries.set(index, new StringEntry(currentId, text + data));
            }
        }

        /**
         * Resets on any closing tag, so text after a nested child element's end is not collected.
         */
        public void endElement(String uri, String localName, String name)
                throws SAXException {
            super.endElement(uri, localName, name);
            currentId = 0;
            inString = false;

        }

        /**
         * Matches on localName, which is filled only because setData makes the factory
         * namespace-aware. A missing id makes parseInt(null) throw NumberFormatException, which is
         * reported like an id of 0 or less.
         */
        public void startElement(String uri, String localName, String name,
                                 Attributes attributes) throws SAXException {
            super.startElement(uri, localName, name, attributes);
            if (localName.equals("String")) {
                try {
                    currentId = Integer.parseInt(attributes.getValue("id"));
                    inString = currentId > 0;
                    if (!inString) {
                        currentId = 0;
                        new ParseErrorReportTask(this).execute();
                    }
                } catch (NumberFormatException e) {
                    inString = false;

                    new ParseErrorReportTask(this).execute();
                    // Parse error is reported
                }
            }
        }
    }

    /**
     * Accumulates across calls, so calling setData twice appends both documents' entries.
     */
    private final List<StringEntry> entries = new ArrayList<StringEntry>();
    public final String unitName;

    public StringsItem(String locale, String fileName) {
        super(fileName);
        unitName = locale;
    }


    /**
     * A null or empty locale gives "Strings.xml"; "fr" gives "Strings-fr.xml".
     */
    protected static String getStringsFileName(String locale) {
        return locale == null || locale.length() == 0 ? "Strings.xml" : "Strings-" + locale + ".xml";
    }

    public void setData(String data) {
        super.setData(data);

        // The file name goes in as the handler's localId, so parse error reports name the file.
        StringsXmlHandler strHandler = new StringsXmlHandler(fileName);

        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            SAXParser parser = factory.newSAXParser();
            // getBytes uses the platform's default charset, and data must be non-null.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(data.getBytes());
            parser.parse(inputStream, strHandler);
            // On a parse exception the entries are left unchanged and the stack trace is printed.
            entries.addAll(strHandler.entries);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public List<StringEntry> getEntries() {
        return entries;
    }
}
