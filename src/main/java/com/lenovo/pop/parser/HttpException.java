/*
 * Checked exception HttpUtil throws when a request cannot be made or answered.
 */
package com.lenovo.pop.parser;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}
}
