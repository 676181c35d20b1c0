/*
 * Lists every request endpoint as an address template. Most are relative paths that the client
 * prefixes with HttpConfig.HOST, while the location and barcode lookups hold full addresses with
 * %s slots. insertParam fills those slots and stores the result on the constant, and getFormatFace
 * returns it.
 */
package com.rentador.http;

/**
 *用于存储该应用所有http请求的接口
 * 
 * 
 */
public enum HttpInterface {
	SLEF_LOCATION(HttpConfig.LOCATION + "?latlng=%s,%s&sensor=true&language=zh-CN"),
	/** 用户登录 */
	LOGIN("/interface.do?method=login"),

	/** 用户注册 */
	REGISTER("/interface.do?method=register"),

	/** 用户评论的查询 */
	COMMENT_QUERY("/interface.do?method=myDiscussQuery"),

	/** 用户举报的查询 */
	TIPOFF_QUERY("/interface.do?method=myReportQuery"),

	/** 二维码记录的查询 */
	MY_QRCODE_HISTORY_QUERY("/interface.do?method=dimensionCodeQuery"),

	/** 用户咨询反馈 */
	FEEDBACK("/interface.do?method=messageBoard"),

	/** 用户举报 */
	TIPOFF("/interface.do?method=inform"),

	/** 用户举报反馈信息的查询 */
	ITPOFF_BACK("/interface.do?method=feedbackQuery"),

	/** 用户评论的发布 */
	COMMENT("/interface.do?method=myDiscussUpdate"),

	/** 政府要闻 */
	OFFICIAL_NEWS("/interface.do?method=news"),

	/** 全部评论 */
	ALL_COMMENTS("/interface.do?method=allDiscussQuery"),

	/** 混编的HTML网页 */
	ALL_MIX_CONTENT("/interface.do?method=webViewQuery"),

	/** 扫描二维码提交 */
	QRCODE_SUBMIT("/interface.do?method=dimensionCodeUpdate"),
	/*** 搜索二维码相关信息 */
	QRSEARCH(HttpConfig.QRCODE_SEARCH + "?ean=%s");
	private Class<?> mClazz;

	/** 接口的地址 */
	private String mInterface;

	public String getFormatFace() {
		return formatFace;
	}

	/** 格式化的接口地址 */
	private String formatFace;

	/**
	 * The formatted address starts out equal to the raw template, so endpoints that never call
	 * insertParam still return a usable address.
	 */
	HttpInterface(String pType) {
		mInterface = pType;
		formatFace = mInterface;
	}

	public String getInsType() {
		return mInterface;
	}

	public Class<?> getClazz() {
		return mClazz;
	}

	/**
	 * 插入参数
	 * 
	 * @param param
	 * @return
	 */
	public HttpInterface insertParam(Object... param) {

		// Enum constants are single shared instances, so the formatted address is stored on the
		// constant and the last insertParam call wins for every caller. For example,
		// QRSEARCH.insertParam("123") ends the address with ?ean=123. Extra arguments are ignored
		// by String.format, but a template with a %s and too few arguments makes it throw.
		if (param != null) {
			formatFace = String.format(mInterface, param);
		} else {
			formatFace = mInterface;
		}
		return this;
	}

}
