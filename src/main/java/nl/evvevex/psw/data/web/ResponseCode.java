package nl.evvevex.psw.data.web;

/**
 * Server error codes that can appear as a RequestException's code.
 */
public class ResponseCode {

    public static final Integer AUTHENTICATION_FAILED = 1100;
    public static final Integer FACEBOOK_NEED_USERNAME = 2109;
    public static final Integer FORCE_UPGRADE = 1004; // you should upgrade the app

}
