/*
 * Holds the media locations for one dialog step. They are built either as a video with up to two
 * further videos, or as an audio track with an image, from Uris or from file names under a unit
 * directory. Each stored Uri is first passed through the application's local file server
 * toProxyUri conversion.
 */
package com.velbetec.speechtrainer.dialog;

import android.net.Uri;
import android.text.TextUtils;

import com.velbetec.speechtrainer.TrainerApplication;

import java.io.File;

/**
 * A data object containing URIs to image/audio/video resources of a media step
 * of a flow.
 */
public class MediaUris {
	public final Uri videoUri;
	public final Uri audioUri;
	public final boolean noAudio;
	public final Uri fallbackUri;
	public final Uri secondaryUri;
	public final Uri tertiaryUri;

	private MediaUris(Uri videoUri, Uri secondaryUri,
					  Uri tertiaryUri, Uri audioUri,
					  Uri fallbackUri) {
		// noAudio is taken from the Uri as passed in, before any proxy conversion.
		noAudio = audioUri == null;
		this.videoUri = TrainerApplication.getLocalFileServer().toProxyUri(videoUri);
		this.audioUri = TrainerApplication.getLocalFileServer().toProxyUri(audioUri);
		this.fallbackUri = TrainerApplication.getLocalFileServer().toProxyUri(fallbackUri);
		// A missing secondary video falls back to the already converted fallbackUri, and a missing
		// tertiary one falls back to secondaryUri, so later slots reuse earlier ones.
		this.secondaryUri = TrainerApplication.getLocalFileServer().toProxyUri(secondaryUri == null? this.fallbackUri:secondaryUri);
		this.tertiaryUri = TrainerApplication.getLocalFileServer().toProxyUri(tertiaryUri == null? this.secondaryUri:tertiaryUri);
	}

	/**
	 * An empty or null file name gives a null Uri, which the constructor then replaces by its
	 * fallback chain.
	 */
	private static Uri fileUri(String relPath, String fileName){
		return TextUtils.isEmpty(fileName)? null :
			Uri.fromFile( new File( relPath, fileName ));
	}

	/** Create from audio only **/
	static public MediaUris fromAudioUris(Uri audioUri, Uri image){
		// The image is stored as fallbackUri, and all video slots are null.
		return new MediaUris(null, null, null, audioUri, image);
	}
	/** Create from video only **/
	static public MediaUris fromVideoUris(Uri videoUri, Uri secondaryUri, Uri tertiaryUri){
		return new MediaUris(videoUri, secondaryUri, tertiaryUri, null,null);
	}
	/** Convert from filenames **/
	static public MediaUris fromPaths(String unitDirPath, String vidPath, String vidPath2, String vidPath3, String fb,  String audio){
		// A non-empty audio name selects the audio form, and the video names are ignored.
		// Otherwise fb is ignored, and fallbackUri stays null.
		if(TextUtils.isEmpty(audio)){
			return fromVideoUris(fileUri(unitDirPath, vidPath), fileUri(unitDirPath, vidPath2), fileUri(unitDirPath, vidPath3));
		}
		return fromAudioUris(
				fileUri(unitDirPath, audio),
				fileUri(unitDirPath, fb));
	}

	@Override
	public String toString() {
		return String.format("Media: Video '%s', Audio '%s'", videoUri, audioUri);
	}
}
