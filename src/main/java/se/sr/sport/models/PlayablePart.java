/*
 * One audio part of an episode: an id, a duration that Episode.getTotalDuration adds up, and a URL
 * set after construction.
 */
package se.sr.sport.models;

import java.io.Serializable;

public class PlayablePart implements Serializable {
    public static final String TAG = PlayablePart.class.getName();
    public String id;
    public long duration;
    private String _url;

    public PlayablePart(String id, long duration) {
        this.id = id;
        this.duration = duration;
    }

    public PlayablePart() {

    }

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        _url = url;
    }
}
