/*
 * Callback receiving a finished result; APITask passes null when fetching failed.
 */
package com.fentarel.function;

public interface IResultListener<T> {
	public void onResult(T result);
}
