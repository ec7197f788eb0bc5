/*
 * Turns a JSON response into a list of LiveItem objects, one per channel, read from either a
 * "channels" array or a single "channel" object. parse hands each channel object to parseChannel,
 * which fills in the id and name, then any current or next episode title and start time. A
 * JSONException stops parsing and is logged, and the items built before it are still returned, so
 * the result is never null but may be empty. toString is a separate helper that turns a byte
 * stream into a String.
 */
package se.sr.sport.api.parsers;

import android.util.Log;

import com.fentarel.api.parser.IParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.sr.android.models.LiveItem;
import se.sr.sport.utilities.DateUtil;

public class RightNowParser implements IParser<List<LiveItem>, String> {
    private static final String TAG = RightNowParser.class.getName();

    @Override
    public List<LiveItem> parse(String data) {
		List<LiveItem> broadcasts = new ArrayList<LiveItem>();

		try{
			JSONObject root = new JSONObject(data);
			if(root.has("channels")){
				JSONArray channels = root.getJSONArray("channels");

				for(int i=0; i<channels.length(); i++){
					broadcasts.add(parseChannel(channels.getJSONObject(i)));
				}
			} else if(root.has("channel")){
				// Reached only when "channels" is absent, so if both keys are present, only the
				// array is read.
				broadcasts.add(parseChannel(root.getJSONObject("channel")));
			}
		}catch (JSONException e) {
            Log.e(TAG, "Error parsing broadcasts", e);
		}

		return broadcasts;
	}

	private LiveItem parseChannel(JSONObject channel) throws JSONException {
		// Both "id" and "name" are required, and a missing one throws, which ends the whole parse
		// in parse().
		LiveItem liveItem = new LiveItem(channel.getInt("id"), channel.getString("name"));

		if(channel.has("currentscheduledepisode")){
			JSONObject current = channel.getJSONObject("currentscheduledepisode");
			// The program id is optional, but once a current episode is present, "title" and
			// "starttimeutc" are required.
			if(current.has("program")){
				liveItem.setProgramId(current.getJSONObject("program").getInt("id"));
			}
			liveItem.setProgramTitle(current.getString("title"));

			// The UTC start string is handed to DateUtil together with the device's default time
			// zone, and the resulting Calendar is turned into the stored time.
			Calendar starttime = DateUtil.parseDateUTC(current.getString("starttimeutc"), TimeZone.getDefault());
			liveItem.setProgramStartTime(DateUtil.toTime(starttime));
		}
		if(channel.has("nextscheduledepisode")){
			JSONObject next = channel.getJSONObject("nextscheduledepisode");
			liveItem.setNextProgramTitle(next.getString("title"));

			Calendar starttime = DateUtil.parseDateUTC(next.getString("starttimeutc"), TimeZone.getDefault());
			liveItem.setNextProgramStartTime(DateUtil.toTime(starttime));
		}

		// Dummy values
		liveItem.setCurrentSong("");
		liveItem.setImage("");
		liveItem.setHexColor("0");
		liveItem.setColor(0);

		return liveItem;
	}

	/**
	 * Reads every byte still available in the stream and maps each one to a single char, with no
	 * charset decoding.
	 */
	public static String toString(ByteArrayInputStream is){
		int size = is.available();
		char[] theChars = new char[size];
		byte[] bytes    = new byte[size];
		    
		is.read(bytes, 0, size);
		for(int i=0;i<size;){
		    // The 0xff mask keeps bytes unsigned, so byte -23 becomes char 233 rather than a
		    // negative value.
		    theChars[i] = (char)(bytes[i++]&0xff); 
		}
		    
		return new String(theChars);
	}
}
