/*
 * Mutable, serializable model of one scheduled sports broadcast, with its times, stream, teams,
 * league details, alarm flags and an optional live item. Broadcasts sort by start time. Equality
 * uses only the id, start and stop times, and description.
 */
package se.sr.sport.models;

import java.io.Serializable;
import java.util.Calendar;

import se.sr.android.models.LiveItem;

public class Broadcast implements Serializable, Comparable<Broadcast>{
    public final static String SERIALIZED_NAME = Broadcast.class.getName();

    private int _id;
    /**
     * Separate from _specifiedAlarm: setting one flag never changes the other.
     */
    private boolean _alarm;

    private Calendar _startTime;
    private Calendar _stopTime;

    private String _streamURL;
    private String _description;
    private String _name;

    private Team _homeTeam;
    private Team _awayTeam;

    private String _league;

    private int _leagueId;
    private String _arena;
	private int _sportID;
    private String _sportName;

    private LiveItem _liveItem;
    private boolean _specifiedAlarm;

    /**
     * Only the name is set. Description starts as "" because equals calls equals on it, and the
     * other fields stay null or zero until set.
     */
    public Broadcast(String name) {
        _name = name;
        _description = "";
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public void setID(int id) {
        _id = id;
    }

    public int getID() {
        return _id;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public String getDescription() {
        return _description;
    }

    public void setStartTime(Calendar startTime) {
    	_startTime = startTime;
    }

    public Calendar getStartTime() {
        return _startTime;
    }

    public void setStopTime(Calendar stopTime) {
        _stopTime = stopTime;
    }

    public Calendar getStopTime() {
        return _stopTime;
    }

    public void setStreamURL(String streamURL) {
    	_streamURL = streamURL;
    }

    public String getStreamURL () {
        return _streamURL;
    }

    public void setHomeTeam(Team hometeam) {
    	_homeTeam = hometeam;
    }

    public Team getHomeTeam() {
        return _homeTeam;
    }

    public void setAwayTeam(Team awayteam) {
    	_awayTeam = awayteam;
    }

    public Team getAwayTeam() {
        return _awayTeam;
    }

    public void setLeague(String league) {
    	_league = league;
    }

    public String getLeague() {
        return _league;
    }

    public void setArena(String arena) {
    	_arena = arena;
    }

    public String getArena() {
        return _arena;
    }

	public void setSportID(int sportID) {
		_sportID = sportID;
	}

	public int getSportID() {
		return _sportID;
	}

    public void setSportName(String sportName) {
        _sportName = sportName;
    }

    public String getSportName() {
        return _sportName;
    }

	public void setLeagueId(int leagueid) {
		_leagueId = leagueid;
	}

	public int getLeagueId() {
		return _leagueId;
	}

	public boolean hasAlarm() {
		return this._alarm;
	}

	public void setHasAlarm(boolean alarm) {
		this._alarm = alarm;
	}

    public void setLiveItem (LiveItem liveItem) {
        _liveItem = liveItem;
    }

    public LiveItem getLiveItem () {
        return _liveItem;
    }

    @Override
    public int compareTo(Broadcast broadcast) {
        // When both start times exist they compare as instants, earliest first, so a broadcast at
        // 18:00 sorts before one at 20:00.
        if (_startTime != null && broadcast._startTime != null)
            return _startTime.compareTo(broadcast._startTime);
        // A broadcast with no start time goes after one that has it.
        return _startTime == broadcast._startTime ? 0 : _startTime == null ? 1 : -1;
    }

    public boolean isSpecifiedAlarm() {
        return _specifiedAlarm;
    }

    public void setSpecifiedAlarm(boolean specifiedAlarm) {
        _specifiedAlarm = specifiedAlarm;
    }

    public boolean hasFavorite() {
        // True only when both teams are set and at least one of them is a favorite. A missing team
        // always gives false.
        return _homeTeam != null && _awayTeam != null && (_homeTeam.isFavorite() || _awayTeam.isFavorite());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Broadcast)) {
            return false;
        }
        Broadcast other = (Broadcast)o;
        // Name, teams, league and flags don't count. Two broadcasts with the same id but different
        // stop times are unequal, and a null time matches only a null time.
        return _id == other._id &&
                (_startTime == null ? other._startTime == null : _startTime.equals(other._startTime)) &&
                (_stopTime == null ? other._stopTime == null : _stopTime.equals(other._stopTime)) &&
                _description.equals(other._description);
    }
}
