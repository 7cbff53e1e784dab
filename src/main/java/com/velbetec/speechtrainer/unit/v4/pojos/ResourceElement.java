package com.velbetec.speechtrainer.unit.v4.pojos;

import com.velbetec.speechtrainer.unit.types.MediaType;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.HashMap;
import java.util.List;

/**
 * Resource Element
 * 
 */

@Root(name = "Resource")
public class ResourceElement extends Element {

	private HashMap<MediaType, Media> mMediaTypeMap = new HashMap<MediaType, Media>();
	private static final long serialVersionUID = 8996201771812258709L;

	/**
	 * The resource location (if there is one)
	 */
	@org.simpleframework.xml.Element(name = "Location", required = false)
	private String mResourceLocation;

	/**
	 * The resource media (if there are any)
	 */
	@ElementList(name = "all-media", required = false)
	private List<Media> mMedia;

	/**
	 * Sets the current media type status and store it.
	 */
	private void initTypeMap() {
		// Nothing to map if mMedia is null, since the media list is optional in the XML. Only the last
		// media of each type is kept.
		if (mMedia == null) {
			return;
		}
		for (Media currentMedia : mMedia) {
			if (currentMedia.isAudio()) {
				mMediaTypeMap.put(MediaType.AUDIO, currentMedia);
			} else if (currentMedia.isHtml()) {
				mMediaTypeMap.put(MediaType.HTML, currentMedia);
			} else if (currentMedia.isImage()) {
				mMediaTypeMap.put(MediaType.IMAGE, currentMedia);
			} else if (currentMedia.isVideo()) {
				mMediaTypeMap.put(MediaType.VIDEO, currentMedia);
			}
		}
	}

	/**
	 * Returns the href attribute of HTML resource.
	 * 
	 * @return href attribute of HTML element in resource.
	 */
	public String getHtmlResourceLocation() {
		return mResourceLocation;
	}

	/**
	 * Returns a List collection of {@link Media} items.
	 * 
	 * @return A List collection of {@link Media} items.
	 * 
	 */
	public List<Media> getMedia() {
		return mMedia;
	}

	/**
	 * Returns media based on the type.
	 * 
	 * @param mediaType
	 *            Media type to lookup for.
	 * @return Media holding the requested type.
	 */
	public Media getMediaByType(MediaType mediaType) {
		Media result = null;
		// The map is built lazily on first use; if no media matches any type it stays empty and is
		// rebuilt on every call.
		if (mMediaTypeMap == null || mMediaTypeMap.size() < 1) {
			initTypeMap();
		}
		if (mMediaTypeMap.containsKey(mediaType)) {
			result = mMediaTypeMap.get(mediaType);
		}
		return result;
	}

	/**
	 * Determines if a resource has a specific media type within its media
	 * collection.
	 * 
	 * @param mediaType
	 *            Media type ot lookup for.
	 * @return <code>true</code> If this Media has the requested media type,
	 *         <code>false</code> otherwise.
	 * @see Media
	 * 
	 */
	public boolean hasMediaType(MediaType mediaType) {
		if (mMediaTypeMap == null || mMediaTypeMap.size() < 1) {
			initTypeMap();
		}
		return mMediaTypeMap.containsKey(mediaType);
	}
}
