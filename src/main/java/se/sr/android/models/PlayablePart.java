/*
 * One playable piece of an item: an id and a duration in public fields, plus a URL set at
 * construction or later.
 */
package se.sr.android.models;

import java.io.Serializable;

public class PlayablePart implements Serializable {

	public static final String TAG = PlayablePart.class.getName();
	
	private static final long serialVersionUID = -9027379994593407736L;

	public String id;
	public long duration;
	
	private String _url;
	
	public PlayablePart(String id, long duration) {
		this.id = id;
		this.duration = duration;
	}
	
	public PlayablePart(String id, long duration, String url) {
		this.id = id;
		this.duration = duration;
		this._url = url;
	}
	
	/**
	 * Leaves id and URL null and duration 0, to be filled in afterwards.
	 */
	public PlayablePart() {
		
	}
	
	public String getUrl() {
		return _url;
	}
	
	public void setUrl(String url) {
		_url = url;
	}
}
