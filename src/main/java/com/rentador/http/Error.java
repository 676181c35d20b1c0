/*
 * Wraps the exception that made a request fail.
 */
package com.rentador.http;

/**
 * 请求失败的原因，交给 BaseCallBack.failure
 */
public class Error {
	public Exception exception;

	public Error(Exception exception) {
		this.exception = exception;
	}
}
