/*
 * Parses podcast-file JSON for one program into Episode objects, each with a single playable part
 * and a POD Broadcast model. parse first looks the program up in the program module's cache and
 * copies its image, name and channel into fields that parseEpisode reads. Those fields therefore
 * reflect the cache as it was at the latest parse call. Either a single "podfile" object or a
 * "podfiles" array is read, and a JSON error returns the episodes parsed so far.
 */
package se.sr.sport.api.parsers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.sr.android.SRSettings;
import se.sr.android.data.Array;
import se.sr.android.models.Broadcast;
import se.sr.android.models.IStream;
import se.sr.android.models.Info;
import se.sr.android.models.PlayableType;
import se.sr.android.models.Stream;
import se.sr.sport.SRApplication;
import se.sr.sport.models.Episode;
import se.sr.sport.models.PlayablePart;
import se.sr.sport.models.Program;
import se.sr.sport.utilities.DateUtil;

public class PodParser extends JSONParser<List<Episode>> {

    private static final String TAG = PodParser.class.getName();

    /**
     * Set at construction and must hold a numeric string, since parseEpisode parses it to an int
     * for the Broadcast.
     */
    private String _programId;
    private int _channelId;
    private String _channelName;
    private String _image;
    private String _programName;

    public PodParser(String programid) {
        _programId = programid;
    }

    @Override
    public List<Episode> parse(String json) {
        List<Episode> result = new ArrayList<Episode>();

        Program cachedProgram = SRApplication.getInstance().programModule().getCachedProgram(_programId);

        if (cachedProgram != null) {
            _image = cachedProgram.getSocialImage();
            _programName  = cachedProgram.getName();
            _channelName = cachedProgram.getChannelName();
            String channelID = cachedProgram.getChannelId();
            // A cached program without a channel id is treated as channel 0, the same value the
            // uncached fallback uses.
            if (channelID == null) {
                channelID = "0";
            }
            _channelId = Integer.parseInt(channelID);
        } else {
            // No cached program, fall back to empty program info
            _image = "";
            _channelId = 0;
            _channelName = "";
            _programName = "";
        }

        try {
            JSONObject root = new JSONObject(json);

            if (root.has("podfile")) {
                JSONObject episodeJson = root.getJSONObject("podfile");
                Episode episode = parseEpisode(episodeJson);
                result.add(episode);
            } else if (root.has("podfiles")) {
                JSONArray episodes = root.getJSONArray("podfiles");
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

    private Episode parseEpisode(JSONObject json) throws JSONException {

        // id, title, description, duration, url, statkey, publishdateutc and filesizeinbytes are
        // all required; any missing one throws and aborts the rest of the list.
        int podID = json.getInt("id");
        String title = json.getString("title");
        String description = json.getString("description");
        int duration = json.getInt("duration");
        String url = json.getString("url");
        String statkey = json.getString("statkey");
        int channelID = _channelId;
        String channelName = _channelName;
        String programImage = _image;
        
        Episode episode = new Episode();
        episode.setId(podID);
        episode.setTitle(title);
        episode.setDescription(description);
        episode.setDuration(duration);
        episode.setDate(DateUtil.parseDateUTC(json.getString("publishdateutc"), SRSettings.SWEDISH_TIME));
        episode.setFileSize(json.getLong("filesizeinbytes"));

        // The program object itself is required. Its id and name are copied only when it has a
        // name; otherwise the episode's program id and name stay unset.
        JSONObject program = json.getJSONObject("program");
        if (program != null && program.has("name")) {
            episode.setProgramID(Integer.valueOf(program.getInt("id")).toString());
            episode.setProgramName(program.getString("name"));
        }

        // The single part uses the pod id as its String id and keeps the raw URL, unlike on-demand
        // parts, which are templated.
        PlayablePart part = new PlayablePart(Integer.toString(podID), duration);
        part.setUrl(url);

        episode.getPlayableList().add(part);

        // The Broadcast title comes from the episode's program name read from JSON, while the
        // program name and image come from the cached program; the stream reuses the pod id, URL,
        // duration and statkey.
        Broadcast pod = new Broadcast(podID,
                                        episode.getProgramName(),
                                        description,
                                        duration,
                                        episode.getDate(),
                                        statkey,
                                        new Array<IStream>(new IStream[]{new Stream(podID,
                                                                        url,
                                                                        duration,
                                                                        statkey,
                                                                        PlayableType.POD)}),
                                        Integer.parseInt(_programId),
                                        _programName,
                                        programImage,
                                        new Info(channelID, channelName),
                                        episode.getFileSize());

        episode.setPodBroadcast(pod);

        return episode;
    }
}
