/*
 * Shows the game category list layout for the game in its extras, with loading, theming and
 * push-driven refresh inherited from GameActivity.
 */
package nl.evvevex.psw.activities.game;

import nl.evvevex.psw.R;
import nl.evvevex.psw.fragments.game.GameCategoryListFragment;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;

@EActivity(R.layout.activity_game_category_list)
public class GameCategoryListActivity extends GameActivity
{
    // FIELDS

    @FragmentById(R.id.fragment_game_category_list)
    protected GameCategoryListFragment mGameCategoryListFragment;
}
