/*
 * An asset for one HTTP mp3 URI with a streaming flag and a bitrate. Equality and hashing depend
 * only on the URI, so two assets for the same URI with different bitrates compare equal.
 */
package se.sr.android.media.player;

import android.net.Uri;

public class Mp3AudioAsset
implements IAudioAsset
{
	public static final int BITRATE_NOT_RELEVANT = -1;
	public static final int BITRATE_POD_DEFAULT_BPS = 128000;

	private Uri m_uri_http;
	private Integer m_bitRate;
	private Boolean m_isStreaming;

	public Mp3AudioAsset(Uri p_uri_http, boolean p_isStreaming, int p_bitRate)
	{
		this.m_uri_http = p_uri_http;
		this.m_bitRate = p_bitRate;
		this.m_isStreaming = p_isStreaming;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getValue(AudioAssetValueTypes p_value)
	{
		Object obj = null;
		switch(p_value)
		{
			case UriHttpValueType:
				obj = m_uri_http;
			break;

			case StreamValueType:
				obj = m_isStreaming;
				break;

			case BitRateValueType:
				obj = m_bitRate;
			break;

		}
		return (T) obj;
	}

	@Override
	public boolean equals(Object p_suspect)
	{
		if(p_suspect == null)
		{
			return false;
		}else if (p_suspect == this) {
            return true;
        }else if (p_suspect.getClass() != getClass()) {
            return false;
        }

		Mp3AudioAsset comp = (Mp3AudioAsset) p_suspect;
		// Two distinct assets whose URIs are both null are unequal, though an asset still equals
		// itself through the identity check above.
		if(this.m_uri_http != null && comp.m_uri_http != null)
			return m_uri_http.equals(comp.m_uri_http);
		else
			return false;

	}

	@Override
	public int hashCode()
	{
		// A null URI adds 0, so all such assets hash to 6377; equal URIs give equal hashes, as
		// equals requires.
		int hash = 6377;
		hash += (this.m_uri_http == null ? 0 : this.m_uri_http.hashCode());
		return hash;
	}

	@Override
	public AudioAssetTypes getType()
	{
		return AudioAssetTypes.MP3;
	}

	@Override
	public String getUri()
	{
		// A null URI makes this throw NullPointerException.
		return ((Uri)(getValue(AudioAssetValueTypes.UriHttpValueType))).toString();
	}
}
