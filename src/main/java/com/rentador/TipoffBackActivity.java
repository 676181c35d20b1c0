/*
 * Shows the cached user's tip-off feedback entries as a paged pull-to-refresh list. onCreate sets
 * up the views and calls onRefresh to load page 1, and onLoadMore appends later pages. Every
 * success and failure callback ends in onLoad, which enables pull-up loading only while pageNum is
 * below pageCount. The tipoffbacks list is shared by the callbacks, the adapter and the row click
 * handler. Tapping a row hands that row's map to TipoffBackDetail.
 */
package com.rentador;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rentador.adapter.TipOffBackAdapter;
import com.rentador.cache.CacheManager;
import com.rentador.http.BaseCallBack;
import com.rentador.pojo.User;
import com.rentador.service.RentadorService;
import com.rentador.utils.SystemUtils;
import com.rentador.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class TipoffBackActivity extends Activity implements XListView.IXListViewListener {
	ImageView leftButton;
	TextView text;
	RentadorService service;
	/**
	 * Rows behind the adapter. onRefresh swaps in the list from the first page's response, and
	 * onLoadMore appends to that same list, so the adapter built in onRefresh also shows the later
	 * pages.
	 */
	ArrayList<HashMap<String, Object>> tipoffbacks;
	/**
	 * pageNum is the last page requested, counting from 1. pageCount is read from each response.
	 * onLoad compares the two to decide whether pulling up may load more.
	 */
	int pageNum, pageCount;
	int pageSize = 10;
	TipOffBackAdapter adapter;
	TextView title;
	XListView xlist;
	ProgressBar loadingprogress;
	User user;

	public TipoffBackActivity() {
		// Created here so the clear() in onRefresh has a list to work on before any response
		// arrives.
		tipoffbacks = new ArrayList<HashMap<String, Object>>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tipoffback);
		service = new RentadorService();

		// The cached user's id is sent with every page request, so a user must be cached before
		// this screen opens.
		user = CacheManager.getInstance().cachedUser();

		leftButton = (ImageView) findViewById(R.id.left_button);
		leftButton.setImageResource(R.drawable.comm_back);

		title = (TextView) findViewById(R.id.title);
		title.setText("举报反馈");

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		loadingprogress = (ProgressBar) findViewById(R.id.loadingprogress);
		
		xlist = (XListView) findViewById(R.id.xlist);
		// Pull-up loading stays off until onLoad learns from a response that more pages exist.
		xlist.setPullLoadEnable(false);
		xlist.setXListViewListener(this);
		xlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// XListView positions count header rows, so the header count is subtracted. With
				// one header, tapping position 1 gives row index 0.
				HashMap<String, Object> tipoffback = tipoffbacks.get(position - xlist.getHeaderViewsCount());
				Intent intent = new Intent(TipoffBackActivity.this, TipoffBackDetail.class);
				// The HashMap is Serializable, so it can travel as an extra. TipoffBackDetail
				// reads it back under the same key.
				intent.putExtra("tipoffback", tipoffback);
				startActivity(intent);
			}
		});
		// The first load uses the same path as a pull-down refresh.
		onRefresh();
	}

	/**
	 * Stops both list animations, enables pull-up loading only when more pages remain, stamps the
	 * refresh time and hides the progress bar. For example, pageNum 2 with pageCount 3 enables
	 * loading, and 3 with 3 disables it.
	 */
	private void onLoad() {
		xlist.stopRefresh();
		xlist.stopLoadMore();
		if (pageNum < pageCount)
			xlist.setPullLoadEnable(true);
		else
			xlist.setPullLoadEnable(false);
		String updateTime = SystemUtils.getNowTime("yy-MM-dd HH:mm:ss");
		xlist.setRefreshTime(updateTime);
		loadingprogress.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh() {
		loadingprogress.setVisibility(View.VISIBLE);
		// Resets to page 1 and empties the rows. The adapter is notified so stale rows disappear
		// while the request is in flight.
		pageNum = 1;
		tipoffbacks.clear();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		service.searchTipoffBack(pageNum, pageSize, user.getUserId(), new BaseCallBack(TipoffBackActivity.this) {
			@SuppressWarnings("unchecked")
			@Override
			public void success(Object obj) {
				xlist.setVisibility(View.VISIBLE);
				HashMap<String, Object> result = (HashMap<String, Object>) obj;
				pageCount = (Integer) result.get("pageCount");
				// This replaces the list reference, so a new adapter is built over it instead of
				// notifying the old one.
				tipoffbacks = (ArrayList<HashMap<String, Object>>) result.get("items");
				adapter = new TipOffBackAdapter(TipoffBackActivity.this, tipoffbacks);
				xlist.setAdapter(adapter);
				onLoad();
			}

			@Override
			public void failure(com.rentador.http.Error error) {
				// After the clear above, the list stays empty on failure, but it is still made
				// visible.
				xlist.setVisibility(View.VISIBLE);
				Toast.makeText(TipoffBackActivity.this, "处理失败", Toast.LENGTH_SHORT).show();
				onLoad();
			}
		});

	}

	@Override
	public void onLoadMore() {
		// The page number advances before the request is sent, and goes back if it fails. pageCount
		// is taken again from every response.
		pageNum++;
		service.searchTipoffBack(pageNum, pageSize, user.getUserId(), new BaseCallBack(TipoffBackActivity.this) {
			@SuppressWarnings("unchecked")
			@Override
			public void success(Object obj) {
				HashMap<String, Object> result = (HashMap<String, Object>) obj;
				pageCount = (Integer) result.get("pageCount");
				ArrayList<HashMap<String, Object>> newTipoffBacks = (ArrayList<HashMap<String, Object>>) result
						.get("items");
				// Appends to the same list the adapter holds, so notifyDataSetChanged is enough to
				// show the new rows.
				tipoffbacks.addAll(newTipoffBacks);
				adapter.notifyDataSetChanged();
				onLoad();
			}

			@Override
			public void failure(com.rentador.http.Error error) {
				// Restores the page number, so the next pull-up asks for the same page again.
				pageNum--;
				Toast.makeText(TipoffBackActivity.this, "处理失败", Toast.LENGTH_SHORT).show();
				onLoad();
			}
		});
	}
}
