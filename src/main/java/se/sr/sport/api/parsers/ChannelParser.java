/*
 * Parses either a single "channel" object or a "channels" array into Channel objects; when both
 * keys exist, only the single object is used. A JSON error ends parsing and returns the channels
 * already added, and a document with neither key gives an empty list.
 */
package se.sr.sport.api.parsers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.sr.sport.models.Channel;

public class ChannelParser extends JSONParser<List<Channel>> {

    private static final String TAG = ChannelParser.class.getName();


    @Override
    public List<Channel> parse(String json) {
        List<Channel> result = new ArrayList<Channel>();
        try {
            JSONObject root = new JSONObject(json);

            if (root.has("channel")) {
                JSONObject channelJson = root.getJSONObject("channel");
                Channel channel = parseChannel(channelJson);
                result.add(channel);
            } else if (root.has("channels")) {
                JSONArray channels = root.getJSONArray("channels");
                Log.i(TAG, "Number of entries " + channels.length());
                for (int i = 0; i < channels.length(); i++) {
                    JSONObject channelJson = channels.getJSONObject(i);
                    Channel channel = parseChannel(channelJson);
                    result.add(channel);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing channels", e);
        }
        return result;
    }

    /**
     * Every field read here is required, so one missing key in an entry throws and drops that
     * entry and all entries after it.
     */
    private Channel parseChannel(JSONObject json) throws JSONException {

        Channel channel = new Channel();
        channel.setId(json.getString("id"));
        channel.setName(json.getString("name"));
        // Color and channel type arrive as strings and are converted by Channel's static helpers.
        channel.setColor(Channel.getColor(json.getString("color")));
        channel.setImageUrl(json.getString("image"));
        channel.setLink(json.getString("siteurl"));
        channel.setType(Channel.getType(json.getString("channeltype")));

        return channel;
    }
}
