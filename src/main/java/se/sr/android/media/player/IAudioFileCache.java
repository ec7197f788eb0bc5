/*
 * Contract for a cache that maps keys to stored audio file names and a path.
 */
package se.sr.android.media.player;

public interface IAudioFileCache
{
    public boolean contains(String key);

    public String getFileNameForKey(String key);

    public String getCachePath();
}
