package bvn.moball01.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button in the font of its customfont attributes (see CustomText).
 */
public class CustomButton extends Button {

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		CustomText.applyFont(this, context, attrs);
	}
}
