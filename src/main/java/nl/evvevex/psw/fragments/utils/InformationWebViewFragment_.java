package nl.evvevex.psw.fragments.utils;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import nl.evvevex.psw.R;

import org.androidannotations.api.builder.FragmentBuilder;

/**
 * Subclass that turns on the options menu of InformationWebViewFragment. The view comes from the
 * base class.
 */
public final class InformationWebViewFragment_
    extends InformationWebViewFragment
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.information, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, InformationWebViewFragment>
    {


        @Override
        public InformationWebViewFragment build() {
            // Replaces the arguments the constructor set, as setArguments does for any fragment.
            InformationWebViewFragment_ fragment_ = new InformationWebViewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
