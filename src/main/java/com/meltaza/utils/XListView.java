/*
 * Adds a pull-down refresh header and a tap-or-pull load-more footer to a ListView. The header is
 * the list's first row and starts at height 0. Touch moves resize the header while the top is
 * visible and add up upward travel while the footer row is visible. A release then starts a
 * refresh, collapses the header, or loads more. Both actions call the IXListViewListener given to
 * setXListViewListener, so it has to be set first. mPullRefreshing and mPullLoading block a second
 * start until the caller calls stopRefresh or stopLoadMore.
 */
package com.meltaza.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltaza.R;

/**
 * 可下拉刷新、点击或上拉加载更多的ListView，头部占第一个位置
 */
public class XListView extends ListView {

	/**
	 * Finger travel is divided by this when resizing the header, so a 90 px drag changes the
	 * header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;// 下拉阻尼
	/**
	 * Upward travel in raw pixels, summed over one gesture, that a release must exceed to start
	 * loading more.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;// 上拉加载的距离

	private IXListViewListener mListener;
	/**
	 * Raw Y of the previous touch event; -1 marks that no gesture is in progress.
	 */
	private float mLastY = -1;
	private float mPullUp;// 到底后上拉的距离

	// 头部
	private View mHeaderView;
	private TextView mHeaderHint, mHeaderTime;
	/**
	 * Set to 60dp in pixels. It is also the height the header is held at while a refresh runs.
	 */
	private int mHeaderHeight;// 松开刷新的高度
	private boolean mEnablePullRefresh = true;
	/**
	 * Set on a qualifying release and cleared only by stopRefresh. While set, moves don't resize
	 * the header and releases don't start another refresh.
	 */
	private boolean mPullRefreshing;

	// 底部
	private TextView mFooterHint;
	/**
	 * False until setPullLoadEnable(true); startLoadMore returns at once while it is false.
	 */
	private boolean mEnablePullLoad;
	/**
	 * Set by startLoadMore and cleared by stopLoadMore or setPullLoadEnable, so footer taps or
	 * pulls during a load are ignored.
	 */
	private boolean mPullLoading;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	/**
	 * Every constructor calls this, so each instance gets exactly one header and one footer.
	 */
	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// At density 2.0 this is 120 px.
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		// A height of 0 keeps the header in position 0 but invisible until it is pulled.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// With the header in the list, getFirstVisiblePosition() == 0 means the header row is on
		// screen.
		addHeaderView(mHeaderView, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
		// A tap goes through the same guards as the pull path.
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer row stays in the list; setPullLoadEnable only hides or shows its text.
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/** 是否可下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		// Disabling also collapses any open header, but an active refresh flag is left unchanged.
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	/** 是否可加载更多，不可时隐藏底部 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Any toggle clears a pending load and restores the idle footer text.
		mPullLoading = false;
		mFooterHint.setText("查看更多");
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** 刷新结束 */
	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderHint.setText("下拉刷新");
		// Collapses to 0 rather than to mHeaderHeight, ending the held refreshing state.
		setHeaderHeight(0);
	}

	/** 加载更多结束 */
	public void stopLoadMore() {
		mPullLoading = false;
		mFooterHint.setText("查看更多");
	}

	/** 上次刷新的时间 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText("上次更新：" + time);
	}

	/**
	 * The header's layout-params height is the only place the pulled height is stored.
	 */
	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Clamped at 0, so an upward drag on an open header can't make its height negative.
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
	}

	private void startLoadMore() {
		// Refuses when loading is disabled or a load is already running, whether the call comes
		// from a tap or a pull.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText("加载中...");
		mListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The action is not masked, so every action other than down and move, including up and
		// cancel, takes the release branch.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no down since the last release starts from its own position and gets a
			// delta of zero.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// A positive deltaY means the finger moved down since the previous event.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header resizes only when refresh is enabled and not running, the header row is
			// visible, and the header is already open or the finger moves down. An upward move on
			// an open header therefore shrinks it.
			if (mEnablePullRefresh && !mPullRefreshing
					&& getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉，拉出头部
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				// The hint flips at the threshold and can flip back if the user drags up again
				// before releasing.
				mHeaderHint.setText(getHeaderHeight() > mHeaderHeight ? "松开刷新" : "下拉刷新");
				// Keeps the list pinned at the top while the header height changes.
				setSelection(0);
			} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// getCount() includes header and footer, so this runs only while the footer row
				// shows. For example, three moves of -20 give 60, which passes the 50 threshold.
				mPullUp -= deltaY;
			}
			break;
		default:
			// 松开手指
			mLastY = -1;
			// With mHeaderHeight 120, a release at 130 px snaps to 120 and refreshes, while a
			// release at 100 px collapses to 0.
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					mHeaderHint.setText("正在刷新");
					setHeaderHeight(mHeaderHeight);
					mListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			if (mPullUp > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			// Cleared after every release so travel never carries into the next gesture.
			mPullUp = 0;
			break;
		}
		// The event always reaches ListView, so normal scrolling runs alongside the pull handling.
		return super.onTouchEvent(ev);
	}

	/**
	 * 刷新和加载更多的监听
	 */
	public interface IXListViewListener {
		/**
		 * Called once per release past the header threshold, on the UI thread that delivered the
		 * touch.
		 */
		void onRefresh();

		/**
		 * Called from both the footer tap and the pull-up release after the loading guards pass.
		 */
		void onLoadMore();
	}
}
