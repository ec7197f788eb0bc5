/*
 * Serializable team model with id, name, league id, league name and a favorite flag that starts
 * false. Equality and hashing use only the id, while ordering groups teams by league and then by
 * name.
 */
package se.sr.sport.models;

import java.io.Serializable;

public class Team implements Comparable<Team>, Serializable
{
    private int _id;
    private String _name;
    private int _leagueId;
    private String _league;
    private boolean _favorite;
    
    public Team(String name)
    {
        super();
        _name = name;
        _favorite = false;
    }
    
    public int getId()
    {
        return _id;
    }
    public void setId(int id)
    {
        _id = id;
    }
    public String getName()
    {
        return _name;
    }
    public void setName(String name)
    {
        _name = name;
    }
    public int getLeagueId()
    {
        return _leagueId;
    }
    public void setLeagueId(int leagueId)
    {
        _leagueId = leagueId;
    }
    public String getLeague()
    {
        return _league;
    }
    public void setLeague(String league)
    {
        _league = league;
    }
    public boolean isFavorite()
    {
        return _favorite;
    }
    public void setIsFavorite(boolean isFavorite)
    {
        _favorite = isFavorite;
    }

    
    
    /**
     * Two teams with the same id are equal even if their names or leagues differ; this matches
     * hashCode, which returns the id itself.
     */
    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof Team)) {
            return false;
        }
        Team t = (Team)o;
        return t._id == _id;   
    }

    @Override
    public int hashCode()
    {
        return _id;
    }

    /**
     * When the league ids match, the team names decide the order. Otherwise the league names are
     * compared as strings, so _league must be set on both teams.
     */
    @Override
    public int compareTo(Team otherTeam)
    {
        if(_leagueId == otherTeam._leagueId)
        {
            return _name.compareTo(otherTeam._name);
        }
        return _league.compareTo(otherTeam._league);
    }
}
