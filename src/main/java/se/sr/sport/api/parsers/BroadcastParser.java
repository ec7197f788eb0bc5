/*
 * Turns a broadcasts JSON document into Broadcast objects with channel info, teams and sport.
 * parse loads the favourite teams into a field first, because parseTeam reads that field to flag
 * favourites. It then walks either a "broadcasts" array or a single "broadcast" object. A JSON
 * error anywhere stops parsing and keeps the entries already added, and before returning the alarm
 * module marks the list with stored reminders. toString is a separate helper that turns a byte
 * stream into a String, one byte per char.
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

import se.sr.android.models.Info;
import se.sr.android.models.LiveItem;
import se.sr.sport.SRApplication;
import se.sr.sport.models.Broadcast;
import se.sr.sport.models.Team;
import se.sr.sport.utilities.DateUtil;

public class BroadcastParser implements IParser<List<Broadcast>, String> {
    private static final String TAG = BroadcastParser.class.getName();
    /**
     * Refreshed at the start of each parse; parseTeam depends on it being set.
     */
    private List<Team> _favorites;

    @Override
    public List<Broadcast> parse(String json) {
        List<Broadcast> result = new ArrayList<Broadcast>();

        _favorites = SRApplication.getInstance().teamModule().getFavoriteTeams();

        try {
            JSONObject root = new JSONObject(json);

            if(root.has("broadcasts")) {
                JSONArray broadcasts = root.getJSONArray("broadcasts");
                Log.i(TAG, "Number of entries " + broadcasts.length());
                for (int i = 0; i < broadcasts.length(); i++) {
                    JSONObject jsonObject = broadcasts.getJSONObject(i);
                    result.add(parseBroadcast(jsonObject));
                }
            } else if(root.has("broadcast")) {
                JSONObject jsonObject = root.getJSONObject("broadcast");
                result.add(parseBroadcast(jsonObject));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing broadcasts", e);
        }

        // Every parsed list shows the stored reminder state.
        SRApplication.getInstance().alarmModule().populateWithAlarm(result);
        return result;
    }

    private Broadcast parseBroadcast(JSONObject jsonObject) throws JSONException {
        Broadcast broadcast;
        // name, id, localstarttime and localstoptime are required; a missing one throws and aborts
        // the rest of the parse.
        broadcast = new Broadcast(jsonObject.getString("name"));

        broadcast.setID(jsonObject.getInt("id"));
        if (jsonObject.has("description")) {
            broadcast.setDescription(jsonObject.getString("description"));
        }

        broadcast.setStartTime(DateUtil.parseDate(jsonObject.getString("localstarttime")));
        broadcast.setStopTime(DateUtil.parseDate(jsonObject.getString("localstoptime")));

        LiveItem liveItem = new LiveItem();
        // Without a channel object the LiveItem stays empty and liveaudio is not read, even if it
        // is present.
        if(jsonObject.has("channel")) {
            JSONObject channel = jsonObject.getJSONObject("channel");
            // A channel without an id gets -1, and one without a name gets an empty string.
            int id = -1;
            if(channel.has("id")) {
                id = channel.getInt("id");
            }

            String name = "";

            if(channel.has("name")) {
                name = channel.getString("name");
            }
            liveItem.setChannelInfo(new Info(id, name));

            if(jsonObject.has("liveaudio")) {
                JSONObject liveaudio = jsonObject.getJSONObject("liveaudio");
                String statKey = liveaudio.getString("statkey");
                liveItem.setStatisticsKey(statKey);
            }
        }
        broadcast.setLiveItem(liveItem);

        // hometeam and sport must exist as objects or getJSONObject throws; only their name key is
        // optional.
        if (jsonObject.getJSONObject("hometeam").has("name")) {
            // The league is set before the teams because parseTeam copies the league name and id
            // from the broadcast.
            JSONObject league = jsonObject.getJSONObject("league");
            broadcast.setLeague(league.getString("name"));
            broadcast.setLeagueId(league.getInt("id"));

            broadcast.setHomeTeam(parseTeam(jsonObject.getJSONObject("hometeam"), broadcast));
            broadcast.setAwayTeam(parseTeam(jsonObject.getJSONObject("awayteam"), broadcast));
        }

        if (jsonObject.getJSONObject("sport").has("name")) {
            JSONObject sport = jsonObject.getJSONObject("sport");
            broadcast.setSportID(sport.getInt("id"));
            broadcast.setSportName(sport.getString("name"));
        }
        return broadcast;
    }

    private Team parseTeam(JSONObject json, Broadcast broadcast) throws JSONException {
        Team team = new Team(json.getString("name"));
        team.setId(json.getInt("id"));
        team.setLeague(broadcast.getLeague());
        team.setLeagueId(broadcast.getLeagueId());

        // Matching relies on Team equality against the favourites list.
        if (_favorites.contains(team))
            team.setIsFavorite(true);

        return team;
    }

    public static String toString(ByteArrayInputStream is) {
        // available() gives the bytes still unread in the stream, so the whole remaining content
        // is read in one call.
        int size = is.available();
        char[] theChars = new char[size];
        byte[] bytes    = new byte[size];

        is.read(bytes, 0, size);
        for (int i = 0;i < size;) {
            // Each byte is masked to 0-255 and used directly as a char, so byte 0xE5 becomes
            // U+00E5; multi-byte encodings are not decoded.
            theChars[i] = (char)(bytes[i++]&0xff);
        }

        return new String(theChars);
    }
}
