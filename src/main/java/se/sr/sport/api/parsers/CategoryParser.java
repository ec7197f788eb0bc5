/*
 * Parses the "programcategories" array into Category objects built from each entry's id and name.
 * A missing key yields an empty list, and a JSON error keeps the categories parsed before it.
 */
package se.sr.sport.api.parsers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.sr.sport.models.Category;

public class CategoryParser extends JSONParser<List<Category>> {

    private static final String TAG = CategoryParser.class.getName();

    @Override
    public List<Category> parse(String json) {
        List<Category> result = new ArrayList<Category>();
        try {
            JSONObject root = new JSONObject(json);

            if (root.has("programcategories")) {
                JSONArray categories = root.getJSONArray("programcategories");
                Log.i(TAG, "Number of entries " + categories.length());
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject category = categories.getJSONObject(i);
                    // Both id and name are required for each entry; getInt or getString throws
                    // otherwise, ending the loop.
                    result.add(new Category(category.getInt("id"), category.getString("name")));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing categories", e);
        }
        return result;
    }
}
