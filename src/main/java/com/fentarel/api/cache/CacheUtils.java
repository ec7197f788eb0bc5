package com.fentarel.api.cache;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CacheUtils {
  /**
   * Prefers the external cache directory and falls back to the internal one when it is
   * unavailable.
   */
  public static File getCacheDir(Context c) {
    File directory = null;
    
    // Local context cachedir
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) { // The getExternalCacheDir() is in API level
                                                               // Build.VERSION_CODES.FROYO 8
      // The returned directory would be "/sdcard/Android/data/<package_name>/cache/"
      
      // If for some reason we cant get the get the external cache dir we just get the internal
      directory = c.getExternalCacheDir();
      
      if(directory == null) {
        // The returned directory would be "/data/data/<package_name>/cache"
        directory = c.getCacheDir();
      }
    } else {
      // The returned directory would be "/data/data/<package_name>/cache"
      directory = c.getCacheDir();
    }
    
    return directory;
  }

  /**
   * Returns null when no cache directory is available.
   */
  public static File getCacheFile(Context c, String cacheFolderName, String unhashedFilename) {
    File directory = getCacheDir(c);

    File savedFile = null;

    if (directory != null) {
      directory = new File(directory, cacheFolderName);
      // make sure the directory exists
      if (!directory.exists()) {
        directory.mkdir();
      }

      String cleanedName = unhashedFilename.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");

      savedFile = new File(directory, cleanedName);
    }

    return savedFile;
  }
  
  /**
   * Takes a string and tries to find the max-age part of it. Any other parts are ignored. This does
   * not lowercase or in other ways try to fix it as to not be strictly correct given to the http
   * spec
   * 
   * @param cacheControl
   *          The cache control header
   * @return The seconds the max-age said, if there was no max-age then it will return 0 (which
   *         means dont cache)
   */
  public static long getMaxAge(String cacheControl) {
    long result = 0;
    if (cacheControl != null) {
      // This is a case-sensitive match of the first max-age, so "max-age=600, private" gives 600.
      // Integer.parseInt throws NumberFormatException above 2147483647.
      Pattern pattern = Pattern.compile("max-age=(\\d+)");
      Matcher matcher = pattern.matcher(cacheControl);
      if (matcher.find()) {
        String counterString = matcher.group(1);

        result = Integer.parseInt(counterString);
      }
    }

    return result;
  }
}
