/*
 * An asset for a local file path that is checked to exist at construction; the path serves both as
 * FileNameValueType and as getUri.
 */
package se.sr.android.media.player;

import java.io.File;

public class FileAudioAsset implements IAudioAsset
{
	private String m_fileName;

	public FileAudioAsset(String p_fileName)
	{
		File f = new File(p_fileName);
		// A missing file throws RuntimeException, so an instance always holds a path that existed
		// when it was built.
		if(f.exists())
		{
			this.m_fileName = p_fileName;
		}else{
			throw new RuntimeException("File does not exist: " + p_fileName);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getValue(AudioAssetValueTypes p_value)
	{
		Object obj = null;
		switch (p_value)
		{
			case FileNameValueType:
				obj = m_fileName;
				break;
		}
		return (T) obj;
	}

	@Override
	public AudioAssetTypes getType()
	{
		return AudioAssetTypes.FILE;
	}

	@Override
	public String getUri()
	{
		return getValue(AudioAssetValueTypes.FileNameValueType);
	}
}
