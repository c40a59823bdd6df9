package com.sellalia.oa.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellalia.oa.R;

/**
 * 下拉刷新列表
 * 
 * The constructor adds exactly one header view, the refresh header, so it sits at list position
 * 0 and data rows start at 1. The header is folded away (its content gone) while idle. When
 * the list is at its top and the user drags down, the header unfolds with the finger; once it is
 * fully shown the text changes to "release", and lifting the finger then switches it to the
 * refreshing state and calls OnRefreshListener.onRefresh(). Lifting earlier folds it away again.
 * The caller ends the refresh with onRefreshComplete(location).
 * 
 * Only touch events are used, so a scroll listener set with setOnScrollListener is the caller's
 * own and receives every scroll event as usual.
 */
public class PullToRefreshListView extends ListView {

	/** 刷新监听器 */
	public interface OnRefreshListener {
		/** 用户下拉并松开后调用 */
		void onRefresh();
	}

	private static final int STATE_IDLE = 0;		// 头部隐藏
	private static final int STATE_PULL = 1;		// 下拉中，未到松开刷新的位置
	private static final int STATE_RELEASE = 2;		// 松开即可刷新
	private static final int STATE_REFRESHING = 3;	// 刷新中

	/** 手指移动距离与头部展开距离之比 */
	private static final float PULL_RATIO = 2f;

	private OnRefreshListener mOnRefreshListener;

	private LinearLayout mHeaderContainer;
	private View mHeader;
	private ImageView mImage;
	private ProgressBar mSpinner;
	private TextView mText;
	/** 头部完全展开时的高度 */
	private int mHeaderHeight;

	private int mState = STATE_IDLE;
	/** 本次下拉的起点（-1 表示没有在下拉） */
	private float mStartY = -1;
	/** 移动超过此距离才算下拉，轻点列表项不受影响 */
	private int mTouchSlop;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderContainer = (LinearLayout) View.inflate(context, R.layout.pull_to_refresh_header, null);
		mHeader = mHeaderContainer.findViewById(R.id.header);
		mImage = (ImageView) mHeaderContainer.findViewById(R.id.image);
		mSpinner = (ProgressBar) mHeaderContainer.findViewById(R.id.spinner);
		mText = (TextView) mHeaderContainer.findViewById(R.id.text);

		mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeader.getMeasuredHeight();
		if (mHeaderHeight <= 0) {
			mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		}
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// Not selectable: a tap on the header is no item click.
		addHeaderView(mHeaderContainer, null, false);
		setHeaderDividersEnabled(false);
		resetHeader();
	}

	/**
	 * 设置刷新监听器
	 */
	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * 刷新（或加载一页）完成：头部恢复为隐藏状态，列表定位到 location
	 * 
	 * @param location
	 *            列表要定位到的位置（1 为第一条数据）
	 */
	public void onRefreshComplete(int location) {
		resetHeader();
		setSelection(location);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mState == STATE_REFRESHING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mStartY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mStartY < 0) {
				// The list may reach its top during the gesture; the pull starts there.
				if (isAtTop()) {
					mStartY = ev.getY();
				}
				break;
			}
			float moved = ev.getY() - mStartY;
			if (mState == STATE_IDLE && moved > 0 && moved <= mTouchSlop) {
				// Too small to be a pull yet; it may still be a tap on a row.
				break;
			}
			float distance = moved / PULL_RATIO;
			if (distance <= 0) {
				if (mState != STATE_IDLE) {
					// Pushed back up past the start: fold the header and let the list scroll.
					resetHeader();
				}
				mStartY = isAtTop() ? ev.getY() : -1;
				break;
			}
			if (mState == STATE_IDLE) {
				// The list stops handling this gesture, so neither a tap nor a scroll follows.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			int padding = Math.min((int) distance, mHeaderHeight * 2) - mHeaderHeight;
			showHeader(padding);
			setState(padding >= 0 ? STATE_RELEASE : STATE_PULL);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			if (mState == STATE_RELEASE && (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
				// The list is at its top, so the header stays in view while it refreshes.
				showHeader(0);
				setState(STATE_REFRESHING);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
				return true;
			} else if (mState != STATE_IDLE) {
				resetHeader();
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	// 列表是否在顶部（头部所在位置可见且未被卷起）
	private boolean isAtTop() {
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		return getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop();
	}

	// 头部恢复为隐藏
	private void resetHeader() {
		mStartY = -1;
		mHeader.setVisibility(View.GONE);
		mHeaderContainer.setPadding(0, 0, 0, 0);
		setState(STATE_IDLE);
	}

	// 显示头部；top 为负时头部上端被卷起
	private void showHeader(int top) {
		mHeader.setVisibility(View.VISIBLE);
		mHeaderContainer.setPadding(0, top, 0, 0);
	}

	private void setState(int state) {
		mState = state;
		switch (state) {
		case STATE_RELEASE:
			mImage.setVisibility(View.VISIBLE);
			mImage.setRotation(180);
			mSpinner.setVisibility(View.GONE);
			mText.setText(R.string.pull_to_refresh_release_label);
			break;
		case STATE_REFRESHING:
			mImage.setVisibility(View.GONE);
			mSpinner.setVisibility(View.VISIBLE);
			mText.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		default:
			mImage.setVisibility(View.VISIBLE);
			mImage.setRotation(0);
			mSpinner.setVisibility(View.GONE);
			mText.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}
}
