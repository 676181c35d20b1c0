/*
 * Carries everything needed for one request: the interface and its address, the HTTP method, the
 * form fields, and the files keyed by field name.
 */
package com.rentador.http;

import java.io.File;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;

/**
 * 一次http请求的参数：接口、请求方式、表单字段和上传的文件
 */
public class HttpRequestParams {
	private HttpInterface wbinterface;
	/** 设置接口时的地址，之后对同一接口的 insertParam 不再改变它 */
	private String formatFace;
	private HttpMethod requestType;
	private List<NameValuePair> params;
	private TreeMap<String, File> files;

	public HttpInterface getWbinterface() {
		return wbinterface;
	}

	public void setWbinterface(HttpInterface wbinterface) {
		this.wbinterface = wbinterface;
		// The address is copied at the moment the interface is set; calling getFormatFace before
		// this returns null.
		this.formatFace = wbinterface.getFormatFace();
	}

	public String getFormatFace() {
		return formatFace;
	}

	public HttpMethod getRequestType() {
		return requestType;
	}

	public void setRequestType(HttpMethod requestType) {
		this.requestType = requestType;
	}

	public List<NameValuePair> getParams() {
		return params;
	}

	public void setParams(List<NameValuePair> params) {
		this.params = params;
	}

	public TreeMap<String, File> getFiles() {
		return files;
	}

	/**
	 * Stores the caller's map itself, so later changes to that map are seen here.
	 */
	public void setFiles(TreeMap<String, File> files) {
		this.files = files;
	}
}
