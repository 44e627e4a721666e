/*
 * Lets list items be dragged sideways: movement beyond the touch slop slides the view with the
 * finger, and on release it animates back to its start, showing the archive and share buttons
 * after a leftward swipe and hiding them otherwise. A release with no movement becomes a click,
 * and a static last-view reference shared by all instances hides the previous item's buttons.
 */
package bvn.moball01.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import bvn.moball01.R;

public class MessageTouchListener implements View.OnTouchListener {

	private Context context;

	private float mDownX;

	/**
	 * Read once from the system touch slop on the first event; a negative value means it has not
	 * been read yet.
	 */
	private int mSwipeSlop = -1;
	private boolean mSwiping = false;

	private static final int SWIPE_DURATION = 250;

	public static View lastView = null;
	public static int lastposition = -1;

	public MessageTouchListener(Context ct) {
		context = ct;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		if (mSwipeSlop < 0) {
			mSwipeSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		}

		boolean shown = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			break;
		case MotionEvent.ACTION_CANCEL:

			v.setTranslationX(0);
			mSwiping = false;
			break;
		case MotionEvent.ACTION_UP: {

			float tanslationX = v.getTranslationX();
			// Event X is relative to the moved view, so adding its translation gives a position
			// comparable with the down X.
			float newPos = event.getX() + tanslationX;
			float deltaX = newPos - mDownX;
			float deltaXAbs = Math.abs(deltaX);
			float fractionCovered;
			float endX;
			// Only an exact zero distance counts as a tap.
			if (deltaX == 0) {
				v.performClick();
			} else {
				if (mSwiping) {
					// A leftward swipe reveals the item's action buttons
					if (-deltaX > 4) {

						fractionCovered = deltaXAbs / v.getWidth();
						endX = 0;
						shown = true;
					} else {
						fractionCovered = 1 - (deltaXAbs / v.getWidth());
						endX = 0;
						shown = false;
					}
					// Example: a width of 400 and a deltaX of -100 give a fraction of 0.25, so 187
					// ms; a deltaX of +100 gives 0.75, so 62 ms.
					long duration = (int) ((1 - fractionCovered) * SWIPE_DURATION);
					final boolean showButtons = shown;
					v.animate().setDuration(duration)
							.translationX(endX)
							.withEndAction(new Runnable() {
								public void run() {

									if (showButtons) {
										v.findViewById(R.id.archive)
												.setVisibility(View.VISIBLE);
										v.findViewById(R.id.share)
												.setVisibility(View.VISIBLE);

									} else {
										v.findViewById(R.id.archive)
												.setVisibility(View.GONE);
										v.findViewById(R.id.share)
												.setVisibility(View.GONE);
										v.findViewById(R.id.below_item)
												.setVisibility(View.GONE);

									}
								}
							});
				}
				// Collapses the previous item's buttons when a different item is released after
				// moving.
				if (lastView != null && lastView != v) {
					lastView.findViewById(R.id.archive).setVisibility(View.GONE);

					lastView.findViewById(R.id.share).setVisibility(View.GONE);

					lastView.findViewById(R.id.below_item).setVisibility(
							View.GONE);
				}
				lastView = v;

			}
			mSwiping = false;

			break;
		}
		case MotionEvent.ACTION_MOVE: {
			float tanslationX = v.getTranslationX();
			float newPos = event.getX() + tanslationX;
			float deltaX = newPos - mDownX;
			float deltaXAbs = Math.abs(deltaX);

			if (!mSwiping) {
				// Small jitter under the slop never starts a slide.
				if (deltaXAbs > mSwipeSlop) {
					mSwiping = true;
				}
			}
			if (mSwiping) {
				v.setTranslationX(event.getX() + tanslationX - mDownX);
			}

			break;
		}
		default:
			break;
		}
		return true;
	}

}
