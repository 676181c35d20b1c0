/*
 * Resizes the header on vertical drags at the top of the list. When the drag is released past
 * refreshHeight, onRefresh is called; a shorter drag collapses the header again. Load more starts
 * when the footer is tapped or when the user drags up at the end of the list. The refreshing and
 * loadingMore flags block repeat callbacks until the owner calls stopRefresh or stopLoadMore.
 */
package com.rentador.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentador.R;

/**
 * 下拉刷新、上拉(或点击底部)加载更多的列表。头部占一行 header，所以列表位置要减去 getHeaderViewsCount()
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private View headerContent;
	private TextView headerHint, headerTime;
	private ProgressBar headerProgress;
	private View footerContent;
	private TextView footerHint;
	private ProgressBar footerProgress;
	private boolean pullRefreshEnable = true, pullLoadEnable = true;
	/**
	 * Set when a callback fires and cleared only by stopRefresh or stopLoadMore. If the owner
	 * never calls these, no further refresh or load more can start.
	 */
	private boolean refreshing, loadingMore;
	/**
	 * lastY gives the change per move event; downY gives the total distance of the whole gesture,
	 * used for the pull-up check.
	 */
	private float lastY, downY;
	/** 头部拉到这个高度松手即刷新 */
	private int refreshHeight;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels, for example 120 on a density-2 screen. It is also the upward drag
		// distance that triggers load more.
		refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// Only the inner content's height changes; the header row itself stays in the list at
		// position 0.
		setHeaderHeight(0);
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		footerContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		// Turning this off collapses the header but does not end a refresh that is already
		// running.
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		// Hiding the footer removes the tap target, and startLoadMore also checks the flag, so a
		// drag cannot load more either.
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	public void stopRefresh() {
		refreshing = false;
		headerProgress.setVisibility(View.GONE);
		headerHint.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loadingMore = false;
		footerProgress.setVisibility(View.GONE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private void startLoadMore() {
		// Without a listener nothing happens and the flag stays false.
		if (pullLoadEnable && !loadingMore && listener != null) {
			loadingMore = true;
			footerProgress.setVisibility(View.VISIBLE);
			footerHint.setText(R.string.xlistview_header_hint_loading);
			listener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		// Negative heights are clamped to 0. For example, a height of 10 and a dy of -30 give 10 +
		// (int)(-16.7) = -6, which becomes 0.
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Read before this event resizes anything, so the ready or normal hint below compares the
		// previous height and changes one move late.
		int height = headerContent.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used so that the header growing under the finger does not
			// shift the measurement.
			lastY = downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header moves only at the top of the list, while no refresh is running, and when
			// it is already open or the finger moves down. Dividing by 1.8 makes a 90-pixel drag
			// grow it by 50. Returning true keeps the list from scrolling at the same time.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
				setHeaderHeight(height + (int) (dy / 1.8f));
				headerHint.setText(height > refreshHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Past the threshold, the header locks at refreshHeight and onRefresh runs. Otherwise,
			// or when no listener is set, it collapses.
			if (pullRefreshEnable && !refreshing && height > 0) {
				if (height > refreshHeight && listener != null) {
					refreshing = true;
					setHeaderHeight(refreshHeight);
					headerProgress.setVisibility(View.VISIBLE);
					headerHint.setText(R.string.xlistview_header_hint_loading);
					listener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			} else if (getLastVisiblePosition() == getCount() - 1 && downY - ev.getRawY() > refreshHeight) {
				startLoadMore();
			}
			break;
		}
		// Every event also reaches the normal ListView handling, except moves that the header
		// consumed.
		return super.onTouchEvent(ev);
	}
}
