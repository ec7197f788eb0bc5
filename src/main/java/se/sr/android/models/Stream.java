/*
 * Immutable IStream holding a file's id, URL, duration, statistics key and type exactly as passed
 * in. Broadcast reads its first stream for URL, type and key, and turns each stream into a
 * playable part.
 */
package se.sr.android.models;

public class Stream implements IStream {

	private final int _id;
	private final String _url;
	private final long _duration;
	private final String _statKey;
	private final PlayableType _type;
	
	public Stream(int id, String url, long duration, String statKey, PlayableType type) {
		_id = id;
		_url = url;
		_duration = duration;
		_statKey = statKey;
		_type = type;
		
	}

	@Override
	public String getUrl() {
		return _url;
	}

	@Override
	public int getId() {
		return _id;
	}

	@Override
	public long getDuration() {
		return _duration;
	}

	@Override
	public String getStatKey() {
		return _statKey;
	}

	@Override
	public PlayableType getType() {
		return _type;
	}
}
