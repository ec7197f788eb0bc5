/*
 * Turns a value of type S into a result of type T.
 */
package com.fentarel.api.parser;

public interface IParser<T, S> {
	public T parse(S toParse);
}
