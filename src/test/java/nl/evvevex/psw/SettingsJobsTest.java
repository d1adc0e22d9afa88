/*
 * These tests cover the screens reached from the settings list: push switches and volume, the
 * tutorial pager, the profile editor, the information pages, log out, debug settings and sharing.
 * Each test starts a fresh AppDriver with one registered user whose id is kept in anna. Most tests
 * log in through settings(), open a screen by its row index in the settings container and follow
 * it with app.follow(). Results are checked at the server through its state handler, and locally
 * through the "Preferences" file, the category table, the push notification manager and, using the
 * reflective field() helper, private members.
 */
package nl.evvevex.psw;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;

import nl.evvevex.psw.activities.game.GameListActivity;
import nl.evvevex.psw.data.LocalConfigurationProvider;
import nl.evvevex.psw.data.sqlite.DatabaseHelper;
import nl.evvevex.psw.data.sqlite.models.game.Category;
import nl.evvevex.psw.fragments.utils.ChangeProfileFragment;
import nl.evvevex.psw.utils.SecurityUtils;
import nl.evvevex.psw.views.SettingItemView_;

import nl.obrorex.services.PushNotificationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 15: settings (J22), tutorial (J3), profile (J23), information (J24), log out (J25), debug (J26), share (J27). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private AppDriver app;
    private int anna;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        anna = app.server.getState().addUser("Anna", "anna@example.nl", "geheim");
    }

    @After
    public void tearDown() {
        app.stop();
        // The environment chosen in the debug settings is cached process-wide; later tests start in production.
        LocalConfigurationProvider.setConfiguration(RuntimeEnvironment.getApplication(), "Production");
    }

    @Test
    public void settingsSwitchPushAndSetTheVolume() throws Exception {
        Activity settings = settings();
        // The settings list holds 10 rows for this user. The debug test, which first gives the
        // user an administrator role, taps row index 10.
        assertEquals(10, ((ViewGroup) settings.findViewById(R.id.container)).getChildCount());
        SwitchCompat push = row(settings, 4).findViewById(R.id.switchcompat), tv = row(settings, 5).findViewById(R.id.switchcompat);
        PushNotificationManager manager = PushNotificationManager.shared();
        // Push and TV-question notifications start switched on, and the TV switch is only enabled
        // while push is on.
        assertTrue(push.isChecked() && tv.isChecked() && tv.isEnabled() && manager.hasTag("tvquestion"));
        tap(push);
        // Switching push off stops receiving and disables the TV switch. Push is then switched
        // back on before the TV switch is turned off.
        assertFalse(manager.isReceivingEnabled() || tv.isEnabled());
        tap(push);
        tap(tv);
        assertTrue(manager.isReceivingEnabled() && tv.isEnabled());
        // getBoolean defaults to true, so a false result proves the preference was stored as
        // false.
        assertFalse(manager.hasTag("tvquestion") || prefs().getBoolean("tvQuestionPushNotifications", true));
        drag(row(settings, 7).findViewById(R.id.seek_bar), 0.45f);
        assertEquals(0.45f, prefs().getFloat("audioVolume", 0), 0.001f);
        Fragment list = ((FragmentActivity) settings).getSupportFragmentManager().findFragmentById(R.id.fragment_settings_list);
        // The sound pool is reached through two private fields, from the settings list fragment
        // into its sound effect object.
        android.media.SoundPool pool = (android.media.SoundPool) field(field(list, "mSoundEffectPool"), "mSoundPool");
        // The joker sound plays at the new volume, which shows the drag reached the playing pool
        // as well as the preferences.
        assertEquals(0.45f, shadowOf(pool).getResourcePlaybacks(R.raw.sfx_joker).get(0).leftVolume, 0.001f);
        // A row built without a mode keeps its layout's views.
        assertEquals(View.VISIBLE, SettingItemView_.build(settings).getButton().getVisibility());
    }

    @Test
    public void tutorialPagesTellTheStoredGameSettings() {
        Activity settings = settings();
        // Row 2 opens the tutorial.
        tap(row(settings, 2).findViewById(R.id.button));
        Activity tutorial = app.follow();
        ViewPager pager = tutorial.findViewById(R.id.viewpager);
        for (int i = 0; i < 4; i++) {
            pager.beginFakeDrag();
            // Each drag moves left by 60% of the page width and is followed by 60 frames of 16 ms,
            // about 960 ms, so each page settles. After four drags the pager is on index 4, the
            // fifth page.
            pager.fakeDragBy(-pager.getWidth() * 0.6f);
            pager.endFakeDrag();
            // Robolectric draws no frames; each frame lets the pager scroll on.
            for (int frame = 0; frame < 60; frame++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                pager.computeScroll();
            }
            app.settle();
        }
        assertEquals(4, pager.getCurrentItem());
        assertTrue(app.describe(), app.describe().contains(" " + tutorial.getString(R.string.tutorial_title5) + "\n"));
        assertTrue(app.describe(), app.describe().contains("Een joker kost 15 seconden. Je begint met 2 jokers en krijgt er 1 joker per ronde bij."));
    }

    @Test
    public void profileIsSavedAtTheServer() throws Exception {
        Activity settings = settings();
        // Row 0 opens the profile editor.
        tap(row(settings, 0).findViewById(R.id.button));
        Activity profile = app.follow();
        assertTrue(app.describe(), app.describe().contains("anna@example.nl"));
        // An empty email must be refused before any mismatch check on the passwords.
        app.type(R.id.email, "");
        app.click(R.id.save_button);
        assertTrue(app.dialogText().contains("Vul je e-mailadres in."));
        app.type(R.id.email, "anna@example.com");
        profile.findViewById(R.id.password).requestFocus();
        app.type(R.id.password, "nieuw1");
        app.type(R.id.password2, "nieuw2");
        app.click(R.id.save_button);
        assertTrue(app.dialogText().contains("De wachtwoorden zijn niet gelijk."));
        app.type(R.id.password2, "nieuw1");
        // Toggling the profile switch is what the later show_badge value of 0 checks.
        tap(profile.findViewById(R.id.switchcompat));
        pickPhoto(profile);
        app.settle();
        app.server.setForcedError(1000);
        app.click(R.id.save_button);
        // The forced error code appears in the failure dialog's text.
        assertTrue(app.dialogText().contains("Je profiel kon niet worden bijgewerkt:\nFout 1000"));
        app.server.setForcedError(null);
        app.click(R.id.save_button);
        assertEquals("Je profiel is bijgewerkt.", ShadowToast.getTextOfLatestToast());
        // Logging in directly at the server with the new email and the hashed new password proves
        // both were saved.
        Map<String, List<String>> login = new HashMap<>();
        login.put("email", Collections.singletonList("anna@example.com"));
        login.put("password", Collections.singletonList(SecurityUtils.hashPassword("nieuw1")));
        JsonNode user = app.server.getState().handle("user.login", login, Collections.emptyMap(), null, "http://localhost/api/").path("data");
        assertEquals(0, user.path("show_badge").asInt());
        // The avatar path must contain the user's id, which shows the picked photo was uploaded.
        assertTrue(user.toString(), user.path("avatar").asText().contains("image/avatar/" + anna));
    }

    /** The user leaves the profile while the picked photo is still being read: no crash follows. */
    @Test
    public void profileLeftWhileThePhotoIsRead() throws Exception {
        Activity settings = settings();
        tap(row(settings, 0).findViewById(R.id.button));
        FragmentActivity profile = (FragmentActivity) app.follow();
        pickPhoto(profile);
        // The profile fragment is removed at once with commitNow while the photo read is still
        // pending. settle() then runs that pending work, and the test passes if nothing throws.
        for (Fragment fragment : profile.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ChangeProfileFragment) profile.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        }
        app.settle();
    }

    /** A photo picked from the gallery, storage access granted before. */
    private void pickPhoto(Activity profile) throws Exception {
        // With the storage permission granted in advance, the avatar tap goes straight to the
        // chooser dialog, and its first item starts the gallery pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        app.click(R.id.avatarview);
        ((ListView) ((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(null, 0, 0);
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        File photo = new File(profile.getCacheDir(), "foto.jpg");
        // A 40 by 30 RGB image is written as a JPEG to the cache directory and returned as the
        // pick result through a file URI.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "jpg", photo);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    @Test
    public void informationPagesShowTheConfiguredAddresses() {
        Activity settings = settings();
        // Row 3 opens the information page, a web view whose loaded address comes from the
        // configuration. Rows 6 and 8 open two more such pages.
        tap(row(settings, 3).findViewById(R.id.button));
        Activity colophon = app.follow();
        assertEquals("https://app.example/static/informatie.html", shadowOf((WebView) colophon.findViewById(R.id.webview)).getLastLoadedUrl());
        shadowOf(colophon).clickMenuItem(R.id.action_version);
        assertTrue(app.dialogText(), app.dialogText().contains("Versie: 1.0 (1)\nOmgeving: Production"));
        shadowOf(colophon).clickMenuItem(R.id.action_licenses);
        assertTrue(app.describe(app.follow()), app.describe().contains("ACRA"));
        // The licences screen lists 12 entries.
        assertEquals(12, ((ListView) app.current().findViewById(android.R.id.list)).getAdapter().getCount());
        tap(row(settings, 6).findViewById(R.id.button));
        assertEquals("https://app.example/static/faq.html", shadowOf((WebView) app.follow().findViewById(R.id.webview)).getLastLoadedUrl());
        tap(row(settings, 8).findViewById(R.id.button));
        assertEquals("https://app.example/static/algemene_voorwaarden.html", shadowOf((WebView) app.follow().findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void logOutReturnsToTheStartScreen() throws Exception {
        Activity list = app.logIn("anna@example.nl", "geheim");
        shadowOf(list).clickMenuItem(R.id.action_settings);
        Activity settings = app.follow();
        // Categories are stored after login, so the zero count after logging out shows they were
        // deleted.
        assertTrue(categories(list) > 0);
        tap(row(settings, 9).findViewById(R.id.button));
        assertTrue(app.dialogText().contains("Weet je zeker dat je wilt uitloggen?"));
        // The negative button cancels: the settings screen stays open. The positive button
        // finishes it, clears the categories and drops the push device alias.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(settings.isFinishing());
        tap(row(settings, 9).findViewById(R.id.button));
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(settings.isFinishing());
        assertEquals(0, categories(list));
        assertEquals(null, PushNotificationManager.shared().getDeviceAlias());
        app.deliver(list, settings);
        ((GameListActivity) list).onResume();
        app.follow();
        assertTrue(app.describe(), app.describe().contains("Inloggen met e-mail"));
    }

    @Test
    public void debugSettingsSwitchTheEnvironmentForAnAdministrator() {
        // The debug row only makes sense for this role; the test taps index 10 right after setting
        // it.
        app.server.getState().setRole(anna, "ADMINISTRATOR");
        Activity settings = settings();
        tap(row(settings, 10).findViewById(R.id.button));
        Activity debug = app.follow();
        // The debug screen shows the user's nickname and id, the current environment and the
        // version, in that order.
        assertTrue(app.describe(), app.describe().matches("(?s).*Anna \\(" + anna + "\\).*Production.*1\\.0 \\(1\\).*"));
        app.click(R.id.shuffle_questions_toggle);
        assertFalse(prefs().getBoolean("shuffleQuestions", true));
        app.click(R.id.select_server_layout);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The item is chosen by its label's position in the dialog's item list, not by a fixed
        // index.
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf("Staging"));
        app.settle();
        assertEquals("Staging", LocalConfigurationProvider.getConfigurationName(debug));
        // Choosing a server stores the new configuration name and closes the debug screen;
        // tearDown resets it to Production.
        assertTrue(debug.isFinishing());
    }

    @Test
    public void shareOffersTheMessageToOtherApps() {
        Activity list = app.logIn("anna@example.nl", "geheim");
        shadowOf(list).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share menu starts a chooser wrapping a text/plain intent with the share message.
        assertEquals(Intent.ACTION_CHOOSER + " text/plain Speel ook deze quiz!", chooser.getAction() + " " + share.getType() + " " + share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private Activity settings() {
        // Logs in as the set-up user and opens settings from the game list's menu.
        Activity list = app.logIn("anna@example.nl", "geheim");
        shadowOf(list).clickMenuItem(R.id.action_settings);
        return app.follow();
    }

    private static long categories(Activity screen) throws Exception {
        // Each getHelper is paired with releaseHelper so the helper's reference count stays
        // balanced.
        long count = DatabaseHelper.getHelper(screen).getDao(Category.class).countOf();
        DatabaseHelper.releaseHelper();
        return count;
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", 0);
    }

    private void tap(View view) {
        view.performClick();
        app.settle();
    }

    private void button(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be a support AlertDialog or a framework one, so the button is
        // looked up through the matching class.
        tap(dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : ((android.app.AlertDialog) dialog).getButton(which));
    }

    private static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        while (!Arrays.asList(type.getDeclaredFields()).toString().contains("." + name)) type = type.getSuperclass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private View row(Activity settings, int index) {
        return ((ViewGroup) settings.findViewById(R.id.container)).getChildAt(index);
    }

    /** Drags the seek bar's thumb from its left end to the given fraction of its width. */
    private void drag(View bar, float fraction) {
        long t = SystemClock.uptimeMillis();
        // x lies on the track between the paddings. For example, width 200, paddings of 10 and
        // fraction 0.45 give 10 + 0.45 * 180 = 91.
        float y = bar.getHeight() / 2f, x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // Down at the left end of the track, a move to x and up at x, all with the same timestamp,
        // are delivered to the bar one after the other.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        app.settle();
    }
}
