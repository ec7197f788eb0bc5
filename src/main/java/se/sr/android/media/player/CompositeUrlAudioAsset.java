/*
 * An asset holding a collection of URIs plus a streaming flag. getValue answers only the list,
 * track and stream keys, and getUri reports the first URI.
 */
package se.sr.android.media.player;

import android.net.Uri;

import java.util.Collection;
import java.util.List;

public class CompositeUrlAudioAsset implements IAudioAsset
{
	/**
	 * Never assigned in this class, so TrackValueType yields null.
	 */
	private Integer m_track;
	private Collection<Uri> m_assetList;
	private Boolean m_isStreaming;

	public CompositeUrlAudioAsset(Collection<Uri> p_MultiAsset, boolean p_isStreaming)
	{
		this.m_assetList = p_MultiAsset;
		this.m_isStreaming = p_isStreaming;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getValue(AudioAssetValueTypes p_value)
	{
		Object obj = null;
		switch (p_value)
		{
			case UriListValueType:
				obj = m_assetList;
				break;
			case TrackValueType:
				obj = m_track;
				break;
			case StreamValueType :
				obj = m_isStreaming;
				break;
		}
		// Other keys return null; the cast is unchecked, so a wrong T surfaces as
		// ClassCastException at the caller.
		return (T) obj;
	}

	@Override
	public AudioAssetTypes getType()
	{
		return AudioAssetTypes.COMPOSITE;
	}

	@Override
	public String getUri()
	{
		Collection<Uri> uris = getValue(AudioAssetValueTypes.UriListValueType);
		// Requires the collection to be a non-empty List; otherwise the cast or get(0) throws.
		return String.valueOf(((List<Uri>)uris).get(0));
	}
}
