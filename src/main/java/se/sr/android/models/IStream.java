/*
 * Describes one playable stream file: its URL, id, type, duration and statistics key.
 */
package se.sr.android.models;

import java.io.Serializable;

public interface IStream extends Serializable {

	String getUrl();
	
	int getId();
	
	PlayableType getType();
	
	long getDuration();
	
	String getStatKey();
}
