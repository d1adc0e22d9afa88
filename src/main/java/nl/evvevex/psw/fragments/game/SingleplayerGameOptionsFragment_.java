/*
 * Wraps SingleplayerGameOptionsFragment with injection, view binding, result routing and
 * main-thread dispatch. onCreate injects the ComScore, authentication and game services with this
 * fragment's notifier current. onCreateView takes the base view or inflates
 * fragment_game_options_singleplayer. onViewCreated fires the notifier, whose onViewChanged binds
 * the radio group, default option and toolbar and then calls onAfterViews. onActivityResult passes
 * one request code on to the base class's single-argument handler, and the progress dialog methods
 * always reach the base class on the main thread.
 */
package nl.evvevex.psw.fragments.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import nl.obrorex.codex.views.toolbar.Toolbar;
import nl.evvevex.psw.R;
import nl.evvevex.psw.services.GameService_;
import nl.evvevex.psw.services.security.AuthenticationService_;
import nl.evvevex.psw.utils.analytics.ComScoreService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SingleplayerGameOptionsFragment_
    extends SingleplayerGameOptionsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Made current during onCreate so that init_ registers this fragment on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs with this fragment's notifier installed and before super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null outside the span from onCreateView to onDestroyView; the cast to T is unchecked and
        // fails only at the caller's assignment.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the base class supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_game_options_singleplayer, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // After super.onDestroyView, the content view and the three bound views are dropped;
        // onViewChanged binds them again for the next view.
        super.onDestroyView();
        contentView_ = null;
        mDifficultyOptionsRadioGroup = null;
        mDifficultyOptionDefault = null;
        mToolbar = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registration goes to the notifier that onCreate installed, which links notifyViewChanged
        // to onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mComScoreService = ComScoreService_.getInstance_(getActivity());
        mAuthenticationService = AuthenticationService_.getInstance_(getActivity());
        mGameService = GameService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mDifficultyOptionsRadioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.difficulty_options_radiogroup));
        // The default option field holds the view with the id difficulty_option_hard.
        mDifficultyOptionDefault = ((RadioButton) hasViews.internalFindViewById(R.id.difficulty_option_hard));
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // Called only after all three fields are assigned, so onAfterViews sees them bound,
        // non-null when their ids exist in the layout.
        onAfterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The full result always reaches super first; only request code 4 is also passed on as
        // onActivityResult(resultCode). For example, requestCode 4 with RESULT_OK calls
        // onActivityResult(RESULT_OK), while any other request code stops after super.
        switch (requestCode) {
            // 4 equals sRequestContinueGame in the parent class.
            case 4:
                onActivityResult(resultCode);
                break;
        }
    }

    @Override
    protected void showProgressDialog(final int stringId) {
        // Runs at once on the main thread; from any other thread it is posted with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showProgressDialog(stringId);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SingleplayerGameOptionsFragment_.super.showProgressDialog(stringId);
                }
            }
            , 0L);
        }
    }

    @Override
    protected void hideProgressDialog() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Same rule as showProgressDialog. Both post with zero delay to the main looper, so a
            // show followed by a hide from a background thread reaches the base class in that
            // order.
            super.hideProgressDialog();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    SingleplayerGameOptionsFragment_.super.hideProgressDialog();
                }
            }
            , 0L);
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SingleplayerGameOptionsFragment>
    {


        @Override
        public SingleplayerGameOptionsFragment build() {
            // Creates this subclass with the builder's arguments so the overrides above apply.
            SingleplayerGameOptionsFragment_ fragment_ = new SingleplayerGameOptionsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
