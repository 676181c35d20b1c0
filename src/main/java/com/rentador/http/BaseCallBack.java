/*
 * Base for request callbacks: holds the Android Context and the optional progress-dialog flag,
 * title and content, and makes subclasses handle success with the parsed result as a plain Object
 * and failure with an Error.
 */
package com.rentador.http;

import android.content.Context;

/***
 * 用于回调的基类
 * 
 * 
 */
public abstract class BaseCallBack {
	public Context mContext;
	// 加载提示
	public boolean isShowProgressDialog;
	// 加载的标题
	public String dialogTitle;
	// 加载的内容
	public String dialogContent;

	public BaseCallBack(Context context, boolean isShowProgressDialog,
			String dialogTitle, String dialogContent) {
		this.mContext = context;
		this.dialogContent = dialogContent;
		this.dialogTitle = dialogTitle;
		this.isShowProgressDialog = isShowProgressDialog;
	}

	public BaseCallBack(Context context) {
		this.mContext = context;
	}

	public BaseCallBack() {
	}

	/** 回调成功方法 */
	public abstract void success(Object t);

	/** 回调失败方法 */
	public abstract void failure(Error error);

}
