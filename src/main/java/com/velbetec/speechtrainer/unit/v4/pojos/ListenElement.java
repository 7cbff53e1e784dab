/*
 * Binds a Listen element: a required media list, optional subtitle timestamps, and pause and
 * subtitle flags. Lookups by media type go through a map that the media list fills lazily on first
 * use by hasMediaType or getMediaByType.
 */
package com.velbetec.speechtrainer.unit.v4.pojos;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

import com.velbetec.speechtrainer.unit.types.MediaType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Represents single Listen element, it contains {@link Media} info.
 * 
 */
@Root(name = "Listen")
public class ListenElement extends Element {

	private static final long serialVersionUID = 5499722713389358130L;

	@ElementList(name = "all-media")
	private List<Media> mMedia;

	/**
	 * Subtitles entries map each Timestamp's tm attribute to its textId attribute.
	 */
	@ElementMap(entry = "Timestamp", required = false, name = "Subtitles", attribute = true, key = "tm", value = "textId")
	private Map<Long, Integer> mTimestampsSubtitles;

	/**
	 * Not read from XML. An empty map counts as not yet filled, so a listen with no classified
	 * media rescans its list on every lookup.
	 */
	private HashMap<MediaType, Media> mMediaTypeMap = new HashMap<MediaType, Media>();

	@Attribute(name = "allowPause", required = false)
	private Boolean mAllowPause;

	@Attribute(name = "showSubtitles", required = false)
	private Boolean mShowSubtitles;

	/**
	 * Each media goes to the first type it matches, checked in the order audio, html, image,
	 * video. A later media of the same type replaces an earlier one, and sources that match no
	 * type are skipped.
	 */
	private void initTypeMap() {
		for (Media media : mMedia) {

			if (media.isAudio()) {
				mMediaTypeMap.put(MediaType.AUDIO, media);
			} else if (media.isHtml()) {
				mMediaTypeMap.put(MediaType.HTML, media);
			} else if (media.isImage()) {
				mMediaTypeMap.put(MediaType.IMAGE, media);
			} else if (media.isVideo()) {
				mMediaTypeMap.put(MediaType.VIDEO, media);
			}
		}
	}

	public boolean allowPause() {
		return mAllowPause != null && mAllowPause;
	}

	public List<Media> getMedia() {
		return mMedia;
	}

	public Media getMediaByType(MediaType type) {
		if (mMediaTypeMap == null || mMediaTypeMap.size() < 1) {
			initTypeMap();
		}
		return mMediaTypeMap.containsKey(type) ? mMediaTypeMap.get(type) : null;
	}

	/**
	 * Builds a fresh list on each call, keeping source order.
	 */
	public List<Media> getReferenceMedia() {
		List<Media> referenceMedia = new ArrayList<Media>();

		for (Media media : mMedia) {
			if (media.isReferenceMedia()) {
				referenceMedia.add(media);
			}
		}

		return referenceMedia;
	}

	public Map<Long, Integer> getTimestampsSubtitles() {
		return mTimestampsSubtitles;
	}

	public boolean hasMedia() {
		return mMedia != null && mMedia.size() > 0;
	}

	public boolean hasMediaType(MediaType type) {
		if (mMediaTypeMap == null || mMediaTypeMap.size() < 1) {
			initTypeMap();
		}

		return mMediaTypeMap.containsKey(type);
	}

	public boolean hasSubtitles() {
		return mShowSubtitles != null && mShowSubtitles;
	}
}
