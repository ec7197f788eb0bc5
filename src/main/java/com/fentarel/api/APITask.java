package com.fentarel.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fentarel.api.cache.CacheUtils;
import com.fentarel.api.cache.ICache;
import com.fentarel.api.cache.IExpireableCache;
import com.fentarel.api.parser.IParser;
import com.fentarel.function.IModify;
import com.fentarel.function.IResultListener;
import com.fentarel.function.Tuple;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;

/**
 * This class handles fetching of api data in an easy to use way, the only thing you need to do is
 * implement a IParser that can transform a string to a list of objects and add it to this
 * 
 * 
 * @param <T> The object type that the data will be parsed to
 */
public class APITask<T> extends AsyncTask<IModify<List<T>>, Void, List<T>> {
  /**
   * The loop makes up to MAX_RETRIES + 1 network attempts: the first try plus three retries.
   */
  private final static int MAX_RETRIES = 3;

  private static final String CACHE_DIR = "cache.apitask";
  private static final String EXISTS_BUT_OUT_OF_DATE = "_";
  private static final String TAG = APITask.class.getName();
  protected final String _url;
  protected final Context _context;
  private final ICache<String, List<T>> _memoryCache;
  private final IExpireableCache<String, String> _diskCache;
  private final IParser<List<T>, String> _parser;
  private final IResultListener<List<T>> _listener;
  private final boolean _forced;

  /**
   * diskCache and memoryCache may be null, and a null cache is skipped on both read and write.
   */
  public APITask(Context context, String url, IParser<List<T>, String> parser, IResultListener<List<T>> listener, boolean force,
  	IExpireableCache<String, String> diskCache, ICache<String, List<T>> memoryCache) {
    _context = context;
    _url = url;
    _parser = parser;
    _listener = listener;
    _forced = force;
    _diskCache = diskCache;
    _memoryCache = memoryCache;
  }

  public APITask(Context context, String url, IParser<List<T>, String> parser, IResultListener<List<T>> listener, boolean force,
  	IExpireableCache<String, String> diskCache) {
    this(context, url, parser, listener, force, diskCache, null);
  }

  public APITask(Context context, String url, IParser<List<T>, String> parser, IResultListener<List<T>> listener, boolean force) {
    this(context, url, parser, listener, force, null, null);
  }

  /**
   * Lookup order is memory cache, then disk cache, then network. A forced run skips both reads but
   * still writes fetched data to both caches. Returns null on cancel, fetch failure or parse
   * failure.
   */
  @Override
  protected List<T> doInBackground(IModify<List<T>>... action) {
    long currentTimestamp = System.currentTimeMillis();
    List<T> result = null;

    // if forced we dont read from cache only from the actual site, to try and keep the data synced
    // but still updated in the cache
    result = _forced ? null : getParsedCache();

    if (result == null) {
      if (isCancelled()) {
        return null;
      }

      Tuple<String, Long> networkResult = null;

      // A forced run starts as if nothing were cached, so the fetch goes out with ifModifiedSince
      // 0.
      Tuple<String, Long> rawCacheResult = _forced ? new Tuple<String, Long>(null, 0L) : getDiskCache(currentTimestamp);

      if (rawCacheResult.first == null) {

        if (isCancelled()) {
          return null;
        }
        // we had no cached value if we shall believe it or not, fetch a new one
        int counter = 0;

        while (true) {
          // If the disk cache reported a timestamp without a valid value, it is sent as
          // If-Modified-Since. Otherwise 0 is sent.
          networkResult = fetchData(rawCacheResult.second);

          if (networkResult != null || counter >= MAX_RETRIES) {

            if (isCancelled()) {
              return null;
            }

            if (networkResult == null) {
              Log.e(TAG, "Error loading data, no more retries. Giving up after "+MAX_RETRIES+" retries!");

              // Something went wrong, if the network result was null, it could be we should reuse
              // the old disk cache results or actually at least just try to fetch the results from disk cache, lets just try once
              if(!_forced && rawCacheResult.second <= 0) {
                // Not forced and no stored timestamp, so there is no stale disk copy to fall back
                // on.
                return null;
              }
              else {
                Log.d(TAG, "Since we forced a new fetch, we try to get the result from the disk cache to not be stranded");
                // This asks again with time 0 instead of the current time.
                rawCacheResult = getDiskCache(0);
                
                // If we didnt have any disk cache we need to exit
                if(rawCacheResult.first == null) {
                  Log.w(TAG, "Could not recover, had no disk cache");
                  return null;                    
                }                  
              }
            }
            else {
              // Only a successful fetch is written to disk. saveDiskCache drops it when the
              // computed expiry is not positive.
              saveDiskCache(networkResult.first, networkResult.second);
              rawCacheResult = networkResult;
            }

            break;
          }

          if (isCancelled()) {
            return null;
          }

          // The counter only rises after a failed attempt with retries left.
          Log.w(TAG, "Error loading data, attempts " + (++counter));
        }
      }

      if (isCancelled()) {
        return null;
      }

      // if we end up here, either we had no valid cache values. Or when reading from disk
      // it was no longer valid.
      result = _parser.parse(rawCacheResult.first);

      // The memory cache is only filled from a fresh parse, and saveMemoryCache skips empty lists.
      if (result != null) {
        saveMemoryCache(result);
      }

    }

    if (result == null) {
      Log.e(TAG, "Error parsing data return null");
      return null;
    }

    if (isCancelled()) {
      return null;
    }

    // Run any given modifiers on the list
    if (result.size() > 0 && action.length > 0) {
      // Modifiers run only on a non-empty list, in argument order, each getting the previous one's
      // output.
      for (IModify<List<T>> i : action) {
        result = i.modify(result);
      }
    }

    return result;
  }
  
  /**
   * Returns null when there is no memory cache or no valid entry for the URL, which sends the task
   * on to disk and network.
   */
  protected List<T> getParsedCache() {
    return (_memoryCache != null && _memoryCache.hasValidCache(_url)) ? _memoryCache.getCache(_url) : null;
  }

  /**
   * Gets a raw cached value
   * 
   * @param currentTime
   *          The time the cache has to be valid at
   * @return A tuple which is never null. If the first value is not null then there was a valid
   *         cache, the second value is the timestamp stored with it (0 if none)
   */
  protected Tuple<String, Long> getDiskCache(long currentTime) {
    // This default means callers never receive null, only a tuple with a null value.
    Tuple<String, Long> result = new Tuple<String, Long>(null, 0L);

    if (_diskCache != null) {

      // get the local file
      File savedFile = CacheUtils.getCacheFile(_context, CACHE_DIR, _url);

      // grab the lock of the file
      synchronized (savedFile) {

        // Unsure if it really makes sense to synchronize when using exists, but can't risk half
        // written files
        if (savedFile.exists()) {
          // The key is the absolute path of the cache file, the same key saveDiskCache writes
          // under.
          Tuple<String, Long> t = _diskCache.getValidCache(savedFile.getAbsolutePath(), currentTime);

          if (t != null) {
            result = t;
          }
        }
      }
    }

    return result;
  }

  /**
   * Returns the body with an absolute expiry in ms, or null on any exception, a non-2xx status, or
   * a 3xx when ifModifiedSince > 0. Both timeouts are 15 s.
   */
  protected Tuple<String, Long> fetchData(long ifModifiedSince) {
    // Fetch the data from the url, this can take a while but we should be in background
    URL url;
    try {
      url = new URL(_url);

      HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
      urlConnection.setConnectTimeout(15000);
      urlConnection.setReadTimeout(15000);
      urlConnection.setRequestProperty("If-Modified-Since", new Date(ifModifiedSince).toString());

      try {
        // Read the output
        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

        int code = urlConnection.getResponseCode();

        if ((code / 100 == 3 && ifModifiedSince > 0) || code / 100 != 2) {
          return null;
        }

        long maxAge = CacheUtils.getMaxAge(urlConnection.getHeaderField("Cache-Control"));

        long time = 0;
        // If this is 0 lets just hope we have an expires header
        if (maxAge > 0) {
          time = maxAge * 1000;
        }
        else {
          long expires = urlConnection.getHeaderFieldDate("Expires", 0);
          // Without a Date header the response counts as sent now.
          long date = urlConnection.getHeaderFieldDate("Date", System.currentTimeMillis());
          // we calculate the time as expires - date to get "how long to wait till
          // this is valid", so date should be before expires to be positive
          time = expires - date;
        }

        // Add time to current timestamp
        time = System.currentTimeMillis() + time;

        if (isCancelled()) {
          return null;
        }

        StringBuilder sb = new StringBuilder();

        String line;
        // readLine drops line terminators, so the parser gets the body with its lines joined and
        // no line breaks.
        while ((line = in.readLine()) != null) {
          sb.append(line);
        }

        return new Tuple<String, Long>(new String(sb), time);
      }
      catch (IOException e) {
        e.printStackTrace();
      }
      finally {
        urlConnection.disconnect();
      }
    }
    catch (MalformedURLException e) {
      e.printStackTrace();
    }
    catch (IOException e) {
      e.printStackTrace();
    }

    return null;
  }
  
  /**
   * Nothing is written when there is no disk cache or validUntil <= 0. A missing file is created
   * empty before putCache is called with its path.
   */
  protected void saveDiskCache(String data, long validUntil) {
    if (_diskCache != null) {
      // We have a saving procedure, lets save the data
      // get the local file and grab the lock for it
      if (validUntil > 0) {
        File savedFile = CacheUtils.getCacheFile(_context, CACHE_DIR, _url);
        synchronized (savedFile) {
          try {
            // If not exists create that file and write the result to it
            if (savedFile.exists() || savedFile.createNewFile()) {
              _diskCache.putCache(savedFile.getAbsolutePath(), data, validUntil);
            }
          }
          catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }
  
  /**
   * Null and empty lists are never stored, so an empty result is fetched or parsed again on every
   * run.
   */
  protected void saveMemoryCache(List<T> result) {
    if (_memoryCache != null && result != null && result.size() > 0) {
      _memoryCache.putCache(_url, result);
    }    
  }

  /**
   * A set listener is always called, with null for any failure. On cancel AsyncTask calls
   * onCancelled instead, so the listener hears nothing.
   */
  @Override
  protected void onPostExecute(List<T> result) {
    if (result != null && _listener != null) {
      _listener.onResult(result);
    }
    else if (_listener != null) {
      Log.e(TAG, "Something went wrong fetching data, sending null response");
      _listener.onResult(null);
    }
  }

  @Override
  protected void onCancelled(List<T> result) {
    Log.d(TAG, "Task canceled");
  }
}
