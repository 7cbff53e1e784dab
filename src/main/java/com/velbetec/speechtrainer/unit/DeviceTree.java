package com.velbetec.speechtrainer.unit;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** An immutable parsed XML of the device-side hierarchy. */
public class DeviceTree {
	/** The collection of root nodes for this tree. */
	public final DialogNodeDeviceSide[] roots;

	/** Creates the root nodes using a built DOM tree root. */
	public DeviceTree(String data, String directory) throws IOException, ParserConfigurationException, SAXException {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		// External entities are never loaded
		builder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		// Any external entity resolves to empty content through the resolver above.
		Document domTree = builder.parse(new ByteArrayInputStream(data.getBytes()));
		Element rootElement = domTree.getDocumentElement();
		// This matches DeviceRootNode elements at any depth, in document order, not just direct
		// children.
		NodeList rootNodes = rootElement.getElementsByTagName("DeviceRootNode");

		roots = new DialogNodeDeviceSide[rootNodes.getLength()];
		for (int i = 0; i < roots.length; i++) {
			Element rootNode = (Element) rootNodes.item(i);
			roots[i] = new DialogNodeDeviceSide(rootNode, directory);
		}
	}
}
