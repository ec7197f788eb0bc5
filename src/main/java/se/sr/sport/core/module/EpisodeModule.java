/*
 * Builds episode list requests against the api.sr.se v2 endpoints and starts them at once. Each
 * method picks a URL and a parser from the playable type, builds an HTTPTask with a new
 * JSONDiskCache and the caller's listener, executes it, and returns the running task so the caller
 * keeps a handle to it.
 */
package se.sr.sport.core.module;

import android.content.Context;

import com.fentarel.api.APITask;
import com.fentarel.api.cache.JSONDiskCache;
import com.fentarel.api.parser.IParser;
import com.fentarel.function.IResultListener;

import java.util.List;

import se.sr.android.models.PlayableType;
import se.sr.sport.api.http.HTTPTask;
import se.sr.sport.api.parsers.OnDemandParser;
import se.sr.sport.api.parsers.PodParser;
import se.sr.sport.models.Episode;
import se.sr.sport.models.Program;

public class EpisodeModule
{
    private static final String LATEST_PROGRAM_ID = "4383";

    /**
     * Turns off paging in the query so the whole list is asked for in one response.
     */
    private static final String NO_PAGINATION = "&pagination=false";

    /**
     * Fixed query used by getLatestEpisodes: pod files of LATEST_PROGRAM_ID, at most 50 items.
     */
    private static final String LATEST_URL = "http://api.sr.se/api/v2/podfiles?format=json&programid=" + LATEST_PROGRAM_ID + "&size=50";

    private static final String TAG = EpisodeModule.class.getName();

    private static final String ON_DEMAND_URL = "http://api.sr.se/api/v2/broadcasts?format=json&ondemandaudiotemplateid=8";

    private static final String POD_URL = "http://api.sr.se/api/v2/podfiles?format=json";

    public EpisodeModule()
    {
    }

    /**
     * ON_DEMAND goes to the broadcasts endpoint with an OnDemandParser keyed by the numeric id,
     * and POD goes to the podfiles endpoint with a PodParser keyed by the string program id. Both
     * ask for the unpaged list.
     */
    public APITask getEpisodesForProgram(Context context, Program program, PlayableType type, IResultListener<List<Episode>> result)
    {
        String url = null;
        IParser<List<Episode>, String> parser = null;
        if (type == PlayableType.ON_DEMAND)
        {
            url = ON_DEMAND_URL + "&programid=" + program.getId() + NO_PAGINATION;
            parser = new OnDemandParser(program.getId());
        }
        else if (type == PlayableType.POD)
        {
            url = POD_URL + "&programid=" + program.getId() + NO_PAGINATION;
            parser = new PodParser(program.getProgramID());
        }

        final HTTPTask<Episode> task = new HTTPTask<Episode>(context, url, parser,
                result, false, new JSONDiskCache());
        task.execute();
        return task;
    }

    /**
     * Chooses the endpoint the same way as getEpisodesForProgram but with size=1, so only one
     * entry is requested. The program id arrives here as a string.
     */
    public APITask getLatestEpisodesForProgram(Context context, String programID, PlayableType type, IResultListener<List<Episode>> result)
    {
        String url = null;
        IParser<List<Episode>, String> parser = null;
        if (type == PlayableType.ON_DEMAND)
        {
            url = ON_DEMAND_URL + "&programid=" + programID + "&size=1";
            // The on-demand parser needs an int, so a non-numeric programID throws
            // NumberFormatException here, before any task is created.
            parser = new OnDemandParser(Integer.parseInt(programID));
        }
        else if (type == PlayableType.POD)
        {
            url = POD_URL + "&programid=" + programID + "&size=1";
            parser = new PodParser(programID);
        }

        final HTTPTask<Episode> task = new HTTPTask<Episode>(context, url, parser,
                result, false, new JSONDiskCache());
        task.execute();
        return task;

    }

    public APITask getLatestEpisodes(Context context, IResultListener<List<Episode>> result)
    {
        final HTTPTask<Episode> task = new HTTPTask<Episode>(context, LATEST_URL, new PodParser(LATEST_PROGRAM_ID),
                result, false, new JSONDiskCache());
        task.execute();
        return task;
    }
}
