/*
 * Common asset contract: typed values by key, the asset kind, and a URI string.
 */
package se.sr.android.media.player;

public interface IAudioAsset
{

	public <T> T getValue(AudioAssetValueTypes p_value);
	public AudioAssetTypes getType();
	public String getUri();
}
