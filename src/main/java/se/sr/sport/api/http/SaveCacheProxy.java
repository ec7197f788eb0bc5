/*
 * Listener proxy that saves each non-empty result through the cache saver first and then forwards
 * every result, null and empty lists included, to the wrapped listener.
 */
package se.sr.sport.api.http;

import com.fentarel.function.IResultListener;

import java.util.List;

public class SaveCacheProxy<T> implements IResultListener<List<T>> {
    final IResultListener<List<T>> _onProxyResult;
    final ICacheSaver<List<T>> _cacheSaver;

    public SaveCacheProxy(ICacheSaver<List<T>> cacheSaver, IResultListener<List<T>> onProxyResult) {
        _onProxyResult = onProxyResult;
        _cacheSaver = cacheSaver;
    }

    @Override
    public void onResult(List<T> result) {
        if(result != null && result.size() > 0) {
            _cacheSaver.saveCache(result);
        }

        _onProxyResult.onResult(result);
    }


}
