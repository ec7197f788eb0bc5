/*
 * Fetches program lists from the api.sr.se programs endpoint and keeps parsed programs in an
 * in-memory map keyed by program id string. Every request wraps the caller's listener in a
 * SaveCacheProxy that holds this module as its ICacheSaver, which gives the proxy access to
 * saveCache. getCachedProgram then reads that map without a request. A static id table decides
 * which programs count as always on demand.
 */
package se.sr.sport.core.module;

import android.content.Context;

import com.fentarel.api.APITask;
import com.fentarel.api.cache.JSONDiskCache;
import com.fentarel.function.IResultListener;

import java.util.HashMap;
import java.util.List;

import se.sr.sport.api.http.FetchLatestProxy;
import se.sr.sport.api.http.HTTPTask;
import se.sr.sport.api.http.ICacheSaver;
import se.sr.sport.api.http.ProgramForChannelFilter;
import se.sr.sport.api.http.SaveCacheProxy;
import se.sr.sport.api.parsers.ProgramsParser;
import se.sr.sport.models.Program;

public class ProgramModule implements ICacheSaver<List<Program>>
{
    private static final String TAG = ProgramModule.class.toString();
    private static final String NEW_PROGRAM_SHORT_URL = "http://api.sr.se/api/v2/programs";
    /**
     * Base query for list requests, with JSON output and paging off; callers append filters as
     * further "&" parameters.
     */
    private static final String NEW_PROGRAM_URL = NEW_PROGRAM_SHORT_URL + "?format=json&pagination=false";
    /**
     * Fixed program ids checked by isAlwaysOnDemand. getAlwaysOnDemand returns this same array, so
     * a caller that writes into it changes later checks.
     */
    private static int[] _prohibited =
            {
                    83, 3942, 2694, 2895, 1646, 178, 4001, 478, 1012, 493, 105, 161, 94, 99, 104, 128, 78, 91, 86, 101, 106, 96, 98, 95, 97, 103, 87, 114, 93,
                    125, 109, 110, 112, 159, 160, 179, 2702, 965, 2960, 4112, 2486, 2347, 3359, 3052, 4090, 2680, 3940, 3389, 2024, 4335, 4283

            };
    /**
     * Keyed by Program.getProgramID(), so a later program with the same id replaces the earlier
     * one. It is filled only through saveCache.
     */
    protected HashMap<String, Program> _cache;

    public ProgramModule()
    {
        _cache = new HashMap<String, Program>();
    }

    /**
     * Requests one program by putting its id in the URL path. The caller's listener sits inside a
     * FetchLatestProxy, which sits inside the cache proxy, so the task reports to the cache proxy
     * first.
     */
    public APITask getProgram(Context context, String programID, IResultListener<List<Program>> result)
    {
        FetchLatestProxy proxy = new FetchLatestProxy(result);
        SaveCacheProxy<Program> cacheProxy = new SaveCacheProxy<Program>(this, proxy);
        String url = NEW_PROGRAM_SHORT_URL + "/" + programID + "?format=json&pagination=false";
        final HTTPTask<Program> task = new HTTPTask<Program>(context, url, new ProgramsParser(),
                cacheProxy, false, new JSONDiskCache());
        task.execute();
        return task;
    }

    public APITask getProgramsForChannel(Context context, int channelID, final IResultListener<List<Program>> result)
    {
        String url = NEW_PROGRAM_URL + "&channelid=" + channelID + "&isarchived=false";
        SaveCacheProxy<Program> cacheProxy = new SaveCacheProxy<Program>(this, result);
        final HTTPTask<Program> task = new HTTPTask<Program>(context, url, new ProgramsParser(),
                cacheProxy, false, new JSONDiskCache());
        // Unlike the other list calls, this one passes a ProgramForChannelFilter for the same
        // channel as an argument to execute.
        task.execute(new ProgramForChannelFilter(channelID));
        return task;
    }

    public APITask getProgramsForCategory(Context context, int categoryID, final IResultListener<List<Program>> result)
    {
        String url = NEW_PROGRAM_URL + "&programcategoryid=" + categoryID + "&isarchived=false";
        SaveCacheProxy<Program> cacheProxy = new SaveCacheProxy<Program>(this, result);
        final HTTPTask<Program> task = new HTTPTask<Program>(context, url, new ProgramsParser(),
                cacheProxy, false, new JSONDiskCache());
        task.execute();
        return task;
    }

    public APITask getProgramsArchive(Context context, final IResultListener<List<Program>> result)
    {
        // Asks only for archived programs, while the other list calls ask for isarchived=false.
        String url = NEW_PROGRAM_URL + "&isarchived=true";
        SaveCacheProxy<Program> cacheProxy = new SaveCacheProxy<Program>(this, result);
        final HTTPTask<Program> task = new HTTPTask<Program>(context, url, new ProgramsParser(),
                cacheProxy, false, new JSONDiskCache());
        task.execute();
        return task;
    }

    public APITask getPrograms(Context context, final IResultListener<List<Program>> result)
    {
        SaveCacheProxy<Program> cacheProxy = new SaveCacheProxy<Program>(this, result);
        final HTTPTask<Program> task = new HTTPTask<Program>(context, NEW_PROGRAM_URL + "&isarchived=false", new ProgramsParser(),
                cacheProxy, false, new JSONDiskCache());
        task.execute();
        return task;
    }

    /**
     * Scans the id table linearly and stops at the first match. For example, isAlwaysOnDemand(83)
     * is true because 83 is in the table, while 84 gives false.
     */
    public static boolean isAlwaysOnDemand(final int programID)
    {
        boolean isInList = false;
        final int[] alwaysOnDemand = ProgramModule.getAlwaysOnDemand();
        for (int l : alwaysOnDemand)
        {
            if (programID == l)
            {
                isInList = true;
                break;
            }
        }
        return isInList;
    }

    public static boolean isAlwaysOnDemand(final Program program)
    {
        // A null program gives false instead of throwing.
        return program != null && isAlwaysOnDemand(program.getId());
    }

    public static int[] getAlwaysOnDemand()
    {
        return _prohibited;
    }

    public void saveCache(List<Program> data)
    {
        // A null list is ignored, and an empty list leaves the map unchanged.
        if (data != null)
        {
            for (Program program : data)
            {
                _cache.put(program.getProgramID(), program);
            }
        }
    }

    /**
     * Returns the program if it exists in cache, otherwise null;
     */
    public Program getCachedProgram(String programID)
    {
        Program program;
        if (_cache.containsKey(programID))
        {
            program = _cache.get(programID);
        }
        else
        {
            program = null;
        }
        return program;
    }

}
