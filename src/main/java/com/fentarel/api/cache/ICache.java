/*
 * Key-value cache contract; APITask checks hasValidCache before calling getCache.
 */
package com.fentarel.api.cache;

public interface ICache<K, V> {
  public boolean hasValidCache(K key);
  public boolean putCache(K key, V value);
  public V getCache(K key);
}
