/*
 * Shows one paged list of the user's own records (scans, comments or tip-offs) chosen by the type
 * passed to newInstance. onCreateView builds the list and immediately calls onRefresh, which
 * fetches page 1 from the service and replaces the list data and adapter. onLoadMore fetches the
 * next page and appends it to that same data list. Both paths end in onLoad, which stops the
 * list's loading indicators and turns pull-to-load-more on only while more pages remain. Tapping a
 * row opens a detail screen chosen by the same type.
 */
package com.rentador;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rentador.adapter.MyCommentAdapter;
import com.rentador.adapter.MyScanfAdapter;
import com.rentador.adapter.MyTipOffAdapter;
import com.rentador.cache.CacheManager;
import com.rentador.http.BaseCallBack;
import com.rentador.pojo.User;
import com.rentador.service.RentadorService;
import com.rentador.utils.SystemUtils;
import com.rentador.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pull-to-refresh is never enabled, so onRefresh runs only once, from onCreateView.
 */
public class PersonalFootprintFragment extends Fragment implements XListView.IXListViewListener {
	
	/**
	 * Rows from the server; replaced by onRefresh and appended to by onLoadMore.
	 */
	ArrayList<HashMap<String,Object>> data;
	BaseAdapter adatper;
	XListView xlist;
	/**
	 * Page last requested, starting at 1.
	 */
	int pageNum;
	/**
	 * Total pages reported by the server in its last reply; compared with pageNum to decide
	 * whether more can be loaded.
	 */
	int pageCount;
	int pageSize = 10;
	ProgressBar loadingprogress;
	User user;
	RentadorService service;
	/**
	 * Read from the fragment arguments in onCreate; every switch in this class depends on it being
	 * set.
	 */
	PersonalFootprintType currentType = null;
	
	/**
	 * Stores the type in the arguments bundle under "type" so onCreate can read it back.
	 */
	static PersonalFootprintFragment newInstance(PersonalFootprintType currentType) {
		PersonalFootprintFragment newFragment = new PersonalFootprintFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("type", currentType);
		newFragment.setArguments(bundle);
		return newFragment;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentType = (PersonalFootprintType) getArguments().getSerializable("type");
		service = new RentadorService();
		user = CacheManager.getInstance().cachedUser();
		data = new ArrayList<HashMap<String,Object>>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.footprint_xlist,container, false);
		xlist = (XListView) view.findViewById(R.id.xlist);
		loadingprogress = (ProgressBar) view.findViewById(R.id.loadingprogress);
		// Load-more stays off until onLoad learns there is a second page.
		xlist.setPullRefreshEnable(false);
		xlist.setPullLoadEnable(false);
		xlist.setXListViewListener(this);
		xlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (currentType) {
				case MY_SCANF:
					// The list's positions count header views, so their number is subtracted to
					// index into data.
					HashMap<String, Object> qrcodeMap = data.get(position- xlist.getHeaderViewsCount());
					String scanContent = (String)qrcodeMap.get("scanContent");
					try {
						// The stored scan content is a JSON string; only its "eCode" value is
						// passed as the result, with the whole row attached as "qrcodeMap".
						JSONObject scanContentjSON = new JSONObject(scanContent);
						Intent qrcodeIntent = new Intent(getActivity(),ScanfResultActivity.class);
						qrcodeIntent.putExtra("result", scanContentjSON.optString("eCode"));
						qrcodeIntent.putExtra("isNeedSync", false);
						qrcodeIntent.putExtra("qrcodeMap", qrcodeMap);
						getActivity().startActivity(qrcodeIntent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case MY_COMMENT:
					HashMap<String, Object> comment = data.get(position- xlist.getHeaderViewsCount());
					Intent commentIntent = new Intent(getActivity(), CommentDetailActivity.class);
					commentIntent.putExtra("comment", comment);
					getActivity().startActivity(commentIntent);
					break;
				case MY_TIPOFF:
					Intent intent = new Intent(getActivity(), TipoffDetailActivity.class);
					HashMap<String, Object> map = data.get(position- xlist.getHeaderViewsCount());
					intent.putExtra("tipoff", map);
					getActivity().startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
		// Called only after the list and progress bar are found, since onRefresh uses both.
		onRefresh();
		return view;
	}
	
	/**
	 * Shared finish step for both success and failure replies.
	 */
	private void onLoad() {
		xlist.stopRefresh();
		xlist.stopLoadMore();
		// With pageCount 3, load-more stays on after pages 1 and 2 and turns off once page 3 is
		// loaded.
		if (pageNum < pageCount) {
			xlist.setPullLoadEnable(true);
		}else{
			xlist.setPullLoadEnable(false);
		}
		String updateTime = SystemUtils.getNowTime("yy-MM-dd HH:mm:ss");
		xlist.setRefreshTime(updateTime);
		loadingprogress.setVisibility(View.GONE);
	}
	
	@Override
	public void onRefresh() {
		loadingprogress.setVisibility(View.VISIBLE);
		pageNum = 1;
		xlist.setVisibility(View.GONE);
		switch (currentType) {
		case MY_SCANF:
			service.searchQRCodeHistory(pageNum, pageSize, user.getUserId(), new BaseCallBack(getActivity()) {
				@Override
				public void success(Object obj) {
					xlist.setVisibility(View.VISIBLE);
					HashMap<String, Object> qrcodeHistoryQueryMap = (HashMap<String, Object>)obj;
					pageCount = (Integer) qrcodeHistoryQueryMap.get("pageCount");
					// Page 1 replaces the whole data list and a new adapter is built on it,
					// dropping any rows loaded before.
					data = (ArrayList<HashMap<String,Object>> ) qrcodeHistoryQueryMap.get("items");
					adatper = new MyScanfAdapter(getActivity(), data);
					xlist.setAdapter(adatper);
					onLoad();
				}
				@Override
				public void failure(com.rentador.http.Error error) {
					xlist.setVisibility(View.VISIBLE);
					Toast.makeText(getActivity(), "处理失败", Toast.LENGTH_SHORT).show();
					onLoad();
				}
			});
			break;
		case MY_COMMENT:
			service.searchComments(pageNum, pageSize, user.getUserId(), new BaseCallBack(getActivity()) {
				@Override
				public void success(Object obj) {
					xlist.setVisibility(View.VISIBLE);
					HashMap<String, Object> commentQueryMap = (HashMap<String, Object>)obj;
					pageCount = (Integer) commentQueryMap.get("pageCount");
					data = (ArrayList<HashMap<String,Object>> ) commentQueryMap.get("items");
					adatper = new MyCommentAdapter(getActivity(), data);
					xlist.setAdapter(adatper);
					onLoad();
				}
				@Override
				public void failure(com.rentador.http.Error error) {
					xlist.setVisibility(View.VISIBLE);
					Toast.makeText(getActivity(), "处理失败", Toast.LENGTH_SHORT).show();
					onLoad();
				}
			});
			break;
		case MY_TIPOFF:
			service.searchTipOff(pageNum, pageSize, user.getUserId(), new BaseCallBack(getActivity()) {
				@Override
				public void success(Object obj) {
					xlist.setVisibility(View.VISIBLE);
					HashMap<String, Object> tipoffQueryMap = (HashMap<String, Object>)obj;
					pageCount = (Integer) tipoffQueryMap.get("pageCount");
					data = (ArrayList<HashMap<String,Object>> ) tipoffQueryMap.get("items");
					adatper = new MyTipOffAdapter(getActivity(), data);
					xlist.setAdapter(adatper);
					onLoad();
				}
				@Override
				public void failure(com.rentador.http.Error error) {
					xlist.setVisibility(View.VISIBLE);
					Toast.makeText(getActivity(), "处理失败", Toast.LENGTH_SHORT).show();
					onLoad();
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoadMore() {
		// The page number is advanced before the request is sent, and taken back if it fails.
		pageNum ++;
		switch (currentType) {
		case MY_SCANF:
			service.searchQRCodeHistory(pageNum, pageSize, user.getUserId(), new BaseCallBack(getActivity()) {
				@Override
				public void success(Object obj) {
					HashMap<String, Object> qrcodeHistoryQueryMap = (HashMap<String, Object>)obj;
					pageCount = (Integer) qrcodeHistoryQueryMap.get("pageCount");
					ArrayList<HashMap<String,Object>> newQrcodeHistorys = (ArrayList<HashMap<String,Object>> ) qrcodeHistoryQueryMap.get("items");
					// New rows are added to the list passed to the adapter, then the adapter is
					// told to redraw.
					data.addAll(newQrcodeHistorys);
					adatper.notifyDataSetChanged();
					onLoad();
				}
				@Override
				public void failure(com.rentador.http.Error error) {
					pageNum --;
					Toast.makeText(getActivity(), "处理失败", Toast.LENGTH_SHORT).show();
					onLoad();
				}
			});
			break;
		case MY_COMMENT:
			service.searchComments(pageNum, pageSize, user.getUserId(), new BaseCallBack(getActivity()) {
				@Override
				public void success(Object obj) {
					HashMap<String, Object> commentQueryMap = (HashMap<String, Object>)obj;
					pageCount = (Integer) commentQueryMap.get("pageCount");
					ArrayList<HashMap<String,Object>> newComments = (ArrayList<HashMap<String,Object>> ) commentQueryMap.get("items");
					data.addAll(newComments);
					adatper.notifyDataSetChanged();
					onLoad();
				}
				@Override
				public void failure(com.rentador.http.Error error) {
					pageNum --;
					Toast.makeText(getActivity(), "处理失败", Toast.LENGTH_SHORT).show();
					onLoad();
				}
			});
			break;
		case MY_TIPOFF:
			service.searchTipOff(pageNum, pageSize, user.getUserId(), new BaseCallBack(getActivity()) {
				@Override
				public void success(Object obj) {
					HashMap<String, Object> tipoffQueryMap = (HashMap<String, Object>)obj;
					pageCount = (Integer) tipoffQueryMap.get("pageCount");
					ArrayList<HashMap<String,Object>> newTipOffs = (ArrayList<HashMap<String,Object>> ) tipoffQueryMap.get("items");
					data.addAll(newTipOffs);
					adatper.notifyDataSetChanged();
					onLoad();
				}
				@Override
				public void failure(com.rentador.http.Error error) {
					pageNum --;
					Toast.makeText(getActivity(), "处理失败", Toast.LENGTH_SHORT).show();
					onLoad();
				}
			});
			break;
		default:
			break;
		}
	}



}
