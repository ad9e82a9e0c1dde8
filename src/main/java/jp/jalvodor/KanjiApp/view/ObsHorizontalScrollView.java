package jp.jalvodor.KanjiApp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports each scroll change and, once the position has stopped
 * changing, the end of the scroll.
 */
public class ObsHorizontalScrollView extends HorizontalScrollView {

	/**
	 * A scroll counts as ended when the position is unchanged after this many milliseconds.
	 */
	static final int SCROLL_END_CHECK_DELAY = 100;

	public interface ObsHorizontalScrollListener {
		void onScrollChanged(ObsHorizontalScrollView view, int l, int t, int oldl, int oldt);

		void onScrollEnd(ObsHorizontalScrollView view);
	}

	private ObsHorizontalScrollListener mListener = null;
	private int mLastScrollX = 0;

	private final Runnable mScrollEndCheck = new Runnable() {
		@Override
		public void run() {
			if (getScrollX() != mLastScrollX) {
				mLastScrollX = getScrollX();
				postDelayed(this, SCROLL_END_CHECK_DELAY);
			} else if (mListener != null) {
				mListener.onScrollEnd(ObsHorizontalScrollView.this);
			}
		}
	};

	public ObsHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(ObsHorizontalScrollListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null) {
			mListener.onScrollChanged(this, l, t, oldl, oldt);
		}
		mLastScrollX = l;
		removeCallbacks(mScrollEndCheck);
		postDelayed(mScrollEndCheck, SCROLL_END_CHECK_DELAY);
	}
}
