package com.fentarel.function;

//T is the type to modify
public interface IModify<T> {
	/**
	 * The returned value goes to the next modifier or the listener.
	 */
	public T modify(T toModify);
}
