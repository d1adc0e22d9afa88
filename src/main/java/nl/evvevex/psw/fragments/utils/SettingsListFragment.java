/*
 * Builds a settings screen as a list of setting rows created in code, and forwards every tap,
 * toggle and volume change to a host-supplied Listener that owns the actual setting values.
 * initialize runs once the layout is bound: it recreates the sound pool, clears the container,
 * adds the rows and attaches their handlers. setListener must come after that, since it reads
 * mPush, mTvQuestionPush and mAudioVolume, which only initialize assigns. It then seeds both
 * switches and the volume bar from the listener. The TV question switch is enabled only while the
 * listener reports push as on, both on setListener and after each push toggle.
 */
package nl.evvevex.psw.fragments.utils;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import nl.obrorex.codex.audio.SoundPool;
import nl.evvevex.psw.R;
import nl.evvevex.psw.data.sqlite.models.User;
import nl.evvevex.psw.fragments.LoginFragment;
import nl.evvevex.psw.views.SettingItemView;
import nl.evvevex.psw.views.SettingItemView_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment (value = R.layout.fragment_settings_list)
public class SettingsListFragment extends LoginFragment {

    // Range of the volume seek bar; a listener volume of 0.5 maps to progress 50, and progress 50
    // maps back to 0.5.
    private static final int sSeekBarMax = 100;

    @ViewById (value = R.id.container)
    protected ViewGroup mContainer;

    // Set through setListener; every row handler calls it without a check, so it must be set
    // before the user touches any row.
    private Listener mListener;
    private SettingItemView mPush;
    private SettingItemView mAudioVolume;
    private SettingItemView mTvQuestionPush;
    private SoundPool mSoundEffectPool;

    // The fragment stores no setting values itself: push states and volume are read back from the
    // implementer and written through it.
    public interface Listener {
        void openProfile ();
        void openFriends ();
        void openTutorial ();
        void openFAQ ();
        void openInformation ();
        void openTermsAndConditions ();
        void openDebugPreferences ();
        void togglePush (SwitchCompat pushToggle, boolean isChecked);
        void toggleTvQuestionPush (SwitchCompat tvQuestionPushToggle, boolean isChecked);
        void logout ();

        boolean isPushToggleChecked ();
        boolean isTvQuestionPushToggleChecked ();

        void setAudioVolume (float volume);
        float getAudioVolume ();
    }

    public void setListener (Listener listener) {
        mListener = listener;

        // The change listeners attached in initialize are already in place, so a switch whose
        // state changes here calls back into togglePush or toggleTvQuestionPush with the value
        // just read.
        mPush.getSwitch().setChecked(mListener.isPushToggleChecked());
        mTvQuestionPush.getSwitch().setChecked(mListener.isTvQuestionPushToggleChecked());
        // The TV question switch can only be changed while push notifications are on.
        mTvQuestionPush.getSwitch().setEnabled(mListener.isPushToggleChecked());

        // The float volume is scaled to 0..100, truncated and clamped: 0.425 gives 42, 1.3 gives
        // 130 then 100, and -0.2 gives -20 then 0.
        int audio_volume_progress = Math.min(Math.max((int) (mListener.getAudioVolume() * sSeekBarMax), 0), sSeekBarMax);

        mAudioVolume.getSeekBar().setProgress(audio_volume_progress);
    }

    // Appends the row at the end of the container, so rows appear on screen in the order this is
    // called.
    private SettingItemView addItemView (int titleResourceId, SettingItemView.Mode mode) {
        String title = getString(titleResourceId);
        SettingItemView view = SettingItemView_.build(getActivity(), title, mode);
        mContainer.addView(view);
        return view;
    }

    @SuppressWarnings ("deprecation")
    @AfterViews
    protected void initialize () {
        // A pool from an earlier view of this fragment is released here, the last one in onDestroy.
        if (mSoundEffectPool != null) {
            mSoundEffectPool.release();
        }
        // The pool holds the sound that previews a new volume in the seek bar handler.
        mSoundEffectPool = new SoundPool(getActivity(), 1, R.raw.sfx_joker);

        // Clears rows left from an earlier view so a rebuilt view does not show every row twice.
        mContainer.removeAllViews();

        SettingItemView profile = addItemView(R.string.title_manage_profile, SettingItemView.Mode.BUTTON);
        SettingItemView friends = addItemView(R.string.title_manage_friends, SettingItemView.Mode.BUTTON);
        SettingItemView tutorial = addItemView(R.string.title_tutorial, SettingItemView.Mode.BUTTON);
        SettingItemView information = addItemView(R.string.title_colophon, SettingItemView.Mode.BUTTON);
        mPush = addItemView(R.string.title_push_notifications, SettingItemView.Mode.TOGGLE_BUTTON);
        mTvQuestionPush = addItemView(R.string.title_tv_question_push_notifications, SettingItemView.Mode.TOGGLE_BUTTON);
        SettingItemView faq = addItemView(R.string.title_faq, SettingItemView.Mode.BUTTON);
        mAudioVolume = addItemView(R.string.title_audio_volume, SettingItemView.Mode.SEEK_BAR);
        SettingItemView terms_and_conditions = addItemView(R.string.title_terms_and_conditions, SettingItemView.Mode.BUTTON);
        SettingItemView logout = addItemView(R.string.title_logout, SettingItemView.Mode.BUTTON);

        // Only administrators get the debug row, and it is added after logout, making it the last
        // row.
        if (User.Role.ADMINISTRATOR.equals(getLoginService().getUser().role)) {
            SettingItemView debug_preferences = addItemView(R.string.title_debug_preferences, SettingItemView.Mode.BUTTON);
            debug_preferences.getButton().setOnClickListener(new View.OnClickListener () {
                @Override
                public void onClick (View view) {
                    mListener.openDebugPreferences();
                }
            });
        }

        profile.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.openProfile();
            }
        });
        friends.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.openFriends();
            }
        });
        tutorial.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.openTutorial();
            }
        });
        // Held in a final local so the anonymous handler can capture it and pass the switch itself
        // to the listener.
        final SwitchCompat push_toggle_button = mPush.getSwitch();
        push_toggle_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mListener.togglePush(push_toggle_button, isChecked);
                // Reads the state back from the listener rather than using isChecked, so the TV
                // row follows whatever togglePush actually stored.
                mTvQuestionPush.getSwitch().setEnabled(mListener.isPushToggleChecked());

            }
        });
        final SwitchCompat tv_question_push_toggle_button = mTvQuestionPush.getSwitch();
        tv_question_push_toggle_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mListener.toggleTvQuestionPush(tv_question_push_toggle_button, isChecked);
            }
        });
        faq.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.openFAQ();
            }
        });

        // The maximum is set here, before setListener sets a progress, so that progress stays
        // within 0..100.
        mAudioVolume.getSeekBar().setMax(sSeekBarMax);
        mAudioVolume.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Volume is applied only when the drag ends, so the listener and the preview sound get
            // one call per adjustment.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress 75 becomes a volume of 0.75.
                float volume = ((float) seekBar.getProgress() / sSeekBarMax);
                mListener.setAudioVolume(volume);

                // Plays the preview sound at the chosen volume so the user hears the new level.
                mSoundEffectPool.playBuilder(R.raw.sfx_joker).setVolume(volume).build();
            }
        });

        information.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                mListener.openInformation();
            }
        });
        terms_and_conditions.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.openTermsAndConditions();
            }
        });
        logout.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.logout();
            }
        });
    }

    @Override
    public void onDestroy () {
        // Releases the pool created by the most recent initialize.
        mSoundEffectPool.release();

        super.onDestroy();
    }
}
