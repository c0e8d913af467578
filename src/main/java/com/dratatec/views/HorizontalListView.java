/*
 * Lays out every adapter item in one row and scrolls them with scrollTo while dragging. A data
 * change, from setAdapter or the adapter's observer, sets a flag and requests layout. The next
 * onLayout then rebuilds all children from the adapter. Each layout pass places the children left
 * to right and records their total width, which bounds scrolling. The touch slop tells taps from
 * drags, and a tap is mapped to the child under the finger.
 */
package com.dratatec.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Shows all views of its adapter side by side in one row, scrolled by dragging. A tap on a view
 * is reported through the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private boolean mDataChanged = false;
	/**
	 * The sum of the child widths from the last layout. The drag limit is this minus the view's
	 * width.
	 */
	private int mContentWidth = 0;
	private float mDownX, mLastX;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		// Registering does not notify, so the observer is called directly to force the first build
		// of the children.
		mObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		// The views are made again only when the data changed, not on every layout pass.
		if (mDataChanged) {
			mDataChanged = false;
			removeAllViewsInLayout();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// No views are recycled: every item gets a fresh view, because convertView is
				// null.
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		int height = bottom - top;
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The width is unbounded, so each child takes its natural width. The height is at most
			// the view's.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		mContentWidth = x;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// With content 900 and view 400, max is 300. Dragging left by 50 from scroll 280 moves
			// to 330, which is clamped to 300. Narrower content gives a max of 0, so there is no
			// scrolling.
			int max = Math.max(0, mContentWidth - getWidth());
			scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (mLastX - event.getX()))), 0);
			mLastX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(event.getX() - mDownX) < ViewConfiguration.get(getContext())
					.getScaledTouchSlop()) {
				// Adding the scroll offset turns the touch into content coordinates, which are the
				// ones the children were laid out in.
				float x = event.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, mAdapter.getItemId(i));
					}
				}
			}
			break;
		}
		return true;
	}
}
