/*
 * Applies two custom XML attributes to a TextView: a font file loaded from assets, and an HTML
 * string set as its text. Both are read from R.styleable.TextView and skipped in the layout
 * editor, where isInEditMode() is true.
 */
package nl.obrorex.codex.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import nl.obrorex.codex.R;

public class TextViewUtils {
	public static void initAll(@NonNull TextView textView, AttributeSet attrs) {
		initFont(textView, attrs);
		initHtml(textView, attrs);
	}

	public static void initFont(TextView view, AttributeSet attrs) {
		if (!view.isInEditMode()) {
			Typeface face = createTypeface(view.getContext(), attrs);
			if (face != null) {
				view.setTypeface(face);
			}
		}
	}

	public static void initHtml(TextView view, AttributeSet attrs) {
		if (!view.isInEditMode()) {
			Context context = view.getContext();
			TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.TextView);
			if (styledAttributes.hasValue(R.styleable.TextView_html)) {
				// Text from the html attribute replaces any text already on the view.
				view.setText(Html.fromHtml(styledAttributes.getString(R.styleable.TextView_html)));
			}
			// Recycled whether or not the attribute was present, so the TypedArray goes back to
			// the pool.
			styledAttributes.recycle();
		}
	}

	private static Typeface createTypeface(@NonNull Context context, AttributeSet attrs) throws IllegalArgumentException {
		Typeface face = null;
		TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.TextView);

		if (styledAttributes.hasValue(R.styleable.TextView_fontFile)) {
			String fontFilePath = styledAttributes.getString(R.styleable.TextView_fontFile);
			if (fontFilePath.startsWith("file:///android_asset/")) {
				fontFilePath = fontFilePath.substring("file:///android_asset/".length());

				try {
					face = Typeface.createFromAsset(context.getAssets(), fontFilePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				styledAttributes.recycle();
				throw new IllegalArgumentException("currently only file:///android_asset/ is supported as font");
			}
		}

		styledAttributes.recycle();
		return face;
	}
}
