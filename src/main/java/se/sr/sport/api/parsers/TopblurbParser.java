/*
 * Reads the "shows" array of a JSON string into TopBlurb objects. Each blurb needs a title,
 * abovetitle, image URL, background color and a nested show title. Its playable content is then
 * taken from the show: a "broadcast" gives an Episode keyed by its playlist id, and "liveaudio"
 * gives a LiveItem with its id and statistics key. A show with neither is left out of the result.
 * A JSONException ends parsing and is logged, and the blurbs added before it are returned.
 */
package se.sr.sport.api.parsers;

import android.util.Log;

import com.fentarel.api.parser.IParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.sr.android.models.LiveItem;
import se.sr.sport.models.Episode;
import se.sr.sport.models.Playable;
import se.sr.sport.models.TopBlurb;

public class TopblurbParser implements IParser<List<TopBlurb>, String> {
    private static final String TAG = TopblurbParser.class.getName();

	@Override
	public List<TopBlurb> parse(String data) {
		List<TopBlurb> broadcasts = new ArrayList<TopBlurb>();

		try{
			JSONObject root = new JSONObject(data);
			JSONArray shows = root.getJSONArray("shows");
			Log.i(TAG, "Number of entries " + shows.length());

			
			for(int i=0; i<shows.length(); i++){
				JSONObject topblurb = shows.getJSONObject(i);
				TopBlurb blurb = new TopBlurb();
				blurb.setTitle(topblurb.getString("title"));
				blurb.setAboveTitle(topblurb.getString("abovetitle"));
				blurb.setImageURL(topblurb.getString("imageurl"));
				blurb.setBackgroundColor(topblurb.getString("backgroundcolor"));

				JSONObject show = topblurb.getJSONObject("show");
				blurb.setShowName(show.getString("title"));

				// When a show has both keys, "broadcast" is checked first and wins.
				if(show.has("broadcast")){
					blurb.setType(Playable.getTypeFromString("Broadcast"));

					// Get the broadcasts json
					JSONObject broadcast = show.getJSONObject("broadcast");
					// A broadcast must carry a "playlist" object with an integer "id", or the
					// whole parse stops.
					JSONObject playlist = broadcast.getJSONObject("playlist");
					Episode ep = new Episode();
					// The playlist id is stored as a string, so a playlist id of 42 becomes
					// program ID "42".
					ep.setProgramID(Integer.valueOf(playlist.getInt("id")).toString());
					blurb.setEpisode(ep);
				}else if(show.has("liveaudio")){
					JSONObject liveaudio = show.getJSONObject("liveaudio");
					int liveAudioId = liveaudio.getInt("id");
					String liveAudioStatkey = liveaudio.getString("statkey");
					// Only the id and statistics key are set on this LiveItem.
					LiveItem live = new LiveItem(liveAudioId);
					live.setStatisticsKey(liveAudioStatkey);
					blurb.setLiveItem(live);
					blurb.setType(Playable.getTypeFromString("LiveStream"));
				}else{
					// This skips the add below, so the half-filled blurb is dropped.
					continue;
				}

				broadcasts.add(blurb);
			}
		}catch (JSONException e) {
            Log.e(TAG, "Error parsing top blurb", e);
		}

		return broadcasts;
	}

	/**
	 * Copies each remaining byte of the stream into one char (masked to 0 to 255) and returns them
	 * as a String.
	 */
	public static String toString(ByteArrayInputStream is){
		int size = is.available();
		char[] theChars = new char[size];
		byte[] bytes    = new byte[size];
		    
		is.read(bytes, 0, size);
		for(int i=0;i<size;){
		    theChars[i] = (char)(bytes[i++]&0xff); 
		}
		    
		return new String(theChars);
	}
}
