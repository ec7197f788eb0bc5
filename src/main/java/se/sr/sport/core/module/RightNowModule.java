/*
 * Requests what is on air now from the scheduledepisodes/rightnow endpoint, either for one channel
 * or for all, and remembers the last live item per channel id string. Results go through a
 * SaveCacheProxy with this module as its ICacheSaver. The stored items let a channel query answer
 * from memory before the network reply arrives.
 */
package se.sr.sport.core.module;

import android.content.Context;

import com.fentarel.api.APITask;
import com.fentarel.api.cache.JSONDiskCache;
import com.fentarel.function.IResultListener;

import java.util.HashMap;
import java.util.List;

import se.sr.android.data.Array;
import se.sr.android.models.LiveItem;
import se.sr.sport.api.http.HTTPTask;
import se.sr.sport.api.http.ICacheSaver;
import se.sr.sport.api.http.SaveCacheProxy;
import se.sr.sport.api.parsers.RightNowParser;

public class RightNowModule implements ICacheSaver<List<LiveItem>>
{
    private static final String RIGHT_NOW_URL = "http://api.sr.se/api/v2/scheduledepisodes/rightnow?format=json";
    private static final String CHANNEL_QUERY = "channelid";
    private HashMap<String, LiveItem> _cache;

    public RightNowModule()
    {
        _cache = new HashMap<String, LiveItem>();
    }

    public APITask getLiveItemForChannel(Context context, String channelID, IResultListener<List<LiveItem>> result)
    {
        // A cached item is handed to the listener at once, on the calling thread, and the request
        // still runs. For a known channel the listener therefore gets the stored item first and
        // may get the fresh one after it.
        if (_cache.containsKey(channelID))
        {
            result.onResult(new Array<LiveItem>(new LiveItem[]{_cache.get(channelID)}));
        }

        final SaveCacheProxy<LiveItem> saveProxy = new SaveCacheProxy<LiveItem>(this, result);
        String selectedUrl = RIGHT_NOW_URL + "&" + CHANNEL_QUERY + "=" + channelID;
        final HTTPTask<LiveItem> task = new HTTPTask<LiveItem>(context, selectedUrl, new RightNowParser(),
                saveProxy, false, new JSONDiskCache());
        task.execute();
        return task;
    }

    public APITask getLiveItems(Context context, IResultListener<List<LiveItem>> result)
    {
        final SaveCacheProxy<LiveItem> saveProxy = new SaveCacheProxy<LiveItem>(this, result);
        final HTTPTask<LiveItem> task = new HTTPTask<LiveItem>(context, RIGHT_NOW_URL, new RightNowParser(),
                saveProxy, false, new JSONDiskCache());
        task.execute();
        return task;
    }

    public void saveCache(List<LiveItem> data)
    {
        if (data != null)
        {
            for (LiveItem item : data)
            {
                // Keyed by getChannelIdAsString, the same string form that getLiveItemForChannel
                // looks up. One item is kept per channel, and a newer item replaces the older one.
                _cache.put(item.getChannelIdAsString(), item);
            }
        }
    }

}
