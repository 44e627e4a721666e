package bvn.moball01.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText in the font of its customfont attributes (see CustomText).
 */
public class CustomEditText extends EditText {

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		CustomText.applyFont(this, context, attrs);
	}
}
