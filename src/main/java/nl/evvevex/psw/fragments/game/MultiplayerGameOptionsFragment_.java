/*
 * Supplies the multiplayer options fragment with its services and view references, and routes its
 * activity results. onCreate fetches the game, authentication and analytics services before the
 * base onCreate reads the arguments. onViewCreated then binds the radio groups, default buttons
 * and toolbar and calls onAfterViews. Results with request code 4 go to the two-argument handler,
 * and progress-dialog calls from background threads are posted to the main thread.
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

public final class MultiplayerGameOptionsFragment_
    extends MultiplayerGameOptionsFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so that init_ registers the listener on it, then
        // restores the previous one after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so mGameService and mAuthenticationService are set even if
        // the base class uses them there.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public<T extends View> T internalFindViewById(int id) {
        // Null outside the window between onCreateView and onDestroyView.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated without attaching; the returned view is what the fragment places into the
            // container.
            contentView_ = inflater.inflate(R.layout.fragment_game_options_multiplayer, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // All seven view fields are cleared so the destroyed views are not kept; onViewChanged
        // binds them again for a new view.
        mCategoryOptionsRadioGroup = null;
        mRoundOptionsRadioGroup = null;
        mCategoryOptionDefault = null;
        mRoundOptionDefault = null;
        mDifficultyOptionDefault = null;
        mDifficultyOptionsRadioGroup = null;
        mToolbar = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mComScoreService = ComScoreService_.getInstance_(getActivity());
        mAuthenticationService = AuthenticationService_.getInstance_(getActivity());
        mGameService = GameService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Leads to onViewChanged, which binds the fields before onAfterViews uses them.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        mCategoryOptionsRadioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.category_options_radiogroup));
        mRoundOptionsRadioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.round_options_radiogroup));
        mCategoryOptionDefault = ((RadioButton) hasViews.internalFindViewById(R.id.category_option_random_radiobutton));
        mRoundOptionDefault = ((RadioButton) hasViews.internalFindViewById(R.id.round_option_3_radiobutton));
        mDifficultyOptionDefault = ((RadioButton) hasViews.internalFindViewById(R.id.difficulty_option_easy));
        mDifficultyOptionsRadioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.difficulty_options_radiogroup));
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // onAfterViews dereferences the toolbar and the three default buttons, so the layout must
        // contain those ids.
        onAfterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base handling runs first for every request code. Only code 4 reaches the result
        // handler, and other codes are ignored here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4:
                onActivityResult(resultCode, data);
                break;
        }
    }

    protected void showProgressDialog(final int stringId) {
        // When called from the UI-thread continuation this runs directly. From another thread it
        // is posted with zero delay, so the dialog appears only after this method returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showProgressDialog(stringId);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MultiplayerGameOptionsFragment_.super.showProgressDialog(stringId);
                }

            }
            , 0);
        }
    }

    protected void hideProgressDialog() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideProgressDialog();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    MultiplayerGameOptionsFragment_.super.hideProgressDialog();
                }

            }
            , 0);
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, MultiplayerGameOptionsFragment>
    {


        @Override
        public MultiplayerGameOptionsFragment build() {
            // If the arguments lack the opponent id, the fragment's onCreate cancels and finishes
            // the activity.
            MultiplayerGameOptionsFragment_ fragment_ = new MultiplayerGameOptionsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
