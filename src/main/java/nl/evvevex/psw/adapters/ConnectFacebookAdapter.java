/*
 * Supplies a one-row list adapter whose row comes from the list_item_connect_facebook layout given
 * to the parent class. A tap anywhere on that row becomes a call to the listener's
 * onConnectFacebook.
 */
package nl.evvevex.psw.adapters;

import android.content.Context;
import android.view.View;

import nl.obrorex.codex.adapters.adapterview.SingleViewAdapter;
import nl.evvevex.psw.R;

public class ConnectFacebookAdapter extends SingleViewAdapter {

    public interface Listener {

        void onConnectFacebook();

    }

    private final Listener mListener;

    public ConnectFacebookAdapter(final Context context, final Listener listener) {
        super(context, R.layout.list_item_connect_facebook);

        mListener = listener;
    }

    @Override
    protected View createView(final Context context) {
        final View view = super.createView(context);

        // The whole row is the tap target, and the listener is stored as given, so a null listener
        // would throw only when the row is tapped.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                mListener.onConnectFacebook();
            }

        });

        return view;
    }

}
