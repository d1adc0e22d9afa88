/*
 * Takes the list from the arguments once in onCreate and shows it through an ArrayAdapter whose
 * getView fills a licence row layout by hand.
 */
package nl.obrorex.codex.fragments.support;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import nl.obrorex.codex.R;
import nl.obrorex.codex.models.LicensedSoftware;

/**
 * Lists name, URL and licence of the software passed in the arguments as a parcelable
 * ArrayList of {@link LicensedSoftware} under "LICENSES".
 */
public class LicenseListFragment extends ListFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be set, or this line throws NullPointerException; a missing key
        // gives a null list.
        final ArrayList<LicensedSoftware> licenses = getArguments().getParcelableArrayList("LICENSES");
        // Resource id 0 is never inflated, because getView below makes every row itself.
        setListAdapter(new ArrayAdapter<LicensedSoftware>(getActivity(), 0, licenses) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused as is; otherwise a new one is inflated against the
                // parent without attaching it, so the parent's layout parameters apply.
                final View view = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.codex_list_item_license, parent, false);
                final LicensedSoftware software = getItem(position);
                ((TextView) view.findViewById(R.id.name)).setText(software.getName());
                ((TextView) view.findViewById(R.id.url)).setText(software.getUrl());
                ((TextView) view.findViewById(R.id.license)).setText(software.getLicense().getName() + "\n" + software.getLicense().getUrl());
                return view;
            }
        });
    }
}
