/*
 * Base addresses for requests, each read once from a system property when the class loads, with a
 * built-in default used when the property is unset.
 */
package com.rentador.http;

public class HttpConfig {
	/** 服务器地址，可由系统属性 rentador.host 改写 */
	public static final String HOST = System.getProperty("rentador.host", "http://203.0.113.10:8080");
	public static final String QRCODE_SEARCH = System.getProperty("rentador.qrcode_search", "http://www.liantu.com/tiaoma/query.php");
	/** 地址查询，可由系统属性 rentador.location 改写 */
	public static final String LOCATION = System.getProperty("rentador.location", "http://maps.google.com/maps/api/geocode/json");
}
