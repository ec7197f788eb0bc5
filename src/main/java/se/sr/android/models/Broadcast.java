/*
 * Models a published broadcast built from a list of streams. The URL, type and statistics key come
 * from the first stream, and the playable parts come from all of them. Sorting puts newer publish
 * dates first. Equality depends on both the id and whether the record is fully populated, so the
 * hash uses the id alone.
 */
package se.sr.android.models;

import android.util.Log;

import java.util.Calendar;
import java.util.List;

import se.sr.android.data.Array;
import se.sr.android.utilities.DateUtil;

public class Broadcast implements IBroadcast, IPlayable, IModel {
	private static final long serialVersionUID = -8129586313686814152L;	
	
	public static final String TAG = Broadcast.class.getName();
	
	private final int _id;
	private final String _name;
	private final String _description;
	private long _duration;
	private final Calendar _publishDate;
	private final List<IStream> _files;
	private String _image;
	private final long _fileSize;
	private int _programID;
	private String _programName;
	private Info _channelInfo;
	protected Array<PlayablePart> _playableList;	
		
	/**
	 * The stream list is kept by reference, so later changes to it show in getFiles and the
	 * playback getters.
	 */
	public Broadcast(int id, String name, String description, long duration, Calendar publishDate, String statKey, List<IStream> files, int programID, String programName, String img, Info channelInfo, long fileSize) {
		
		_id = id;
		_name = name;
		_description = description;
		_duration = duration;
		_publishDate = publishDate;
		_files = files;
		_image = img;
		_fileSize = fileSize;
		_programID = programID;
		_programName = programName;
		_channelInfo = channelInfo;
	}
	
	public Broadcast(int id, String name, String description, long duration, Calendar publishDate, String statKey, List<IStream> files, int programID, String programName, String img, Info channelInfo) {
		this(id, name, description, duration, publishDate, statKey, files, programID, programName, img, channelInfo, 0);
	}
		
	@Override
	public List<PlayablePart> getPlayableList() {
		// Builds a new list on every call, one part per stream, holding the stream id as text, its
		// duration and its URL. No streams give an empty list.
		List<PlayablePart> retlist = new Array<PlayablePart>(new PlayablePart[0]);

		if  (_files != null) {
			for (IStream file : _files) {
				PlayablePart part = new PlayablePart("" + file.getId(), file.getDuration());
				part.setUrl(file.getUrl());
				retlist.add(part);
			}
		}		
		return retlist;
	}	

	@Override
	public String getUrl() {
		// Gives an empty string rather than null when there are no streams.
		return (_files == null || _files.size() == 0)  ? "" : _files.get(0).getUrl();
	}

	@Override
	public PlayableType getType() {
		// Gives null when there are no streams, unlike getUrl.
		return (_files != null && _files.size() > 0) ? _files.get(0).getType() : null;
	}

	@Override
	public Calendar getDate() {
		return _publishDate;
	}

	
	public long getTotalDuration() {
		return _duration;
	}

	@Override
	public Info getChannelInfo() {
		return _channelInfo;
	}
	
	public void setChannelInfo(Info channelInfo) {
		_channelInfo = channelInfo;
	}

	/**
	 * Orders by descending date. When this was published earlier than another,
	 * other.getDate().compareTo gives a positive number, so the later one sorts first. Another
	 * item with no date gives -1, this without a date gives 1, and a non-IBroadcast gives 0.
	 */
	@Override
	public int compareTo(Object another) {
		if (another instanceof IBroadcast) {
			IBroadcast other = null;
			if (another != null && ((IBroadcast) another).getDate() != null) {
				other = (IBroadcast) another;
			} else {
				return -1;
			}
			if (_publishDate == null) {
				return 1;
			} else {
				return other.getDate().compareTo(this._publishDate);
			}
		}
		return 0;
	}

	@Override
	public int getId() {
		return _id;
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public String getDescription() {
		return _description;
	}

	public String getDateString() {
		return DateUtil.getDateString(_publishDate);
	}

	@Override
	public String getStatisticsKey() {
		// Taken from the first stream; empty when there are none.
		return (_files == null || _files.size() <= 0) ? "" : _files.get(0).getStatKey();
	}

	@Override
	public int getProgramID() {
		return _programID;
	}
	
	public void setProgramInfo(int id, String name) {
		_programID = id;
		_programName = name;
		
	}

	@Override
	public String getImage() {
		return _image;
	}

	@Override
	public void setImage(String image) {
		_image = image;
	}
	
	public boolean isFullyPopulated() {
		// Requires a positive id, at least one stream and a program id of 0 or more. For example,
		// id 5 with two streams and program id -1 is not fully populated.
		return _id > 0 && _files != null && _files.size() > 0 && _programID > -1;
	}
	
	@Override
	public String getProgramName() {
		return _programName;
	}

	@Override
	public long getFileSize() {
		return _fileSize;
	}
	
	public List<IStream> getFiles() {
		return _files;
	}
	
	/**
	 * A Broadcast with the same id but a different populated state is not equal, so a partial and
	 * a full copy of one broadcast differ. Other types fail the cast, are logged and give false.
	 */
	@Override
	public boolean equals(Object another) {
		if (another != null) {
			try {
				Broadcast other = (Broadcast)another;
				return other.getId() == getId() && other.isFullyPopulated() == isFullyPopulated();
			} catch (ClassCastException e) {
				Log.e(TAG, "Can't cast object to broadcast: " +another);
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Equal broadcasts share their id.
		return getId();
	}
}
