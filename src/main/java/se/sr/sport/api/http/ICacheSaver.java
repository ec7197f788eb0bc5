/*
 * Callback for storing data, used by SaveCacheProxy before it forwards results.
 */
package se.sr.sport.api.http;

public interface ICacheSaver<T> {
    void saveCache(T data);
}
