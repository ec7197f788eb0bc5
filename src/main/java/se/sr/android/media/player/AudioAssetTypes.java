package se.sr.android.media.player;

/**
 * Returned by IAudioAsset.getType and tells which value keys an asset answers.
 */
public enum AudioAssetTypes {
	MP3, // network mp3 stream
	FILE, // local file
	COMPOSITE
	// at least one network mp3 stream and possibly others

}
