/*
 * Lists either official news or all comments in one paged XListView, with the TabSwitcher choosing
 * which. The tab position indexes Type, so tab 0 is OFFICIAL_NEWS and tab 1 is COMMENT_ALL.
 * onRefresh reloads page 1 of the current type and replaces both the list and the adapter.
 * onLoadMore fetches the next page and appends it to the list the adapter already wraps. Both
 * paths end in onLoad, which stops the list's indicators, enables pull-to-load only while pages
 * remain and hides the spinner. Tapping a row opens a detail screen with that row's map.
 */
package com.rentador;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rentador.adapter.AllCommentsAdapter;
import com.rentador.adapter.OfficialNewsAdapter;
import com.rentador.http.BaseCallBack;
import com.rentador.service.RentadorService;
import com.rentador.utils.SystemUtils;
import com.rentador.widget.TabSwitcher;
import com.rentador.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsCenterActivity extends Activity implements XListView.IXListViewListener, TabSwitcher.OnItemClickLisener {
	ImageView leftButton;
	TextView title;
	TabSwitcher tabswitcher;
	XListView xlist;
	BaseAdapter adapter;
	/**
	 * pageNum is the last page requested and pageCount is the total the server reported. onLoad
	 * compares the two to decide whether load-more is offered.
	 */
	int pageNum;
	int pageCount;
	/**
	 * Rows per request, sent with every page query of either type.
	 */
	int pageSize = 10;
	ProgressBar loadingprogress;
	/**
	 * Starts as OFFICIAL_NEWS, so the first load from onCreate fetches official news.
	 */
	Type currentType = Type.OFFICIAL_NEWS;
	
	/**
	 * Each type has its own backing list. A refresh replaces the list of the current type, a
	 * load-more appends to it, and row taps index into the list that matches currentType.
	 */
	ArrayList<HashMap<String,Object>> officialNews = new ArrayList<HashMap<String,Object>>();
	ArrayList<HashMap<String,Object>> allComments = new ArrayList<HashMap<String,Object>>();
	
	RentadorService service;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.news_center);
		this.leftButton = (ImageView)this.findViewById(R.id.left_button);
		this.leftButton.setImageResource(R.drawable.home_icon);
		this.title = (TextView)this.findViewById(R.id.title);
		this.title.setText("新闻中心");
		
		this.leftButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				NewsCenterActivity.this.finish();
				
			}});
		
		this.tabswitcher = (TabSwitcher)this.findViewById(R.id.tabswitcher);
		this.tabswitcher.setOnItemClickLisener(this);
		
		this.service = new RentadorService();
		
		this.loadingprogress = (ProgressBar)this.findViewById(R.id.loadingprogress);
		this.xlist = (XListView)this.findViewById(R.id.xlist);
		// Both gestures start disabled. onLoad turns load-more on once a page reports more pages,
		// and pull-to-refresh is not enabled here, so onRefresh runs from onCreate and from tab
		// changes.
		this.xlist.setPullRefreshEnable(false);
		this.xlist.setPullLoadEnable(false);
		this.xlist.setXListViewListener(this);
		this.xlist.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch(NewsCenterActivity.this.currentType){
					case OFFICIAL_NEWS:
					{
						// Positions count the list's header views, so the header count is
						// subtracted. For example, with one header the first data row arrives as
						// position 1 and maps to index 0.
						HashMap<String,Object> news = NewsCenterActivity.this.officialNews.get(position - NewsCenterActivity.this.xlist.getHeaderViewsCount());
						Intent newsIntent = new Intent(NewsCenterActivity.this, OfficialNewsDetailActivity.class);
						// HashMap is Serializable, so the row map travels as a serializable extra,
						// which OfficialNewsDetailActivity reads back with getSerializableExtra.
						newsIntent.putExtra("news", news);
						NewsCenterActivity.this.startActivity(newsIntent);
					}
					break;
					case COMMENT_ALL:
					{
						HashMap<String,Object> comment = NewsCenterActivity.this.allComments.get(position - NewsCenterActivity.this.xlist.getHeaderViewsCount());
						Intent commentIntent = new Intent(NewsCenterActivity.this, CommentDetailActivity.class);
						commentIntent.putExtra("comment", comment);
						NewsCenterActivity.this.startActivity(commentIntent);
					}
					break;
				}
				
			}
		});
		this.onRefresh();
	}
	
	@Override
	public void onItemClickLisener(View view, int position) {		
		// The tab position indexes Type in declaration order, so the enum order must match the tab
		// order. Switching tabs always reloads from page 1.
		this.currentType = Type.values()[position];
		this.onRefresh();
	}
	
	private void onLoad() {
		this.xlist.stopRefresh();
		this.xlist.stopLoadMore();
		// For example, after page 2 of 3 load-more stays enabled; after page 3 of 3 it is switched
		// off.
		if(this.pageNum < this.pageCount){
			this.xlist.setPullLoadEnable(true);
		}
		else{
			this.xlist.setPullLoadEnable(false);
		}
		String updateTime = SystemUtils.getNowTime("yy-MM-dd HH:mm:ss");
		this.xlist.setRefreshTime(updateTime);
		this.loadingprogress.setVisibility(View.GONE);
	}
	
	@Override
	public void onRefresh() {
		this.loadingprogress.setVisibility(View.VISIBLE);
		// Resets to the first page and hides the list, so only the spinner shows until a callback
		// makes the list visible again.
		this.pageNum = 1;
		this.xlist.setVisibility(View.GONE);
		switch(this.currentType){
		case OFFICIAL_NEWS:
		{
			this.service.searchOfficialNews(this.pageNum, this.pageSize, new BaseCallBack(this){
				@Override
				public void success(Object obj) {
					
					NewsCenterActivity.this.xlist.setVisibility(View.VISIBLE);
					@SuppressWarnings("unchecked")
					HashMap<String,Object> officialNewsQueryMap = (HashMap<String,Object>)obj;
					// The response map must carry an Integer under "pageCount" and a list of row
					// maps under "items"; both are cast without checks.
					NewsCenterActivity.this.pageCount = (Integer)officialNewsQueryMap.get("pageCount");
					
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String,Object>> officialNews = (ArrayList<HashMap<String,Object>>)officialNewsQueryMap.get("items");
					NewsCenterActivity.this.officialNews = officialNews;
									
					// A new adapter is built on every refresh because the backing list object has
					// been replaced. Later load-more calls append to this same list.
					NewsCenterActivity.this.adapter = new OfficialNewsAdapter(NewsCenterActivity.this, NewsCenterActivity.this.officialNews);
					NewsCenterActivity.this.xlist.setAdapter(NewsCenterActivity.this.adapter);
					NewsCenterActivity.this.onLoad();					
				}

				@Override
				public void failure(com.rentador.http.Error error) {
					NewsCenterActivity.this.xlist.setVisibility(View.VISIBLE);
					// Clearing the adapter makes a failed refresh show no rows rather than rows
					// left over from the previous type or load.
					NewsCenterActivity.this.xlist.setAdapter(null);
					Toast.makeText(NewsCenterActivity.this, "处理失败", Toast.LENGTH_SHORT).show();
					NewsCenterActivity.this.onLoad();					
				}				
			});
		}
		break;
		case COMMENT_ALL:
		{
			this.service.searchAllComments(this.pageNum, this.pageSize, new BaseCallBack(this){
				@Override
				public void success(Object obj) {
					NewsCenterActivity.this.xlist.setVisibility(View.VISIBLE);
					@SuppressWarnings("unchecked")
					HashMap<String,Object> allCommentsQueryMap = (HashMap<String,Object>)obj;
					NewsCenterActivity.this.pageCount = (Integer)allCommentsQueryMap.get("pageCount");
					
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String,Object>> allComments = (ArrayList<HashMap<String,Object>>)allCommentsQueryMap.get("items");
					NewsCenterActivity.this.allComments = allComments;
									
					NewsCenterActivity.this.adapter = new AllCommentsAdapter(NewsCenterActivity.this, NewsCenterActivity.this.allComments);
					NewsCenterActivity.this.xlist.setAdapter(NewsCenterActivity.this.adapter);
					NewsCenterActivity.this.onLoad();
										
				}

				@Override
				public void failure(com.rentador.http.Error error) {
					NewsCenterActivity.this.xlist.setVisibility(View.VISIBLE);
					NewsCenterActivity.this.xlist.setAdapter(null);
					Toast.makeText(NewsCenterActivity.this, "处理失败", Toast.LENGTH_SHORT).show();
					NewsCenterActivity.this.onLoad();
					
				}				
			});
		}
		break;
	
		}
	}
	
	
	@Override
	public void onLoadMore() {
		// The page is advanced before the request. The failure handlers step it back, so the next
		// attempt asks for the same page again.
		this.pageNum ++;
		switch(this.currentType){
		case OFFICIAL_NEWS:
		{
			this.service.searchOfficialNews(this.pageNum, this.pageSize, new BaseCallBack(this){
				@Override
				public void success(Object obj) {
					
					@SuppressWarnings("unchecked")
					HashMap<String,Object> officialNewsQueryMap = (HashMap<String,Object>)obj;
					NewsCenterActivity.this.pageCount = (Integer)officialNewsQueryMap.get("pageCount");
					
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String,Object>> newOfficialNews = (ArrayList<HashMap<String,Object>>)officialNewsQueryMap.get("items");
					// Appends into the list the current adapter wraps, so notifyDataSetChanged is
					// enough to show the new rows without rebuilding the adapter.
					NewsCenterActivity.this.officialNews.addAll(newOfficialNews);
									
					NewsCenterActivity.this.adapter.notifyDataSetChanged();
					NewsCenterActivity.this.onLoad();					
				}

				@Override
				public void failure(com.rentador.http.Error error) {
					NewsCenterActivity.this.pageNum --;
					Toast.makeText(NewsCenterActivity.this, "处理失败", Toast.LENGTH_SHORT).show();
					NewsCenterActivity.this.onLoad();					
				}				
			});
		}
		break;
		case COMMENT_ALL:
		{
			this.service.searchAllComments(this.pageNum, this.pageSize, new BaseCallBack(this){
				@Override
				public void success(Object obj) {
					@SuppressWarnings("unchecked")
					HashMap<String,Object> allCommentsQueryMap = (HashMap<String,Object>)obj;
					NewsCenterActivity.this.pageCount = (Integer)allCommentsQueryMap.get("pageCount");
					
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String,Object>> newAllComments = (ArrayList<HashMap<String,Object>>)allCommentsQueryMap.get("items");
					NewsCenterActivity.this.allComments.addAll(newAllComments);
					
									
					NewsCenterActivity.this.adapter.notifyDataSetChanged();
					NewsCenterActivity.this.onLoad();
										
				}

				@Override
				public void failure(com.rentador.http.Error error) {
					NewsCenterActivity.this.pageNum --;
					Toast.makeText(NewsCenterActivity.this, "处理失败", Toast.LENGTH_SHORT).show();
					NewsCenterActivity.this.onLoad();
					
				}				
			});
		}
		break;	
		}		
	}
	//本页面的业务类型
	enum Type{
		OFFICIAL_NEWS, COMMENT_ALL
	}
}
