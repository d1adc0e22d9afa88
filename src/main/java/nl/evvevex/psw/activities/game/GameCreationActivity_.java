/*
 * Prepares GameCreationActivity: init_ registers the activity with this instance's notifier and
 * sets the authentication and game services before the base onCreate runs. Setting the layout then
 * calls onViewChanged, which finds four buttons by id and sends each tap to its own base method:
 * playWithFriend, playWithRandom, playTournament or playSolo. No extras are read and no
 * after-views method is called. IntentBuilder_ starts this subclass.
 */
package nl.evvevex.psw.activities.game;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import nl.evvevex.psw.R;
import nl.evvevex.psw.services.GameService_;
import nl.evvevex.psw.services.security.AuthenticationService_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of GameCreationActivity that injects the services, sets activity_game_creation and
 * wires the four game-type buttons.
 */
public final class GameCreationActivity_
    extends GameCreationActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The services are set by now, so the base onCreate can already use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_game_creation);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mAuthenticationService = AuthenticationService_.getInstance_(this);
        mGameService = GameService_.getInstance_(this);
    }

    /**
     * Each overload notifies after the content is set, so a later setContentView with a layout
     * holding these ids wires the buttons again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static GameCreationActivity_.IntentBuilder_ intent(Context context) {
        return new GameCreationActivity_.IntentBuilder_(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null for an id not in the current layout; the null checks in onViewChanged rely
        // on that.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        {
            // Each button is looked up in its own block; a missing id skips only that button's
            // listener, and the others are still wired.
            View view = hasViews.internalFindViewById(R.id.button_play_with_friend);
            if (view!= null) {
                // A new listener is made on each onViewChanged and replaces any earlier one on the
                // same view.
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        GameCreationActivity_.this.playWithFriend();
                    }
                }
                );
            }
        }
        {
            // A tap here goes to playWithRandom; lookup and null rules as for the friend button.
            View view = hasViews.internalFindViewById(R.id.button_play_with_random);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        GameCreationActivity_.this.playWithRandom();
                    }
                }
                );
            }
        }
        {
            // The tournament button works the same way, calling playTournament.
            View view = hasViews.internalFindViewById(R.id.button_play_tournament);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        GameCreationActivity_.this.playTournament();
                    }
                }
                );
            }
        }
        {
            // The last of the four; onViewChanged ends after it with no call to an after-views
            // method.
            View view = hasViews.internalFindViewById(R.id.button_play_solo);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        GameCreationActivity_.this.playSolo();
                    }
                }
                );
            }
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<GameCreationActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, GameCreationActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // From an activity the request code is kept; any other context can only start it.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
