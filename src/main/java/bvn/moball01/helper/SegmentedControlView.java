package bvn.moball01.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import bvn.moball01.R;

/**
 * A RadioGroup drawn as a row of joined segments: the first, middle and last buttons (or a lone
 * one) get their own backgrounds, which the layout may override through the
 * SegmentedControlView attributes.
 */
public class SegmentedControlView extends RadioGroup {
	private int firstBackground;
	private int middleBackground;
	private int lastBackground;
	private int uniqueBackground;

	public SegmentedControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentedControlView);
		firstBackground = a.getResourceId(R.styleable.SegmentedControlView_firstButtonBackground,
				R.drawable.segmented_button_background_first);
		middleBackground = a.getResourceId(R.styleable.SegmentedControlView_middleButtonBackground,
				R.drawable.segmented_button_background_middle);
		lastBackground = a.getResourceId(R.styleable.SegmentedControlView_lastButtonBackground,
				R.drawable.segmented_button_background_last);
		uniqueBackground = a.getResourceId(R.styleable.SegmentedControlView_uniqueButtonBackground,
				R.drawable.segmented_button_background_unique);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (count == 1) {
				child.setBackgroundResource(uniqueBackground);
			} else if (i == 0) {
				child.setBackgroundResource(firstBackground);
			} else if (i == count - 1) {
				child.setBackgroundResource(lastBackground);
			} else {
				child.setBackgroundResource(middleBackground);
			}
			// A segment shows its text only, no radio circle
			if (child instanceof RadioButton) {
				RadioButton button = (RadioButton) child;
				button.setButtonDrawable(null);
				button.setTextColor(getResources().getColorStateList(R.color.segmented_button_text));
			}
		}
	}
}
