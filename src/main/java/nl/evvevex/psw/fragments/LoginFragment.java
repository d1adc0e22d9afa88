/*
 * Base for login screens: it adds an injected AuthenticationService to BaseFragment's lifecycle
 * resources and exposes it through getLoginService.
 */
package nl.evvevex.psw.fragments;

import nl.evvevex.psw.services.security.AuthenticationService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment
public abstract class LoginFragment extends BaseFragment {

    @Bean
    protected AuthenticationService mAuthenticationService;

    /*
     * GETTERS
     */

    protected AuthenticationService getLoginService() {
        return mAuthenticationService;
    }

}
