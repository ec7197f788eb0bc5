/*
 * Serializable model of a radio program, holding its name, texts, images, URL, flags, channel and
 * category, with a numeric id that is set and read as either a string or an int. getLatest lazily
 * creates the latest episode and fills its empty channel id, program id and image from this
 * program. When the program has no podcast, that episode is also forced to on-demand playback.
 * Programs sort by the first letter of their name only.
 */
package se.sr.sport.models;

import java.io.Serializable;

import se.sr.android.models.PlayableType;
import se.sr.sport.utilities.Strings;

public class Program implements Serializable, Comparable<Program>
{
    private String _programName;
    
    private String _programPodID;
    private String _description;
    private String _image;
    public static final String TAG = Program.class.getName();
    
    private String _socialImage;
    private String _broadcastInfo;
    private String _underTitle;
    private String _url;
    /**
     * Stored as an int, so the string forms round-trip through parsing; for example
     * setProgramID("0042") makes getProgramID() return "42".
     */
    private int _programID;
    private Channel _channel;
    private Episode _latest;
    private boolean _hasPodcast;
    private boolean _hasOnDemand;
    private boolean _isArchived;
    private String _payoff;
    private Category _category;

    /**
     * The only constructor that sets the archived flag; the other two pass false.
     */
    public Program(boolean isArchived)
    {
        _isArchived = isArchived;
    }
    
    /**
     * Integer.parseInt throws NumberFormatException for a null or non-numeric id.
     */
    public Program(String programID)
    {
        this(false);
        _programID = Integer.parseInt(programID);
    }

    public Program()
    {
        this(false);
    }

    
    public String getProgramID()
    {
        return Integer.valueOf(_programID).toString();
    }
    
    public String getName()
    {
        return _programName;
    }
    
    public String getDescription()
    {
        return _description;
    }
    
    public String getImage()
    {
        return _image;
    }

    public String getSocialImage()
    {
        return _socialImage;
    }
    
    public String getURL()
    {
        return _url;
    }
    
    public String getBroadcastInfo()
    {
        return _broadcastInfo;
    }
    
    public String getUnderTitle()
    {
        return _underTitle;
    }
    
    /**
     * Yields "" rather than null before setChannel is called, so getLatest copies "" into the
     * episode in that case.
     */
    public String getChannelId() {
        return _channel == null ? "" : _channel.getId();
    }

    public String getChannelName() {
        return _channel == null ? "" : _channel.getName();
    }
    
    public void setProgramID(String programId)
    {
        _programID = Integer.parseInt(programId);
    }
    
    public void setName(String name)
    {
        _programName = name;
    }
    
    public void setImage(String image)
    {
        _image = image;
    }

    public void setSocialImage(String socialImage)
    {
        _socialImage = socialImage;
    }
    
    public void setDescription(String description)
    {
        _description = description;
    }
    
    public void setURL(String link)
    {
        _url = link;
    }
    
    public void setBroadcastInfo(String text)
    {
        _broadcastInfo = text;
    }
    
    public void setUnderTitle(String text)
    {
        _underTitle = text;
    }
    
    /**
     * Mutates and returns the stored episode, creating an empty one if none was set. Only fields
     * the episode leaves null or empty are filled, so values it already carries are kept. The
     * on-demand override is applied on every call while hasPodcast() is false, so setHasPodcast
     * should be called before reading this.
     */
    public Episode getLatest()
    {
        if(_latest == null)
        {
            _latest = new Episode();            
        }
        if(Strings.isNullOrEmpty(_latest.getChannelId()))
        {
            _latest.setChannelID(getChannelId());
        }
        if(Strings.isNullOrEmpty(_latest.getProgramID()))
        {
            _latest.setProgramID(Integer.valueOf(_programID).toString());
        }
        if(Strings.isNullOrEmpty(_latest.getImage()))
        {
            _latest.setImage(_image);
        }
        
        if(!hasPodcast())
        {
            _latest.forceType(PlayableType.ON_DEMAND);
        }
        
        return _latest;
    }

    /**
     * Only the upper-cased first letters are compared, so "abba" and "Alpha" compare as equal (0).
     * A null name throws NullPointerException and an empty name throws
     * StringIndexOutOfBoundsException.
     */
    @Override
    public int compareTo(final Program other)
    {
        String otherFirst = other._programName.substring(0, 1).toUpperCase();
        String thisFirst = _programName.substring(0, 1).toUpperCase();
        return thisFirst.compareTo(otherFirst);
    }
    
    public void setLatest(Episode episode)
    {
        _latest = episode;
    }

    public void setId(int id)
    {
        _programID = id;
    }

    public int getId()
    {
        return _programID;
    }
    
    public void setHasPodcast(boolean value)
    {
        _hasPodcast = value;
    }

    public boolean hasPodcast()
    {
        return _hasPodcast;
    }

    public void setHasOnDemand(boolean value)
    {
        _hasOnDemand = value;
    }

    public boolean hasOnDemand()
    {
        return _hasOnDemand;
    }

    public void setIsArchived(boolean value)
    {
        _isArchived = value;
    }

    public boolean isArchived()
    {
        return _isArchived;
    }

    public void setPayoff(String value)
    {
        _payoff = value;
    }

    public String getPayoff()
    {
        return _payoff;
    }

    /**
     * Replaces any earlier channel with a new Channel; the int id is kept as its string form.
     */
    public void setChannel(int id, String name)
    {
        _channel = new Channel();
        _channel.setId(Integer.valueOf(id).toString());
        _channel.setName(name);
    }

    /**
     * Replaces any earlier category.
     */
    public void setCategory(int id, String name)
    {
        _category = new Category(id, name);
    }
    
    public Category getCategory()
    {
        return _category;
    }
}
