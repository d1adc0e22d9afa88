/*
 * Builds a new FriendService on every getInstance_ call, wiring the web and authentication
 * services from the given context; rebind swaps in another context and wires both services again
 * from it.
 */
package nl.evvevex.psw.services;

import android.content.Context;

import nl.evvevex.psw.data.web.services.FriendWebService_;
import nl.evvevex.psw.services.security.AuthenticationService_;

public final class FriendService_
    extends FriendService
{

    private Context context_;

    private FriendService_(Context context) {
        context_ = context;
        init_();
    }

    public static FriendService_ getInstance_(Context context) {
        return new FriendService_(context);
    }

    private void init_() {
        mFriendWebService = FriendWebService_.getInstance_(context_);
        mAuthenticationService = AuthenticationService_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
