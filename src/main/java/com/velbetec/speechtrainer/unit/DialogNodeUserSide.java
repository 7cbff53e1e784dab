package com.velbetec.speechtrainer.unit;

import com.velbetec.speechtrainer.dialog.MediaUris;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** An immutable XML loading dialog node, containing multimedia and present-side references, plus a possible node device-reference. */
public class DialogNodeUserSide {
	/** The serial number of the node. */
	public final int optionNodeId;

	/** The reference to the text. */
	public final int sentenceStringId;

	/** The set of media URIs. */
	public final MediaUris media;

	/** The next node by the user selection. */
	public final DialogNodeDeviceSide nextNode;

	/**
	 * Initializes an instance by loading from a DOM hierarchy root node.
	 * 
	 * @param node
	 *            The root node of DOM hierarchy of the user-side node.
	 * @param directory
	 *            The root directory of the media files.
	 */
	public DialogNodeUserSide(Element node, String directory) {
		// Both ids are mandatory. A missing attribute throws NullPointerException, and a
		// non-numeric one throws NumberFormatException.
		optionNodeId = Integer.parseInt(node.getAttributes().getNamedItem("optionNodeId").getNodeValue());
		sentenceStringId = Integer.parseInt(node.getAttributes().getNamedItem("sentenceStringId").getNodeValue());

		String videoUri = DialogNodeDeviceSide.getAttributeOrFallback(node.getAttributes(), "video", null);
		String audioUri = DialogNodeDeviceSide.getAttributeOrFallback(node.getAttributes(), "audio", null);
		String imageUri = DialogNodeDeviceSide.getAttributeOrFallback(node.getAttributes(), "image", null);
		media = MediaUris.fromPaths(directory, videoUri, DialogNodeDeviceSide.getAttributeOrFallback(node.getAttributes(), "startSnapshot",
				"videoStartSnapshot"), DialogNodeDeviceSide.getAttributeOrFallback(node.getAttributes(), "endSnapshot", "videoEndSnapshot"), imageUri,
				audioUri);

		nextNode = parseNextNode(directory, node.getChildNodes());
	}

	/**
	 * Called by the constructor, can be overridden to decode the next node differently.
	 * 
	 * @param directory
	 *            The root directory containing ALL media files.
	 * @param nextNodes
	 *            The node list.
	 * 
	 * @return The next device node.
	 */
	protected DialogNodeDeviceSide parseNextNode(String directory, NodeList nextNodes) {
		// Only the first NextDeviceSideNode child is used. Any later ones are ignored.
		for (int i = 0; i < nextNodes.getLength(); i++) {
			Node nextNode = nextNodes.item(i);
			if (nextNode instanceof Element) {
				if (nextNode.getNodeName().equals("NextDeviceSideNode")) {
					return new DialogNodeDeviceSide((Element) nextNode, directory);
				}
			}
		}

		return null;
	}

	/**
	 * @return 'true' if this node is terminal.
	 */
	public boolean isTerminal() {
		// An option counts as terminal when nothing follows it or when the next device node offers
		// no options.
		return (nextNode == null || nextNode.userOptions == null || nextNode.userOptions.length == 0);
	}

	@Override
	public String toString() {
		return String.format("DialogNodeUserSide of node ID %d, and string ID %d, and Media %s", optionNodeId, sentenceStringId, media);
	}
}
