/*
 * Request verbs; the client builds a request only for GET and POST.
 */
package com.rentador.http;

/**
 * http请求方式
 * 
 */
public enum HttpMethod {
	GET, POST, DELETE
}
