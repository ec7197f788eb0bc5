package se.sr.android.media.player;

/**
 * Keys for IAudioAsset.getValue. The trailing comments give each value's type.
 */
public enum AudioAssetValueTypes {
			UriHttpValueType, // Uri
			FileNameValueType, // String
			UriListValueType, // Collection<Uri>
			TrackValueType, // Integer
			StreamValueType, // true or false
			BitRateValueType // bits per second. You can explicitly set to BITRATE_NOT_RELEVANT

}
