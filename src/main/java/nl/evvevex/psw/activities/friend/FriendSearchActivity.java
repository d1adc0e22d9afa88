/*
 * Shows the friend search layout; its behaviour comes from LoginActivity and that layout.
 */
package nl.evvevex.psw.activities.friend;

import nl.evvevex.psw.R;
import nl.evvevex.psw.activities.LoginActivity;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_friend_search)
public class FriendSearchActivity extends LoginActivity
{
}
