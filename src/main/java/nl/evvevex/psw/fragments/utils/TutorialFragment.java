/*
 * Supplies the image pager with its tutorial pages, each an image, a title and a description,
 * shown in the order of the array. Some descriptions have numbers from the remote game settings
 * formatted into them, and those settings are read once, each time the adapter is created.
 */
package nl.evvevex.psw.fragments.utils;

import android.support.v4.view.PagerAdapter;

import nl.obrorex.codex.fragments.support.ImagePagerFragment;
import nl.evvevex.psw.R;
import nl.evvevex.psw.adapters.TutorialPagerAdapter;
import nl.evvevex.psw.data.RemoteConfigurationProvider;
import nl.evvevex.psw.data.sqlite.models.game.GameSettings;

public class TutorialFragment extends ImagePagerFragment {

    @Override
    protected PagerAdapter createAdapter() {
        // Values are copied into the strings now, so a later configuration change shows only once
        // the adapter is recreated.
        GameSettings game_settings = RemoteConfigurationProvider.getConfiguration().game_settings;

        return new TutorialPagerAdapter(getActivity(), new TutorialPagerAdapter.Item[] {
            new TutorialPagerAdapter.Item(R.drawable.tutorial1, R.string.tutorial_title1,
                getString(R.string.tutorial_description1)),
            new TutorialPagerAdapter.Item(R.drawable.tutorial2, R.string.tutorial_title2,
                getString(R.string.tutorial_description2)),
            new TutorialPagerAdapter.Item(R.drawable.tutorial3, R.string.tutorial_title3,
                getString(R.string.tutorial_description3, game_settings.sp_round_time)),
            new TutorialPagerAdapter.Item(R.drawable.tutorial4, R.string.tutorial_title4,
                getString(R.string.tutorial_description4)),
        new TutorialPagerAdapter.Item(R.drawable.tutorial5, R.string.tutorial_title5,
            getString(R.string.tutorial_description5,
                game_settings.sp_time_deduction_joker,
                game_settings.sp_start_jokers + game_settings.sp_jokers_per_round,
                game_settings.sp_jokers_per_round,
                game_settings.sp_jokers_per_round == 1 ? "" : "s")),
        new TutorialPagerAdapter.Item(R.drawable.tutorial6, R.string.tutorial_title6,
            getString(R.string.tutorial_description6, game_settings.sp_points_per_joker)),
        new TutorialPagerAdapter.Item(R.drawable.tutorial7, R.string.tutorial_title7,
            getString(R.string.tutorial_description7)),
        new TutorialPagerAdapter.Item(R.drawable.tutorial8, R.string.tutorial_title8,
            getString(R.string.tutorial_description8)),
        new TutorialPagerAdapter.Item(R.drawable.tutorial9, R.string.tutorial_title10,
            getString(R.string.tutorial_description10)),
        new TutorialPagerAdapter.Item(R.drawable.tutorial10, R.string.tutorial_title11,
                    getString(R.string.tutorial_description11)),
            new TutorialPagerAdapter.Item(R.drawable.tutorial4, R.string.tutorial_title9,
                    getString(R.string.tutorial_description9))
        });
    }
}
