/*
 * Runs one request on a background thread through AsyncTask and reports the result on the main
 * thread. The callback's flags decide whether a progress dialog is shown first.
 */
package com.rentador.http;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

/**
 * 在后台线程执行一次请求，结果在主线程交给回调
 */
public class HttpClientAsync extends AsyncTask<HttpRequestParams, Void, Object> {
	private BaseCallBack callBack;
	private ProgressDialog progressDialog;
	/**
	 * Written only in doInBackground and read in onPostExecute; it, not the result, decides
	 * between failure and success.
	 */
	private Exception exception;

	public HttpClientAsync(BaseCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected void onPreExecute() {
		// A dialog needs a context, so a callback that has none never shows one, even when it asks
		// for one.
		if (callBack.isShowProgressDialog && callBack.mContext != null) {
			progressDialog = ProgressDialog.show(callBack.mContext, callBack.dialogTitle, callBack.dialogContent);
		}
	}

	@Override
	protected Object doInBackground(HttpRequestParams... params) {
		try {
			// Only the first params element is used; any others are ignored.
			return new RentadorHttpClient().request(params[0]);
		} catch (Exception e) {
			Log.e("HttpClientAsync", "request failed", e);
			exception = e;
			// A request that returns null without throwing still goes to success(null); only a
			// thrown exception leads to failure.
			return null;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// The dialog closes before the callback runs, so a callback that finishes its activity or
		// shows a toast does so with the dialog already gone.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (exception != null) {
			callBack.failure(new Error(exception));
		} else {
			callBack.success(result);
		}
	}
}
