/*
 * Reads the "teams" array from a JSON string and keeps only teams whose league id is listed in
 * SRSportSettings.LEAGUE_IDS. Each kept team gets its name, id, league id and league name. A
 * missing "teams" key or any missing required field throws a JSONException, which is logged, and
 * the teams gathered so far are returned.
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

import se.sr.sport.SRSportSettings;
import se.sr.sport.models.Team;

public class TeamParser implements IParser<List<Team>, String> {
    private static final String TAG = TeamParser.class.getName();

	@Override
	public List<Team> parse(String data) {
		List<Team> results = new ArrayList<Team>();

		try{
			JSONObject root = new JSONObject(data);
			JSONArray teams = root.getJSONArray("teams");
			Log.i(TAG, "Number of entries " + teams.length());

			
			for(int i=0; i<teams.length(); i++){
				JSONObject team = teams.getJSONObject(i);
				// Every team entry needs a "league" object, even one that the filter below drops.
				JSONObject league = team.getJSONObject("league");
				int leagueID = league.getInt("id");
				// For example, a team in league 7 is kept only if 7 is in LEAGUE_IDS, and
				// otherwise it is skipped silently.
				if(SRSportSettings.LEAGUE_IDS.contains(leagueID)){
					Team teamObj = new Team(team.getString("name"));
					teamObj.setId(team.getInt("id"));
					teamObj.setLeagueId(leagueID);
					teamObj.setLeague(league.getString("name"));
					results.add(teamObj);
				}
			}
		}catch (JSONException e) {
            Log.e(TAG, "Error parsing broadcasts", e);
		}

		return results;
	}

	public static String toString(ByteArrayInputStream is){
		int size = is.available();
		char[] theChars = new char[size];
		byte[] bytes    = new byte[size];
		    
		is.read(bytes, 0, size);
		for(int i=0;i<size;){
		    // Masking with 0xff maps each byte to a char from 0 to 255.
		    theChars[i] = (char)(bytes[i++]&0xff); 
		}
		    
		return new String(theChars);
	}
}
