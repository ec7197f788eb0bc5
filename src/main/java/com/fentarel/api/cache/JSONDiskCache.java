package com.fentarel.api.cache;

import android.util.Log;

import com.fentarel.function.Tuple;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Keeps a body on disk in the file that the key names. The first line of the file is the absolute
 * expiry time in ms, the rest is the body.
 */
public class JSONDiskCache implements IExpireableCache<String, String> {
  private static final String TAG = JSONDiskCache.class.getName();
  private static final String ENCODING = "UTF-8";

  /**
   * Returns null when nothing is stored. An expired entry gives a null value with its stored
   * expiry, so a time of 0 always gets the stored value.
   */
  @Override
  public Tuple<String, Long> getValidCache(String key, long currentTime) {
    File file = new File(key);
    if (!file.exists() || file.length() == 0) {
      return null;
    }

    try {
      BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), ENCODING));
      try {
        long expireTime = Long.parseLong(in.readLine());
        if (expireTime <= currentTime) {
          return new Tuple<String, Long>(null, expireTime);
        }

        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = in.readLine()) != null) {
          sb.append(line);
        }
        return new Tuple<String, Long>(sb.toString(), expireTime);
      }
      finally {
        in.close();
      }
    }
    catch (IOException e) {
      Log.e(TAG, "Could not read cache " + key, e);
    }
    catch (NumberFormatException e) {
      Log.e(TAG, "Broken cache " + key, e);
    }
    return null;
  }

  @Override
  public boolean putCache(String key, String value, long expireTime) {
    try {
      Writer out = new OutputStreamWriter(new FileOutputStream(key), ENCODING);
      try {
        out.write(expireTime + "\n" + value);
      }
      finally {
        out.close();
      }
      return true;
    }
    catch (IOException e) {
      Log.e(TAG, "Could not write cache " + key, e);
    }
    return false;
  }
}
