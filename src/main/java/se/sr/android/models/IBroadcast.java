/*
 * Common contract for broadcasts and live items: playback data, catalogue fields, an image, a
 * statistics key, serialization and raw Comparable ordering.
 */
package se.sr.android.models;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public interface IBroadcast extends Serializable, Comparable, IMetricable {

	List<PlayablePart> getPlayableList();
	
	String getUrl();
	
	PlayableType getType();
	
	Calendar getDate();
	
	int getId();

	String getName();

	String getDescription();
		
	int getProgramID();
	
	Info getChannelInfo();

	String getProgramName();

	long getFileSize();

	String getImage();
	
	void setImage(String url);
	
}
