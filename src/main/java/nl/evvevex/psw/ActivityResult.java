/*
 * Distinct integer codes 1 to 16 held as constants, so screens can tell apart flows such as game
 * creation, login, friend search and image capture by one shared number; a new flow needs a number
 * not already taken here.
 */
package nl.evvevex.psw;

public final class ActivityResult {
    public static final int CREATE_GAME = 1;
    public static final int OPEN_GAME = 2;
    public static final int PLAY_GAME = 3;
    public static final int SELECT_CATEGORY = 4;
    public static final int SEARCH_FRIEND = 5;
    public static final int MANAGE_FRIEND_LIST = 6;
    public static final int RESET_PASSWORD = 7;
    public static final int REGISTER_EMAIL = 8;
    public static final int LOGIN_EMAIL = 9;
    public static final int LOGIN_EMAIL_NEW_USER = 10;
    public static final int FACEBOOK_LOGIN = 11;
    public static final int FACEBOOK_USERNAME = 12;
    public static final int IMAGE_CAPTURE = 13;
    public static final int IMAGE_PICK = 14;
    public static final int TV_QUESTION_PLAY = 15;
    public static final int TV_QUESTION_DETAILS = 16;
}
