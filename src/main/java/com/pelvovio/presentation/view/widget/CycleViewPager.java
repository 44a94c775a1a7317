/*
 * Auto-advancing ViewPager that moves one page every five seconds and maps raw adapter positions
 * back into 0 to mItemCount minus 1. scheduleMove queues a delayed MSG_MOVE, and the handler calls
 * move and then scheduleMove again. Touches, pause and resume cancel or requeue that message.
 * Cycling needs an adapter with more than one page and a setItemCount value above 1. If the count
 * is set after setAdapter, nothing is queued until resume or a touch release. An outside page
 * listener gets selections through the inner listener, already mapped by checkPosition.
 */
package com.pelvovio.presentation.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可循环滑动的ViewPager : 1.初始设置Adapter, 2.设置Item数量setItemCount
 */
public class CycleViewPager extends ViewPager {

	private static final int MSG_MOVE = 1000;

	/**
	 * Holds a single outside listener; adding another one replaces it.
	 */
	private ViewPager.OnPageChangeListener mPageListener;
	
	/**
	 * Registered with the superclass at most once, and forwards page selections to mPageListener.
	 */
	private MyPageListener mInnerListener;

	private int mItemCount = 0;
	private boolean mEnableAutoCycle = true;

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MSG_MOVE) {
				// Advancing first and then queueing the next step keeps the loop going until
				// cancelMove runs or a check in scheduleMove stops it.
				move();
				scheduleMove();
			}
			return false;
		}

	});

	public CycleViewPager(Context context) {
		super(context);
		init(context);
	}

	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private synchronized void addMyPageListener() {
		if (mInnerListener == null) {
			mInnerListener = new MyPageListener();
			super.addOnPageChangeListener(mInnerListener);
		}
	}

	private void init(Context context) {
	}

	private void move() {
		int pos = 0;
		PagerAdapter adapter = getAdapter();
		if (mItemCount <= 1) {
			return;
		} else if (adapter == null) {
			pos = 0;
		} else {
			pos = adapter.getCount();
		}

		if (pos > 1) {
			int currentItem = super.getCurrentItem();
			// A current index at or past the last adapter page is pulled back to count minus
			// 2 * mItemCount + 1 before advancing. For example, count 10 and mItemCount 3 give 3,
			// then page 4. A result of 0 or less becomes -1, so paging restarts at 0.
			if (currentItem >= pos - 1) {
				currentItem = pos - mItemCount * 2 - 1; // item左移代替正常情况下右移
				if (currentItem <= 0) {
					currentItem = -1;
				}
			}
			// Uses the raw superclass index rather than the mapped getCurrentItem, because the
			// adapter holds more pages than mItemCount.
			super.setCurrentItem(currentItem + 1);
		} else {
			// With one adapter page or fewer there is nothing to cycle, so the queued move is
			// dropped.
			cancelMove();
		}
	}

	private synchronized void removeMyPageListener() {
		if (mInnerListener != null) {
			super.removeOnPageChangeListener(mInnerListener);
			mInnerListener = null;
		}
	}

	@Override
	public void addOnPageChangeListener(OnPageChangeListener listener) {
		mPageListener = listener;
		addMyPageListener();
	}

	/**
	 * 取消移动
	 */
	public void cancelMove() {
		mHandler.removeMessages(MSG_MOVE);
	}

	/**
	 * 校验展示position
	 */
	protected final int checkPosition(int position) {
		int itemCount = 0;
		if (getAdapter() != null) {
			itemCount = mItemCount;
		}
		// Maps a raw position into range, so mItemCount 3 and position 7 give 1; with no adapter
		// or a count of 0 the position comes back unchanged.
		if (itemCount > 0 && position >= itemCount) {
			return position % itemCount;
		}
		return position;
	}

	public CycleViewPager enableAutoCycle(boolean enable) {
		mEnableAutoCycle = enable;
		return this;
	}

	@Override
	public int getCurrentItem() {
		return checkPosition(super.getCurrentItem());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// A finger down pauses cycling and lifting it, or a cancelled gesture, restarts the delay.
		case MotionEvent.ACTION_DOWN:
			cancelMove();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scheduleMove();
			break;
		}
		return super.onTouchEvent(event);
	}

	public void pause() {
		cancelMove();
	}

	@Override
	public void removeOnPageChangeListener(OnPageChangeListener listener) {
		// Only the stored listener can be removed, and removing it also detaches the inner
		// listener.
		if (mPageListener == listener) {
			if (listener != null) {
				mPageListener = null;
				removeMyPageListener();
			}
		}
	}

	public void resume() {
		scheduleMove();
	}

	/**
	 * 安排移动
	 */
	public void scheduleMove() {
		// Turning cycling off does not clear a move that is already queued.
		if (!mEnableAutoCycle) {
			return;
		}
			// Clearing first keeps at most one move queued.
			mHandler.removeMessages(MSG_MOVE);
			if (mItemCount <= 1) {
				return;
			}
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				mHandler.sendEmptyMessageDelayed(MSG_MOVE, 5 * 1000);
			}
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter != null) {
			scheduleMove();
		}
	}

	public CycleViewPager setItemCount(int itemCount) {
		mItemCount = itemCount;
		return this;
	}

	/**
	 * 自定义
	 */
	private class MyPageListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			if (mPageListener != null) {
				mPageListener.onPageSelected(checkPosition(position));
			}
		}
		
	}

}
