/*
 * Serializable model of one playable episode: ids for its program, pod and on-demand forms, text,
 * image, date, file size and a list of audio parts. Its type defaults to POD unless forced, and
 * the type decides which fields setIdForType writes. The date arrives as a header-style string or
 * a Calendar, and either path keeps _date, _timeStamp and _dateString in step. The timestamp
 * drives compareTo, which puts the newest episode first.
 */
package se.sr.sport.models;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import se.sr.android.SRSettings;
import se.sr.android.data.Array;
import se.sr.android.models.IBroadcast;
import se.sr.android.models.PlayableType;
import se.sr.sport.utilities.Strings;

public class Episode implements Serializable, IPlayable, Comparable<Episode> {

    private static final long serialVersionUID = -8129586313686814152L;
    public static final String TAG = Episode.class.getName();
    private static final String SHARE_URL = "http://sverigesradio.se/sida/default.aspx?ProgramId=";

    private PlayableType _type;

	private int _episodeID;
    private String
            _programID,
            _programPodID,
            _podID,
            _onDemandID,
            _title,
            _programName,
            _description,
            _image,
            _channelId;

    private Calendar _date;
    private String _dateString;
    private long _timeStamp;
    private int _duration;
    private long _fileSizeInBytes;

    private IBroadcast _podBroadcast, _onDemandBroadcast;

    /**
     * Parts whose durations getTotalDuration adds up. It stays null until getPlayableList creates
     * it or setPlayableList sets it.
     */
    protected Array<PlayablePart> _playableList;

    public Episode() {

    }

    public Episode(String episodeId,
                   String programId,
                   String programPodId,
                   String onDemandId,
                   String podId,
                   String channelId,
                   String title,
                   String programName,
                   String description,
                   String date,
                   String image)
    {
        // Integer.parseInt throws NumberFormatException for a null or non-numeric episode id.
        this._episodeID = Integer.parseInt(episodeId);
        this._programID = programId;
        this._programPodID = programPodId;
        this._podID = podId;
        this._onDemandID = onDemandId;
        this._title = title;
        this._programName = programName;
        this._description = description;
        this.setDateString(date);
        this._image = image;
        this._channelId = channelId;
    }

    public List<PlayablePart> getPlayableList() {
        // Created empty on first access, so callers always get a list.
        if (_playableList == null)
            _playableList = new Array<>(new PlayablePart[0]);
        return _playableList;
    }

    public void setOnDemandBroadcast(IBroadcast b) {
        this._onDemandBroadcast = b;
    }

    public void setPodBroadcast(IBroadcast b) {
        this._podBroadcast = b;
    }

    public IBroadcast onDemandBroadcast() {
        return this._onDemandBroadcast;
    }

    public IBroadcast podBroadcast() {
        return this._podBroadcast;
    }

    public String getEpisodeId() {
        return Integer.valueOf(_episodeID).toString();
    }

    public String getPodID() {
        return _podID;
    }

    public String getOnDemandID() {
        return _onDemandID;
    }

    public String getDescription() {
        return _description;
    }

    public String getDateString() {
        return _dateString;
    }

    public String getImage() {
        return _image;
    }

    public Calendar getDate() {
        return _date;
    }

    public long getTimeStamp() { return _timeStamp; }

    @Override
    public PlayableType getType() {
        // An episode with no forced type counts as POD.
        return _type != null ? _type : PlayableType.POD;
    }

    public String getProgramID() {
        return _programID;
    }

    public String getProgramPodID() {
        return _programPodID;
    }

    public String getProgramName() {
        return this._programName;
    }

    public String getChannelId() {
        return this._channelId;
    }

    public String getShareUrl() {
        return Episode.SHARE_URL + _programID;
    }

    public boolean isFullyPopulated() {
        // Needs a title, a positive id and at least one of channel id or program id. For example,
        // title "News", id 5, channel "" and program "12" passes; with both ids empty it fails.
        return !Strings.isNullOrEmpty(_title) &&
                _episodeID > 0 &&
                !(Strings.isNullOrEmpty(_channelId) && Strings.isNullOrEmpty(_programID));
    }

    public long getTotalDuration() {
        long totalDuration = 0;
        // Returns 0 for live episodes and when the part list was never created. Otherwise it sums
        // the parts, so parts of 600 and 300 give 900.
        if (_playableList != null && getType() != PlayableType.LIVE) {
            for (PlayablePart part : _playableList) {
                totalDuration += part.duration;
            }
        }
        return totalDuration;
    }


    public void setOnDemandID(String id) {
        this._onDemandID = id;
    }

    public void setPodID(String podId) {
        this._podID = podId;
    }

    public void setChannelID(String channelId) {
        this._channelId = channelId;
    }

    public void setProgramID(String programID) {
        this._programID = programID;
    }

    public void setProgramPodID(String programPodID) {
        this._programPodID = programPodID;
    }

    public void setProgramName(String programName) {
        this._programName = programName;
    }

    public void setDescription(String text) {
        this._description = text;
    }

    public void setImage(String imageUrl) {
        this._image = imageUrl;
    }

    public void forceType(PlayableType type) {
        this._type = type;
    }

    public void setDateString(String date) {
        if (date != null) {
            // SimpleDateFormat uses the default locale, so day and month names must be in that
            // locale.
            DateFormat format = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z");
            if (_date == null)
                _date = Calendar.getInstance();
            try {
                _date.setTimeInMillis(format.parse(date).getTime());
                this._timeStamp = _date.getTimeInMillis();
            } catch (ParseException ex) {
                _date = null;
                this._timeStamp = 0;
            }
        }

        // The raw string is kept even when parsing failed. A null date clears the string but
        // leaves _date and _timeStamp as they were.
        _dateString = date;
    }

    public void setIdForType(String id, String unitID) {
        // _type must be set through forceType first. Switching on a null enum throws
        // NullPointerException; getType's fallback to POD does not apply here.
        switch(this._type) {
            case ON_DEMAND :
                _onDemandID = id;
                _programID = unitID;
                break;
            case POD :
                _programPodID = id;
                this._programID = unitID;
                break;
            case LIVE :
                _channelId = id;
                this._channelId = unitID;
                break;
            default:
        }
    }

    public void setIdForType(String mainAudioID) {
        // ON_DEMAND and POD both store the id in _programID, and LIVE stores it in _channelId.
        switch(this._type) {
            case ON_DEMAND :
            case POD :
                _programID = mainAudioID;
                break;
            case LIVE :
                _channelId = mainAudioID;
            default:
        }
    }

    public void setPlayableList(Array<PlayablePart> playableList) {
        this._playableList = playableList;
    }

    @Override
    public int compareTo(Episode another) {
        // Larger timestamps come first: comparing 2000 with 1000 returns -1, so the 2000 episode
        // sorts ahead. A null argument also returns -1.
        return another != null ? (_timeStamp < another.getTimeStamp() ? 1 : (_timeStamp > another.getTimeStamp() ? -1 : 0)) : -1;
    }

    public void setId(int value) {
        _episodeID = value;
    }

    public int getId() {
        return _episodeID;
    }
    public String getTitle() {
        return _title;
    }
    public void setTitle(String value) {
        this._title = value;
    }

    public void setDuration(int value) {
        _duration = value;
    }
    public int getDuration() {
        return _duration;
    }
    public void setDate(Calendar value) {
        _date = value;
        // value must not be null, because getTimeInMillis is called on it directly.
        _timeStamp = value.getTimeInMillis();
        // Kept also in the form the views read through getDateString().
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formatted in Swedish time whatever the device's zone.
        format.setTimeZone(SRSettings.SWEDISH_TIME);
        _dateString = format.format(value.getTime());
    }

    public void setFileSize(long filesizeinbytes) {
        _fileSizeInBytes = filesizeinbytes;
    }

    public long getFileSize() {
        return _fileSizeInBytes;
    }

}
