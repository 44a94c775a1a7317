/*
 * Converts between a Token and its encoded form of type T, in both directions.
 */
package com.telnevan.app.token;

public interface ITokenParser<T> {
	public Token parse(T data);
	
	public T parse(Token token);
}
