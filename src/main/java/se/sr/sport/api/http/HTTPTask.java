/*
 * Typed HTTP task that hands its URL, parser, result listener, force flag and caches unchanged to
 * APITask; the parser turns a String body into a List of T.
 */
package se.sr.sport.api.http;

import android.content.Context;

import com.fentarel.api.APITask;
import com.fentarel.api.cache.ICache;
import com.fentarel.api.cache.IExpireableCache;
import com.fentarel.api.parser.IParser;
import com.fentarel.function.IResultListener;

import java.util.List;

public class HTTPTask<T> extends APITask<T> {
    public HTTPTask(Context context, String url, IParser<List<T>, String> parser,
                       IResultListener<List<T>> onFinished, boolean force,
                       IExpireableCache<String, String> diskCache, ICache<String, List<T>> memoryCache) {
        super(context, url, parser, onFinished, force, diskCache, memoryCache);
    }

    public HTTPTask(Context context, String url, IParser<List<T>, String> parser,
                       IResultListener<List<T>> onFinished, boolean force,
                       IExpireableCache<String, String> diskCache) {
        // Delegates with a null memory cache, so only the disk cache is supplied to APITask.
        this(context, url, parser, onFinished, force, diskCache, null);
    }


}
