package com.rentador.http;

public class HttpConfig {
	/** 服务器地址 */
	public static final String HOST = "http://203.0.113.10:8080";
	public static final String QRCODE_SEARCH = "http://www.liantu.com/tiaoma/query.php";
}
