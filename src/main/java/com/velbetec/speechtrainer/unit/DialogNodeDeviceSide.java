package com.velbetec.speechtrainer.unit;

import com.velbetec.speechtrainer.dialog.MediaUris;
import com.velbetec.speechtrainer.unit.builders.UnitBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/** An immutable XML loading dialog node, containing subtitle file, media and possible user option nodes. */
public class DialogNodeDeviceSide {
	/** A decoded list of subtitles. */
	public final Subtitle[] sentences;

	/** The set of media URIs. */
	public final MediaUris media;

	/** The user options for this node. */
	public final DialogNodeUserSide[] userOptions;

	/**
	 * Initializes an instance by loading from a DOM hierarchy root node.
	 * 
	 * @param node
	 *            The root node of DOM hierarchy of the device side node.
	 * @param directory
	 *            The root directory of the media files.
	 */
	public DialogNodeDeviceSide(Element node, String directory) {
		NamedNodeMap nodeAttributes = node.getAttributes();

		sentences = parseSentences(nodeAttributes, directory);
		String videoUri = getAttributeOrFallback(nodeAttributes, "video", null);
		String audioUri = getAttributeOrFallback(nodeAttributes, "audio", null);
		String imageUri = getAttributeOrFallback(nodeAttributes, "image", null);
		// Snapshots are read from the short attribute names first, then from the "video"-prefixed
		// names. Video, audio and image have no fallback.
		media = MediaUris.fromPaths(directory, videoUri, getAttributeOrFallback(nodeAttributes, "startSnapshot", "videoStartSnapshot"),
				getAttributeOrFallback(nodeAttributes, "endSnapshot", "videoEndSnapshot"), imageUri, audioUri);

		ArrayList<DialogNodeUserSide> options = new ArrayList<DialogNodeUserSide>();
		NodeList optionsNodes = node.getChildNodes();
		// Every child node is visited, including text and comment nodes. addUserOption keeps only
		// UserOption elements.
		for (int i = 0; i < optionsNodes.getLength(); i++) {
			Node optionNode = optionsNodes.item(i);
			addUserOption(directory, options, optionNode);
		}

		userOptions = options.toArray(new DialogNodeUserSide[0]);
	}

	/**
	 * Utility method that return an attribute node's value.
	 * 
	 * @param attributes
	 *            The attributes map.
	 * @param attribute
	 *            The required attribute.
	 * @param fallbackAttribute
	 *            In case the asked attribute does not exist, use this backup attribute.
	 * 
	 * @return The attribute value string, from 'attribute' or 'fallbackAttribute' if the the former is not found.
	 */
	static String getAttributeOrFallback(NamedNodeMap attributes, String attribute, String fallbackAttribute) {
		Node attrNode = attributes.getNamedItem(attribute);
		// A fallback is looked up only one level deep, because the recursive call passes a null
		// fallback.
		return (attrNode != null) ? attrNode.getNodeValue() : (fallbackAttribute != null ? getAttributeOrFallback(attributes, fallbackAttribute, null)
				: null);
	}

	/**
	 * Collects all the terminal user choices.
	 * 
	 * @param node
	 *            The root of the user-side node hierarchy.
	 * 
	 * @return the resulting set, in an unspecified order.
	 */
	private Set<DialogNodeUserSide> collectUserOptions(DialogNodeDeviceSide node) {
		if (node == null || node.userOptions == null) {
			return null;
		} else {
			Set<DialogNodeUserSide> set = new HashSet<DialogNodeUserSide>();
			for (DialogNodeUserSide userOption : node.userOptions) {
				if (userOption.isTerminal()) {
					set.add(userOption);
				} else {
					// The recursion descends only into non-terminal options, whose nextNode has at
					// least one option, so the recursive call never returns null here.
					set.addAll(collectUserOptions(userOption.nextNode));
				}
			}
			return set;
		}
	}

	/** Decodes the subtitles from either a sub-file or as a internal string-id. */
	private Subtitle[] parseSentences(NamedNodeMap nodeAttributes, String directory) {
		ArrayList<Subtitle> subs = new ArrayList<Subtitle>();

		if (nodeAttributes.getNamedItem("sentenceStringId") != null) {
			// An unparsable value throws NumberFormatException out of the constructor. Ids of zero
			// or below give no subtitle.
			int subtitleStringId = Integer.parseInt(nodeAttributes.getNamedItem("sentenceStringId").getNodeValue());

			if (subtitleStringId > 0) {
				// An inline sentence is shown with speaker 1 at a 0 ms offset.
				Subtitle sub = new Subtitle(subtitleStringId, 1, 0);
				subs.add(sub);
			}
		} else if (nodeAttributes.getNamedItem("sentenceStringFile") != null) {
			try {
				final String xmlName = nodeAttributes.getNamedItem("sentenceStringFile").getNodeValue();
				final String xml = UnitBuilder.readFile(directory, xmlName);
				if (xml != null) {
					SubtitleFile subs2 = new SubtitleFile(directory, xml);
					for (Subtitle sub : subs2.sentences) {
						subs.add(sub);
					}
				}
			} catch (DOMException e) {
				// Parse failures are only printed and leave the node with no sentences instead of
				// failing the load.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}

		return subs.toArray(new Subtitle[0]);
	}

	/**
	 * Gets all the terminal nodes.
	 * 
	 * @return The leaf (user-side) nodes, without any order.
	 */
	public Set<DialogNodeUserSide> getLeafUserOptions() {
		return collectUserOptions(this);
	}

	/**
	 * Called by the constructor, can be overridden to handle other kinds of child nodes.
	 * 
	 * @param directory
	 *            The root directory path.
	 * @param options
	 *            The options list to append to.
	 * @param optionNode
	 *            An XML node that may or may note be a (user-side) dialog node.
	 */
	protected void addUserOption(String directory, ArrayList<DialogNodeUserSide> options, Node optionNode) {
		if ((optionNode instanceof Element) && (optionNode.getNodeName().equals("UserOption"))) {
			options.add(new DialogNodeUserSide((Element) optionNode, directory));
		}
	}

	@Override
	public String toString() {
		return String.format("DialogNodeDeviceSide with NodeMedia %s", (media == null) ? "NULL" : media.toString());
	}
}
