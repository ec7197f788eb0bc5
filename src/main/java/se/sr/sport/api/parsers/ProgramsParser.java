/*
 * Parses a single "program" object or a "programs" array into Program objects. Entries lacking id
 * or name are skipped. Every other field is optional and read through helpers that return a
 * default instead of throwing. A JSON error outside an entry, such as a malformed root or array,
 * returns the programs parsed so far.
 */
package se.sr.sport.api.parsers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.sr.sport.models.Program;

public class ProgramsParser extends JSONParser<List<Program>> {

    private static final String TAG = ProgramsParser.class.getName();


    @Override
    public List<Program> parse(String json) {
        List<Program> result = new ArrayList<Program>();
        try {
            JSONObject root = new JSONObject(json);

            if (root.has("program")) {
                JSONObject programJson = root.getJSONObject("program");
                Program program = parseProgram(programJson);
                if (program != null) {
                    result.add(program);
                }
            } else if (root.has("programs")) {
                JSONArray programs = root.getJSONArray("programs");
                Log.i(TAG, "Number of entries " + programs.length());
                for (int i = 0; i < programs.length(); i++) {
                    // A getJSONObject failure on one element ends the loop, whereas entries
                    // rejected by parseProgram are only skipped.
                    JSONObject programJson = programs.getJSONObject(i);
                    Program program = parseProgram(programJson);
                    if (program != null) {
                        result.add(program);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing programs", e);
        }
        return result;
    }

    /**
     * Returns null when id or name is missing or of the wrong type, and the callers treat that as
     * a signal to skip the entry.
     */
    private Program parseProgram(JSONObject json) {

        Program program = new Program();
        try {
            program.setId(json.getInt("id"));
            program.setName(json.getString("name"));
        } catch (JSONException e) {
            // Without id and name, we can't make a program!
            return null;
        }

        program.setDescription(getJsonString(json, "description"));
        program.setBroadcastInfo(getJsonString(json, "broadcastinfo"));

        // Missing or non-boolean flags count as false.
        program.setHasOnDemand(getJsonBool(json, "hasondemand"));
        program.setHasPodcast(getJsonBool(json, "haspod"));
        program.setIsArchived(getJsonBool(json, "archived"));

        program.setPayoff(getJsonString(json,"payoff"));
        program.setURL(getJsonString(json, "programurl"));
        program.setImage(getJsonString(json, "programimage"));
        program.setSocialImage(getJsonString(json, "socialimage"));

        // Channel and category are set only when their object has a name; a missing id inside that
        // object becomes 0.
        JSONObject channel = getJsonObj(json, "channel");
        if (channel != null && channel.has("name")) {
            program.setChannel(getJsonInt(channel, "id"),
                               getJsonString(channel, "name"));
        }

        JSONObject programCategory = getJsonObj(json, "programcategory");
        if (programCategory != null && programCategory.has("name")) {
            program.setCategory(getJsonInt(programCategory, "id"),
                                getJsonString(programCategory,"name"));
        }

        return program;
    }

    /**
     * Returns an empty string when the key is missing or the value cannot be read as a string.
     */
    private String getJsonString(JSONObject json, String tag) {
        try {
            if (json.has(tag)) {
                return json.getString(tag);
            }
        } catch (JSONException e) {
            // nothing to do, just let it slide and return empty string.
        }
        return "";
    }

    /**
     * Returns false when the key is missing or getBoolean cannot convert the value.
     */
    private boolean getJsonBool(JSONObject json, String tag) {
        try {
            if (json.has(tag)) {
                return json.getBoolean(tag);
            }
        } catch (JSONException e) {
            // nothing to do, just let it slide and return false.
        }
        return false;
    }

    /**
     * Returns 0 when the key is missing or the value is not numeric, so a missing id looks the
     * same as a real zero.
     */
    private int getJsonInt(JSONObject json, String tag) {
        try {
            if (json.has(tag)) {
                return json.getInt(tag);
            }
        } catch (JSONException e) {
            // nothing to do, just let it slide and return 0.
        }
        return 0;
    }

    /**
     * Returns null when the key is missing or the value is not a JSON object; callers null-check
     * the result before using it.
     */
    private JSONObject getJsonObj(JSONObject json, String tag) {
        try {
            if (json.has(tag)) {
                return json.getJSONObject(tag);
            }
        } catch (JSONException e) {
            // nothing to do, just let it slide and return null.
        }
        return null;
    }
}
