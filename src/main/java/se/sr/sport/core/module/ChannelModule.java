/*
 * Fetches channels from the API and keeps an in-memory map from channel id to Channel. saveCache
 * is the method that fills the map, and this module is handed as the ICacheSaver to the
 * SaveCacheProxy that wraps each request's listener. getChannel answers from the map when it can,
 * and getCachedLocals reads only the map.
 */
package se.sr.sport.core.module;

import android.content.Context;

import com.fentarel.api.APITask;
import com.fentarel.api.cache.JSONDiskCache;
import com.fentarel.function.IResultListener;

import java.util.HashMap;
import java.util.List;

import se.sr.android.data.Array;
import se.sr.sport.api.http.ChannelTypeFilter;
import se.sr.sport.api.http.HTTPTask;
import se.sr.sport.api.http.ICacheSaver;
import se.sr.sport.api.http.SaveCacheProxy;
import se.sr.sport.api.parsers.ChannelParser;
import se.sr.sport.models.Channel;

public class ChannelModule implements ICacheSaver<List<Channel>> {
	private static final String TAG = ChannelModule.class.getName();
	
	protected HashMap<String, Channel> _cache = new HashMap<String, Channel>();
	
	private static final String CHANNEL_URL = "http://api.sr.se/api/v2/channels/[id]?format=json&pagination=false";
	private static final String CHANNELS_URL = "http://api.sr.se/api/v2/channels/?format=json&pagination=false";

	/**
	 * A cached channel is delivered synchronously as a one-element list, and null is returned
	 * because no task was started.
	 */
	public APITask getChannel(Context context, String id, final IResultListener<List<Channel>> listener) {
		Channel channel = getCachedChannel(id);
		APITask task = null;
		if(channel!=null){
			listener.onResult(new Array<Channel>(new Channel[]{channel}));
		}else{
			SaveCacheProxy<Channel> wrapper = new SaveCacheProxy<Channel>(this, listener);			
			// The requested id is put in place of the [id] placeholder.
			String uri = CHANNEL_URL.replace("[id]", id);

			HTTPTask<Channel> t= new HTTPTask<Channel>(context, uri, new ChannelParser(),wrapper, false, new JSONDiskCache());
			t.execute();
			task = t;
		}
		return task;
	}

	public Channel getCachedChannel(String id){
		if(_cache.containsKey(id))
			return _cache.get(id);
		return null;
	}
	
	public APITask getChannels(Context context, Channel.ChannelType type, IResultListener<List<Channel>> listener) {
		SaveCacheProxy<Channel> wrapper = new SaveCacheProxy<Channel>(this, listener);
		
		HTTPTask<Channel> task = new HTTPTask<Channel>(context, CHANNELS_URL, new ChannelParser(), wrapper, false, new JSONDiskCache());
		// The ChannelTypeFilter passed to execute limits the result to the requested channel type.
		task.execute(new ChannelTypeFilter(type));
		return task;
	}
	
	@Override
	public void saveCache(List<Channel> cache) {
		if(cache!=null){
			for (Channel currChannel : cache) {
				// A channel with an id already in the map replaces the earlier entry.
				_cache.put(currChannel.getId(), currChannel);
			}
		}
	}

	public List<Channel> getCachedLocals(){
		// Copies the map's current values into a list, then keeps only the LOCAL channels, so the
		// result reflects only channels fetched so far.
		List<Channel> locals = new Array<Channel>(_cache.values().toArray(new Channel[0]));
		ChannelTypeFilter typeFilter = new ChannelTypeFilter(Channel.ChannelType.LOCAL);
		
		locals = typeFilter.modify(locals);
		
		return locals;
	}
}
