package bvn.moball01.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import bvn.moball01.R;

import java.util.Hashtable;

/**
 * TextView in the font that android:fontFamily names: an asset font file under fonts/ (e.g.
 * "Roboto-Light.ttf"), drawn in the android:textStyle style. A name with no such asset is taken as
 * a system family. CustomEditText and CustomButton use the same applyFont.
 */
public class CustomText extends TextView {
	// one Typeface per name, so each asset is loaded once
	private static final Hashtable<String, Typeface> fonts = new Hashtable<String, Typeface>();

	public CustomText(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(this, context, attrs);
	}

	/** Sets the font of the customfont attributes on the view; with no fontFamily it keeps its own. */
	static void applyFont(TextView view, Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customfont);
		String family = a.getString(R.styleable.customfont_android_fontFamily);
		int style = a.getInt(R.styleable.customfont_android_textStyle, Typeface.NORMAL);
		a.recycle();

		if (family != null) {
			view.setTypeface(getFont(context, family), style);
		}
	}

	private static Typeface getFont(Context context, String family) {
		synchronized (fonts) {
			Typeface font = fonts.get(family);
			if (font == null) {
				try {
					font = Typeface.createFromAsset(context.getAssets(), "fonts/" + family);
				} catch (RuntimeException e) {
					// no such asset: a system family of that name, or the default
					font = Typeface.create(family, Typeface.NORMAL);
				}
				fonts.put(family, font);
			}
			return font;
		}
	}
}
