/*
 * Models what a live channel is playing now and next, with the channel held as an Info and program
 * data in mutable fields set by constructors or setters. As an IBroadcast it maps name and
 * description to the current program title and info and reports type LIVE. Its date and playable
 * list are null and its file size is -1. Ordering uses the channel id, and equality also needs
 * matching program ids and current and next titles.
 */
package se.sr.android.models;

import java.util.Calendar;
import java.util.List;

public class LiveItem implements IModel, IBroadcast {
	public static final String TAG = LiveItem.class.getName();
	private static final long serialVersionUID = 1430162538469525453L;
	/**
	 * Set only through setStatisticsKey; null until then.
	 */
	private String _statKey;
	private int _id;
	private String _url;
	private Info _channelInfo;

	private String _programTitle;
	private String _programStartTime;
	private String _programInfo;
	private String _nextProgramTitle;
	private String _nextProgramStartTime;
	private String _nextProgramInfo;
	private String _currentSong;
	/**
	 * Left at 0 by every constructor; only setProgramId changes it.
	 */
	private int _programId;
	private String _imageURL;
	private Integer _color;
	private String _hexColor;
	/**
	 * False unless setIsExtraChannel is called; not used by equality, ordering or hashing.
	 */
	private boolean _isExtraChannel;

	/**
	 * This constructor never sets the id, so getId gives 0 while getChannelId gives channelId.
	 */
	public LiveItem(int channelId, String channelName, String currentprogramtitle, String currentprogramstart, String currentprograminfo, String nextprogramtitle, String nextprogramstart, String nextprograminfo,
			String currentsong, String imageurl, Integer color) {
		_channelInfo = new Info(channelId, channelName);
		this._programTitle = currentprogramtitle;
		this._programStartTime = currentprogramstart;
		this._programInfo = currentprograminfo;
		this._nextProgramTitle = nextprogramtitle;
		this._nextProgramStartTime = nextprogramstart;
		this._nextProgramInfo = nextprograminfo;
		this._currentSong = currentsong;
		this._imageURL = imageurl;
		this._color = color;
	}

	/**
	 * Builds an empty item with channel id -1 and an empty channel name.
	 */
	public LiveItem() {
		this(-1, "");
	}

	public LiveItem(int channelId) {
		this(channelId, "");
	}

	/**
	 * Item id and channel id are both channelId here; program fields stay null until set.
	 */
	public LiveItem(int channelId, String channelName) {
		this._id = channelId;
		this._channelInfo = new Info(channelId, channelName);
	}

	public void setIsExtraChannel(boolean isExtraChannel) {
		_isExtraChannel = isExtraChannel;
	}

	public boolean getIsExtraChannel() {
		return _isExtraChannel;
	}

	@Override
	public int getId() {
		return _id;
	}

	@Override
	public String getName() {
		return getProgramName();
	}

	@Override
	public String getDescription() {
		return getProgramInfo();
	}

	@Override
	public Info getChannelInfo() {
		return _channelInfo;
	}

	@Override
	public String getImage() {
		return _imageURL;
	}

	@Override
	public Calendar getDate() {
		// Live items have no publish date, so Broadcast.compareTo against one returns -1 and
		// places the broadcast first.
		return null;
	}

	@Override
	public PlayableType getType() {
		return PlayableType.LIVE;
	}

	@Override
	public List<PlayablePart> getPlayableList() {
		// No parts are listed for live playback; callers get null, not an empty list.
		return null;
	}

	@Override
	public String getUrl() {
		return _url;
	}

	public void setUrl(String url) {
		_url = url;
	}

	@Override
	public String getProgramName() {
		return getProgramTitle();
	}

	@Override
	public long getFileSize() {
		// Fixed at -1 for every live item.
		return -1;
	}

	@Override
	public int getProgramID() {
		return _programId;
	}

	@Override
	public String getStatisticsKey() {
		return _statKey;
	}

	public void setStatisticsKey(String statKey) {
		_statKey = statKey;
	}

	public int getChannelId() {
		return _channelInfo.id;
	}

	public String getChannelIdAsString() {
		// Decimal text of the channel id; for example, channel 5 gives "5".
		return Integer.toString(getChannelId());
	}

	public String getChannelName() {
		return _channelInfo.name;
	}

	public void setChannelInfo(Info channelInfo) {
		this._channelInfo = channelInfo;
	}

	public String getProgramTitle() {
		return _programTitle;
	}

	public String getProgramStartTime() {
		return _programStartTime;
	}

	public String getProgramInfo() {
		return _programInfo;
	}

	public String getNextProgramTitle() {
		return _nextProgramTitle;
	}

	public String getNextProgramStartTime() {
		return _nextProgramStartTime;
	}

	public String getNextProgramInfo() {
		return _nextProgramInfo;
	}

	public String getCurrentSong() {
		return _currentSong;
	}

	public Integer getColor() {
		return _color;
	}

	public String getHexColor() {
		return _hexColor;
	}

	public void setProgramId(int programId) {
		this._programId = programId;
	}

	public void setProgramTitle(String programTitle) {
		this._programTitle = programTitle;
	}

	public void setProgramStartTime(String programStartTime) {
		this._programStartTime = programStartTime;
	}

	public void setProgramInfo(String programInfo) {
		this._programInfo = programInfo;
	}

	public void setNextProgramTitle(String nextProgramTitle) {
		this._nextProgramTitle = nextProgramTitle;
	}

	public void setNextProgramStartTime(String nextProgramStartTime) {
		this._nextProgramStartTime = nextProgramStartTime;
	}

	public void setNextProgramInfo(String nextProgramInfo) {
		this._nextProgramInfo = nextProgramInfo;
	}

	public void setCurrentSong(String currentSong) {
		this._currentSong = currentSong;
	}

	@Override
	public void setImage(String imageurl) {
		this._imageURL = imageurl;
	}

	/**
	 * Kept apart from the hex color; neither setter updates the other.
	 */
	public void setColor(Integer color) {
		this._color = color;
	}

	public void setHexColor(String color) {
		this._hexColor = color;
	}
	
	@Override
	public boolean equals(Object another) {
		if (another != null && another instanceof LiveItem) {
			LiveItem other = (LiveItem)another;
			// Apart from the same instance, equality needs the same channel id and program id and
			// equal non-null current and next titles. Two otherwise matching items with a null
			// title are not equal.
			if (another == this || (other.getChannelId() == getChannelId() && _programId == other._programId && _programTitle != null && _programTitle.equals(other._programTitle) && _nextProgramTitle != null && _nextProgramTitle.equals(other._nextProgramTitle))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Ordered by channel id. Equal items, items of the same channel and other objects give 0.
	 */
	@Override
	public int compareTo(Object another) {
		return another instanceof LiveItem ? getChannelId() - ((LiveItem) another).getChannelId() : 0;
	}

	@Override
	public int hashCode() {
		// Equal items share their channel and program id.
		return getChannelId() * 31 + _programId;
	}

}
