/*
 * Single-view adapter that wires the button with the given id in each newly inflated view to
 * forward its clicks to the listener given to the constructor.
 */
package nl.obrorex.codex.adapters.adapterview;

import android.content.Context;
import android.view.View;
import android.widget.Button;

public class ButtonViewAdapter extends SingleViewAdapter {
	private final View.OnClickListener mListener;
	private final int mButtonId;
	
	public ButtonViewAdapter(Context context, int layoutId, int buttonId, View.OnClickListener listener) {
		super(context, layoutId);

		mListener = listener;
		mButtonId = buttonId;
	}
	
	@Override
	protected View createView(Context context) {
		View result = super.createView(context);
		
		// The layout must contain this button id, or the next line fails.
		Button button = (Button)result.findViewById(mButtonId);
		
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mListener.onClick(v);
			}});
		
		return result;
	}
}
