/*
 * Binds one Media entry and classifies it by the suffix of its src attribute. The checks are case
 * sensitive, so a.mp3 is audio but a.MP3 matches no type.
 */
package com.velbetec.speechtrainer.unit.v4.pojos;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import java.io.Serializable;

/**
 * 
 * Represents a single Media entry.
 * 
 */
@Root(name = "Media")
public class Media implements Serializable {

	private static final long serialVersionUID = -3554379472597253116L;

	@Attribute(name = "role", required = false)
	private String mRole;

	@Attribute(name = "reference", required = false)
	private Boolean mReference;

	@Attribute(name = "src")
	private String mSource;

	public String getRole() {
		return mRole;
	}

	public String getSource() {
		return mSource;
	}

	/**
	 * Tells a missing reference attribute apart from an explicit false, which isReferenceMedia
	 * reports as false in both cases.
	 */
	public boolean hasReferenceProperty() {
		return mReference != null;
	}

	public boolean isAudio() {
		return (mSource.endsWith(".wav")) || mSource.endsWith(".mp3");
	}

	public boolean isHtml() {
		return (mSource.endsWith(".html")) || (mSource.endsWith(".htm"));
	}

	/**
	 * Only jpg and png count, so a.jpeg is not an image.
	 */
	public boolean isImage() {
		return (mSource.endsWith(".jpg")) || (mSource.endsWith(".png"));
	}

	public boolean isReferenceMedia() {
		return (mReference != null) ? mReference : false;
	}

	public boolean isVideo() {
		return mSource.endsWith(".mp4");
	}
}
