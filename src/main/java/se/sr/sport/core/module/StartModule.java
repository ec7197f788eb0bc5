/*
 * Starts one request for the top stories of a fixed program id, limited to a single item, and
 * passes the TopblurbParser result to the caller's listener; the started task is returned.
 */
package se.sr.sport.core.module;

import android.content.Context;

import com.fentarel.api.APITask;
import com.fentarel.api.cache.JSONDiskCache;
import com.fentarel.function.IResultListener;

import java.util.List;

import se.sr.sport.api.http.HTTPTask;
import se.sr.sport.api.parsers.TopblurbParser;
import se.sr.sport.models.TopBlurb;

public class StartModule
{
    private static final String TOP_BLURBS_JSON_URL = "http://api.sr.se/api/v2/topstories?programid=179&format=json&size=1";
    private static final String TAG = StartModule.class.getName();

    public StartModule()
    {
    }

    /**
     * Creates a new task and disk cache object on each call; the module itself keeps no state.
     */
    public APITask getBlurbs(Context context, IResultListener<List<TopBlurb>> result)
    {
        final HTTPTask<TopBlurb> task = new HTTPTask<TopBlurb>(context, TOP_BLURBS_JSON_URL, new TopblurbParser(),
                result, false, new JSONDiskCache());
        task.execute();
        return task;
    }
}
