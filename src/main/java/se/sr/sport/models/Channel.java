/*
 * Serializable channel model holding id, name, link, image URL, a color value and a category.
 * Static helpers turn API strings into a ChannelType or a color resource. Channels sort by name,
 * ignoring case.
 */
package se.sr.sport.models;

import java.io.Serializable;

import se.sr.sport.R;

public class Channel implements Serializable, Comparable<Channel> {

    public static final String TAG = Channel.class.getName();

    private String _id, _name, _link;
    private String _imageUrl;
    private Integer _color;
    private ChannelType _type;

    private String programTitle;
    private String channelName;
    private String programDescription;
    private String programStartTime;
    private String nextProgramTitle;
    private String nextProgramStartTime;
    private Integer color;
    private String currentSong;
    private String imageURL;

    /**
     * @param id       the channel id
     * @param name     the channel name
     * @param logo     the channel logo
     * @param color    the channel color
     */
    public Channel(String id, String name, Integer logo, Integer color) {
        this._id = id;
        this._name = name;
        this._color = color;
    }

    public Channel() {
        // Defaults to an empty id and name with the first channel's color resource.
        this("", "", R.drawable.icon_channel_medium_p1, R.color.channel_p1);
    }

    public void setId(String id) {
        this._id = id;
    }

    public void setName(String name) {
        this._name = name;
    }

    public void setColor(Integer color) {
        _color = color;
    }

    public void setLink(String link) {
        _link = link;
    }

    public void setType(ChannelType type) {
        _type = type;
    }

    public void setImageUrl(String url) {
        _imageUrl = url;
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public Integer getColor() {
        return _color;
    }

    public String getImageUrl() {
        return _imageUrl;
    }

    public String getLink() {
        return _link;
    }

    public ChannelType getType() {
        return _type;
    }

    /**
     * Compares against the API's category names, ignoring case. "Fler kanaler" and any unknown
     * name both give null, and a null argument throws NullPointerException.
     */
    public static ChannelType getType(String type) {
        if (type.equalsIgnoreCase("Rikskanaler")) {
            return ChannelType.NATIONAL;
        } else if (type.equalsIgnoreCase("Minoritet och språk")) {
            return ChannelType.MINORITY;
        } else if (type.equalsIgnoreCase("Lokal kanal")) {
            return ChannelType.LOCAL;
        } else if (type.equalsIgnoreCase("Fler kanaler")){
            return null;
        } else if (type.equalsIgnoreCase("webbkanaler")) {
            return ChannelType.WEB;
        } else if(type.equalsIgnoreCase("Extrakanaler")) {
            return ChannelType.EXTRA;
        }

        return null;
    }

    /**
     * Maps four known hex strings, ignoring case, to the four channel color resources. Any other
     * string gives channel_other, and null throws.
     */
    public static Integer getColor(String color) {
        if(color.equalsIgnoreCase("31a1bd")) {
            return R.color.channel_p1;
        } else if(color.equalsIgnoreCase("ff5a00")) {
            return R.color.channel_p2;
        } else if(color.equalsIgnoreCase("19a972")) {
            return R.color.channel_p3;
        } else if(color.equalsIgnoreCase("c31eaa")) {
            return R.color.channel_p4;
        }
        return R.color.channel_other;
    }

    @Override
    public int compareTo(Channel another) {
        // Names are upper-cased before comparing, so "p1" and "P1" sort as equal. A null name on
        // either side throws.
        String thisValue = _name.toUpperCase();
        String anotherValue = another._name.toUpperCase();
        return thisValue.compareTo(anotherValue);
    }

    /**
     * Categories a channel can have. getType(String) yields one of these or null.
     */
    public enum ChannelType {
        NATIONAL,
        LOCAL,
        MINORITY,
        WEB,
        EXTRA
    }

}
