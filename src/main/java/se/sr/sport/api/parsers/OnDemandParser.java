/*
 * Parses on-demand broadcast JSON for one program into Episode objects, each carrying its playable
 * parts and an on-demand Broadcast model. The program name comes from a top-level "name" key and
 * is kept in a field that parseEpisode reads, so parse sets it before any episode is built. The
 * program id is fixed at construction. Either a single "broadcast" object or a "broadcasts" array
 * is read, and a JSON error returns the episodes parsed so far.
 */
package se.sr.sport.api.parsers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.sr.android.SRSettings;
import se.sr.android.models.Broadcast;
import se.sr.android.models.IStream;
import se.sr.android.models.Info;
import se.sr.android.models.PlayableType;
import se.sr.android.models.Stream;
import se.sr.sport.models.Episode;
import se.sr.sport.models.PlayablePart;
import se.sr.sport.utilities.DateUtil;

public class OnDemandParser extends JSONParser<List<Episode>> {

    private static final String TAG = OnDemandParser.class.getName();

    /**
     * Kept across calls: a later document without "name" reuses the previous name.
     */
    private String _programName = "";
    private final int _programId;

    public OnDemandParser(int programId) {
        _programId = programId;
    }

    @Override
    public List<Episode> parse(String json) {
        List<Episode> result = new ArrayList<Episode>();
        try {
            JSONObject root = new JSONObject(json);

            if(root.has("name")) {
                _programName  = root.getString("name");
            }
            if (root.has("broadcast")) {
                JSONObject episodeJson = root.getJSONObject("broadcast");
                Episode episode = parseEpisode(episodeJson);
                result.add(episode);
            } else if (root.has("broadcasts")) {
                JSONArray episodes = root.getJSONArray("broadcasts");
                Log.i(TAG, "Number of entries " + episodes.length());
                for (int i = 0; i < episodes.length(); i++) {
                    JSONObject episodeJson = episodes.getJSONObject(i);
                    Episode episode = parseEpisode(episodeJson);
                    result.add(episode);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing programs", e);
        }
        return result;
    }

    private String getValidImageUrl(String image) {
        String result;

        // A leading slash marks a site-relative path, which gets the fixed host prepended, e.g.
        // "/img/a.jpg" becomes that host followed by "/img/a.jpg"; anything else, full URLs
        // included, is returned as is.
        if ((image.indexOf("/")) == 0) {
            result = "http://sverigesradio.se" + image;
        } else {
            result = image;
        }

        return result;

    }

    private Episode parseEpisode(JSONObject json) throws JSONException {

        Episode episode = new Episode();
        episode.setId(json.getInt("id"));
        episode.setTitle(json.getString("title"));
        episode.setDescription(json.getString("description"));
        episode.setImage(getValidImageUrl(json.getString("image")));
        episode.setDuration(json.getInt("totalduration"));
        episode.setDate(DateUtil.parseDateUTC(json.getString("broadcastdateutc"), SRSettings.SWEDISH_TIME));
        episode.setProgramName(_programName);
        episode.setProgramID(String.valueOf(_programId));

        // Each broadcast file yields two views: a PlayablePart with a templated URL for the
        // episode's list, and a Stream with the raw URL for the Broadcast model.
        ArrayList<IStream> broadcastStreams = new ArrayList<IStream>();

        List<PlayablePart> playableParts = episode.getPlayableList();
        JSONArray files = json.getJSONArray("broadcastfiles");
        for (int i = 0; i < files.length(); i++) {
            JSONObject part = files.getJSONObject(i);

            playableParts.add(parsePlayablePart(part));

            // Each file needs id, url, duration and statkey, or the whole episode fails.
            broadcastStreams.add(new Stream(part.getInt("id"), part.getString("url"), part.getLong("duration"), part.getString("statkey"), PlayableType.ON_DEMAND));
        }

        // A null channel id falls back to 0, and the channel name passed on is always empty.
        int channelId = (episode.getChannelId() == null) ? 0 : Integer.parseInt(episode.getChannelId());
        String channelName = "";
        String statKey = "";
        // The episode-level statkey is optional and defaults to an empty string.
        if (json.has("statkey")) {
            statKey = json.getString("statkey");
        }

        // The program id is parsed back from the String made from the constructor's int, so it
        // round-trips; the program name serves as both the broadcast title and the program name.
        Broadcast onDemand = new Broadcast(json.getInt("id"),
                                            episode.getProgramName(),
                                            episode.getDescription(),
                                            episode.getDuration(),
                                            episode.getDate(),
                                            statKey,
                                            broadcastStreams,
                                            Integer.parseInt(episode.getProgramID()),
                                            episode.getProgramName(),
                                            episode.getImage(),
                                            new Info(channelId, channelName),
                                            episode.getFileSize());

        episode.setOnDemandBroadcast(onDemand);

        return episode;
    }

    private PlayablePart parsePlayablePart(JSONObject json) throws JSONException {
        String url = templatifyURL(json.getString("url"));

        // The part id is the JSON int turned into a String, and the duration is read as a long.
        PlayablePart part = new PlayablePart(Integer.valueOf(json.getInt("id")).toString(), json.getLong("duration"));
        part.setUrl(url);

        return part;
    }

    /**
     * Replaces the part of the URL between the last "_" and the extension with a "[quality]" placeholder.
     */
    protected String templatifyURL(String in) {
        // Example: "a/b_hi.mp3" becomes "a/b[quality].mp3". The input must contain both "_" and
        // "."; otherwise lastIndexOf returns -1, substring throws StringIndexOutOfBoundsException,
        // and that exception propagates out of parse.
        return in.substring(0, in.lastIndexOf("_")) + "[quality]" + in.substring(in.lastIndexOf("."));
    }
}
