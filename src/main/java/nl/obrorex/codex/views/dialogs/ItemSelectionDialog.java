package nl.obrorex.codex.views.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;

import java.util.Map;

/**
 * Lets the user pick one entry of a map: the keys are listed, the picked key and its value are
 * reported.
 */
public final class ItemSelectionDialog {
    public interface SelectionListener<T> {
        void onItemSelected(String name, T data);
    }

    private ItemSelectionDialog() {}

    public static <T> void show(Context context, @StringRes int title, final Map<String, T> items, final SelectionListener<T> listener) {
        // Listed in the map's iteration order.
        final String[] names = items.keySet().toArray(new String[items.size()]);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onItemSelected(names[which], items.get(names[which]));
                    }
                })
                .show();
    }
}
