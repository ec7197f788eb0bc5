/*
 * Cache whose entries expire; lookups take the time validity is checked at.
 */
package com.fentarel.api.cache;

import com.fentarel.function.Tuple;

public interface IExpireableCache<K, V> {
  public Tuple<V, Long> getValidCache(K key, long currentTime);
  public boolean putCache(K key, V value, long expireTime);
}
