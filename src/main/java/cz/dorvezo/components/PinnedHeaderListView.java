package cz.dorvezo.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header of the first visible section pinned at its top. When the next
 * section arrives, the pinned header is pushed up and fades out.
 */
public class PinnedHeaderListView extends ListView {

	/**
	 * Implemented by the list's adapter.
	 */
	public interface PinnedHeaderAdapter {
		/**
		 * 0 = hidden, 1 = visible, 2 = pushed up by the next section header (position is the last
		 * row of its section).
		 */
		int getPinnedHeaderVisibility(int position);

		/**
		 * Fills the header for the section of position; alpha runs from 0 (transparent) to 255.
		 */
		void configurePinnedHeader(View header, int position, int alpha);
	}

	private static final int PINNED_HEADER_GONE = 0;
	private static final int PINNED_HEADER_VISIBLE = 1;
	private static final int PINNED_HEADER_PUSHED_UP = 2;
	private static final int MAX_ALPHA = 255;

	private PinnedHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderVisible;
	private int mHeaderTop;
	private int mWidthMeasureSpec;
	private int mHeightMeasureSpec;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Inflates the header from a layout; it is drawn over the list, not added to it.
	 */
	public void setPinnedHeaderView(int layoutResId) {
		mHeaderView = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
		// the pinned header replaces the top fading edge
		setFadingEdgeLength(0);
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = (adapter instanceof PinnedHeaderAdapter) ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mWidthMeasureSpec = widthMeasureSpec;
		mHeightMeasureSpec = heightMeasureSpec;
		if (mHeaderView != null) {
			layoutHeader();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		configureHeader();
	}

	/**
	 * Scrolling reports itself through here.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		configureHeader();
	}

	private void layoutHeader() {
		measureChild(mHeaderView, mWidthMeasureSpec, mHeightMeasureSpec);
		mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
	}

	/**
	 * Asks the adapter about the first visible row and sets the header's text, offset and alpha.
	 */
	private void configureHeader() {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		final int position = getFirstVisiblePosition();
		switch (mAdapter.getPinnedHeaderVisibility(position)) {
		case PINNED_HEADER_GONE:
			mHeaderVisible = false;
			break;
		case PINNED_HEADER_VISIBLE:
			mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
			mHeaderTop = 0;
			mHeaderVisible = true;
			break;
		case PINNED_HEADER_PUSHED_UP:
			final View firstView = getChildAt(0);
			if (firstView == null) {
				mHeaderVisible = false;
				break;
			}
			// The next section's header starts where the first row ends; the pinned header sits
			// right above it and fades as it leaves.
			final int headerHeight = mHeaderView.getHeight();
			final int bottom = firstView.getBottom();
			int headerTop = 0;
			int alpha = MAX_ALPHA;
			if (bottom < headerHeight) {
				headerTop = bottom - headerHeight;
				alpha = MAX_ALPHA * (headerHeight + headerTop) / headerHeight;
			}
			mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
			mHeaderTop = headerTop;
			mHeaderVisible = true;
			break;
		}
		if (mHeaderVisible && mHeaderView.isLayoutRequested()) {
			layoutHeader();
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			canvas.save();
			canvas.translate(0, mHeaderTop);
			mHeaderView.draw(canvas);
			canvas.restore();
		}
	}
}
