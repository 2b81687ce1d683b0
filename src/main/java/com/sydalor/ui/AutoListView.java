/*
 * Adds pull-to-refresh at the top and load-more at the bottom to a ListView. Touch events drive a
 * four-state header machine through setState, which also slides the header in or out through its
 * top padding, and stopping on the footer row calls the load listener. Both listeners must be set
 * before use, and after each fetch the owner calls setResultSize, which ends refresh and load and
 * picks the footer text from the page size.
 */
package com.sydalor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydalor.categoryId_1.R;

/**
 * 下拉刷新、滑到底部加载更多的列表，带一个列表头和一个列表尾
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {
	/** 每页条数，与服务端分页一致；一页不满说明已全部加载 */
	private static final int PAGE_SIZE = 10;
	/** 下拉状态：无、下拉中、松开可刷新、刷新中 */
	private static final int NONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private View header;
	private TextView tip;
	private ProgressBar refreshing;
	private TextView more, noData, loadFull;
	private ProgressBar loading;
	private int headerHeight;
	private int state = NONE;
	/** 在列表顶部按下时的 Y，-1 为未记录 */
	private float startY = -1;
	private boolean isLoading;
	private boolean isLoadFull;
	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		tip = (TextView) header.findViewById(R.id.tip);
		refreshing = (ProgressBar) header.findViewById(R.id.refreshing);
		// Measuring before layout gives the header's natural height, which the negative padding
		// needs to hide it exactly.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		addHeaderView(header);
		View footer = inflater.inflate(R.layout.listview_footer, this, false);
		more = (TextView) footer.findViewById(R.id.more);
		loading = (ProgressBar) footer.findViewById(R.id.loading);
		noData = (TextView) footer.findViewById(R.id.noData);
		loadFull = (TextView) footer.findViewById(R.id.loadFull);
		addFooterView(footer);
		setState(NONE);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	public void onRefreshComplete() {
		setState(NONE);
	}

	public void onLoadComplete() {
		isLoading = false;
		loading.setVisibility(View.GONE);
	}

	/**
	 * 本次取回的条数；-1 表示请求失败或空页，这时调用方不再调 onRefreshComplete/onLoadComplete
	 */
	public void setResultSize(int resultSize) {
		onRefreshComplete();
		onLoadComplete();
		// A short page means the last one: with PAGE_SIZE 10, seven results set isLoadFull and
		// hide the more text, while ten keep it visible for the next load.
		isLoadFull = resultSize == -1 || resultSize < PAGE_SIZE;
		// 列表尾之外的数据条数，直接问适配器，它比列表自身的计数更新得早
		boolean empty = getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount() == 0;
		more.setVisibility(isLoadFull ? View.GONE : View.VISIBLE);
		// When full, noData shows if the adapter has no data rows and loadFull otherwise; when not
		// full only more shows, so exactly one footer text is visible.
		noData.setVisibility(isLoadFull && empty ? View.VISIBLE : View.GONE);
		loadFull.setVisibility(isLoadFull && !empty ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停在最后一行（列表尾）时加载下一页
		if (scrollState == SCROLL_STATE_IDLE && !isLoading && !isLoadFull
				&& getLastVisiblePosition() == getCount() - 1) {
			// Reached only when idle on the last row, which is the footer because getCount
			// includes header and footer; isLoading is set first so no second load starts before
			// onLoadComplete or setResultSize.
			isLoading = true;
			more.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			onLoadListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Tracking starts only when the first row is on screen; otherwise startY stays -1 and
			// the move is an ordinary scroll.
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A gesture that began mid-list starts tracking once it has scrolled back to the top.
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = ev.getY();
			}
			if (startY >= 0 && state != REFRESHING) {
				int space = (int) (ev.getY() - startY);
				if (space <= 0) {
					setState(NONE);
				} else {
					// 列表头跟着手指拉出，拉过它的高度就可以松开刷新
					header.setPadding(0, space - headerHeight, 0, 0);
					// With headerHeight 60, a 40 px pull gives padding -20 and PULL, while a 90 px
					// pull gives padding 30 and RELEASE.
					setState(space > headerHeight ? RELEASE : PULL);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a pull past the header height refreshes on release; a shorter pull snaps back,
			// and REFRESHING lasts until onRefreshComplete or setResultSize.
			if (state == RELEASE) {
				setState(REFRESHING);
				onRefreshListener.onRefresh();
			} else if (state == PULL) {
				setState(NONE);
			}
			startY = -1;
			break;
		}
		// The event still reaches ListView, so normal scrolling keeps working during a pull.
		return super.onTouchEvent(ev);
	}

	private void setState(int state) {
		this.state = state;
		switch (state) {
		case NONE:
			// Padding of minus the header height hides it above the list, whereas REFRESHING sets
			// zero to show it whole.
			header.setPadding(0, -headerHeight, 0, 0);
			tip.setText(R.string.pull_to_refresh);
			refreshing.setVisibility(View.GONE);
			break;
		case PULL:
			tip.setText(R.string.pull_to_refresh);
			break;
		case RELEASE:
			tip.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			header.setPadding(0, 0, 0, 0);
			tip.setText("正在刷新...");
			refreshing.setVisibility(View.VISIBLE);
			break;
		}
	}
}
