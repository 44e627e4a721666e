package bvn.moball01.swiperefreshlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

/**
 * Like SwipeRefreshLayout, but pulled from the bottom: when its one child (a list) is scrolled to
 * its end, dragging up far enough calls onRefresh. A coloured bar along the bottom shows the pull
 * and, while refreshing, cycles through the colour scheme.
 */
public class SwipeRefreshLayoutBottom extends ViewGroup {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private static final float DISTANCE_TO_REFRESH_DP = 120;
	private static final float BAR_HEIGHT_DP = 4;
	private static final long COLOR_DURATION = 400;

	private OnRefreshListener mListener;
	private boolean mRefreshing = false;
	private int[] mColors;
	private final Paint mPaint = new Paint();
	private final int mTouchSlop;
	private final float mDistanceToRefresh;
	private final int mBarHeight;
	private float mDownY;
	private boolean mDragging = false;
	private float mPull = 0;   // share of the refresh distance pulled so far, 0..1
	private long mStartTime;

	public SwipeRefreshLayoutBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mDistanceToRefresh = DISTANCE_TO_REFRESH_DP * density;
		mBarHeight = (int) (BAR_HEIGHT_DP * density);
		setWillNotDraw(false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
		mPull = 0;
		mStartTime = AnimationUtils.currentAnimationTimeMillis();
		invalidate();
	}

	public void setColorSchemeResources(int... colorResIds) {
		mColors = new int[colorResIds.length];
		for (int i = 0; i < colorResIds.length; i++) {
			mColors[i] = getResources().getColor(colorResIds[i]);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		getChildAt(0).measure(
				MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		getChildAt(0).layout(getPaddingLeft(), getPaddingTop(),
				getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mDragging = false;
		}
		// The pull starts only when the child cannot scroll further towards its end.
		if (mRefreshing || getChildAt(0).canScrollVertically(1)) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// An upward move past the slop starts the pull.
			if (mDownY - ev.getY() > mTouchSlop) {
				mDragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mRefreshing) {
				break;
			}
			mPull = Math.max(0, Math.min(1, (mDownY - ev.getY()) / mDistanceToRefresh));
			if (mPull >= 1) {
				// Pulled far enough: refresh once for this gesture.
				mDragging = false;
				setRefreshing(true);
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			mPull = 0;
			invalidate();
			break;
		}
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		int bottom = getHeight() - getPaddingBottom();
		if (mRefreshing) {
			// Whole bar, its colour stepping through the scheme.
			long elapsed = AnimationUtils.currentAnimationTimeMillis() - mStartTime;
			mPaint.setColor(mColors[(int) ((elapsed / COLOR_DURATION) % mColors.length)]);
			canvas.drawRect(0, bottom - mBarHeight, getWidth(), bottom, mPaint);
			postInvalidateDelayed(COLOR_DURATION);
		} else if (mPull > 0) {
			// Grows from the middle as the pull goes on.
			float half = getWidth() * mPull / 2;
			mPaint.setColor(mColors[0]);
			canvas.drawRect(getWidth() / 2 - half, bottom - mBarHeight, getWidth() / 2 + half, bottom, mPaint);
		}
	}
}
