package nl.obrorex.codex.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ActivityUtils {
	/**
	 * use hideSoftKeyBoard(View) for other views.
	**/
	@Deprecated
	public static void hideSoftKeyBoard(Activity activity) {
		// Only the focused view's window can be targeted; with no focused view nothing is hidden.
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves open a keyboard that was explicitly forced open.
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Use this method to hide a soft keyboard instead of hideSoftKeyBoard(Activity)
	**/
	public static void hideSoftKeyBoard(View view) {
		InputMethodManager inputManager = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Use this method to show a soft keyboard.
	**/
	public static void requestSoftKeyBoard(View view) {
		InputMethodManager inputManager = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT marks the request as not made by the user, so a later HIDE_NOT_ALWAYS can
		// close it.
		inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
