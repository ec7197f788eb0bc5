/*
 * Plain holder for one promoted top item: its title, above-title, image URL, background color and
 * show name. It also carries the playable type and an optional episode or live item for playback.
 * None of the setters validate or derive anything.
 */
package se.sr.sport.models;

import se.sr.android.models.LiveItem;
import se.sr.android.models.PlayableType;

public class TopBlurb
{
    public static final String TAG = TopBlurb.class.getName();

    private String title;

    private String aboveTitle;

    private String imageURL;

    private String backgroundColor;

    /**
     * Playable kind of this item; it is set separately and is not derived from the episode or the
     * live item.
     */
    private PlayableType _type;
    
    private String _showName;
    
    private Episode _episode;

    private LiveItem _liveItem;
    
    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setAboveTitle(String aboveTitle)
    {
        this.aboveTitle = aboveTitle;
    }

    public void setImageURL(String imageURL)
    {
        this.imageURL = imageURL;
    }

    public void setBackgroundColor(String backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }
    
    public void setType(PlayableType type)
    {
        _type = type;
    }

    public void setShowName(String showName)
    {
        _showName = showName;
    }

    public String getTitle()
    {
        return title;
    }

    public String getAboveTitle()
    {
        return aboveTitle;
    }

    public String getImageURL()
    {
        return imageURL;
    }

    public String getBackgroundColor()
    {
        return backgroundColor;
    }
    
    public String getShowName()
    {
        return _showName;
    }

    public PlayableType getType()
    {
        return _type;
    }

    /**
     * Returns the value just stored, so a caller can assign it and use it in one expression.
     */
    public Episode setEpisode(Episode episode)
    {
        _episode = episode;
        return _episode;
    }
    
    public Episode getEpisode()
    {
        return _episode;
    }

    /**
     * Like setEpisode, this hands back the stored item. It does not clear _episode, so both can be
     * set at once.
     */
    public LiveItem setLiveItem(LiveItem item)
    {
        _liveItem = item;
        return _liveItem;
    }
    
    public LiveItem getLiveItem()
    {
        return _liveItem;
    }
}
