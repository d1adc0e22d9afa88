/*
 * Robolectric tests of separate codex pieces: sound, permissions, serialized fragments,
 * single-fragment activities, web view links, animations, image picking and reading, a state
 * machine, a timer, the media player and reflection. The StopRecordingSoundPool shadow is
 * installed for the whole class through @Config. It records every stopped stream id in one static
 * list, which setUp empties before each test so that counts begin at zero. setUp also keeps the
 * application context that the tests build their objects on.
 */
package nl.obrorex.codex;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import bolts.Task;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import nl.obrorex.codex.activities.main.SingleFragmentActivity;
import nl.obrorex.codex.activities.support.SingleFragmentActionBarActivity_;
import nl.obrorex.codex.animation.Animation;
import nl.obrorex.codex.animation.animations.ViewPropertyAnimation;
import nl.obrorex.codex.audio.MediaPlayerService_;
import nl.obrorex.codex.audio.SoundPool;
import nl.obrorex.codex.fragments.support.WebViewFragment;
import nl.obrorex.codex.images.ImageRequester;
import nl.obrorex.codex.images.ImageUtils;
import nl.obrorex.codex.models.SerializableFragment;
import nl.obrorex.codex.permissions.PermissionRequester;
import nl.obrorex.codex.permissions.PermissionResult;
import nl.obrorex.codex.permissions.PermissionService_;
import nl.obrorex.codex.reflection.AllocationUtils;
import nl.obrorex.codex.statemanager.StateManager;
import nl.obrorex.codex.timer.Timer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CodexTest.StopRecordingSoundPool.class)
public class CodexTest {

    /** Records the streams stopped on any android.media.SoundPool. */
    @Implements(android.media.SoundPool.class)
    public static class StopRecordingSoundPool extends ShadowSoundPool {
        /**
         * Static so that the test can read what any shadowed SoundPool recorded, because the
         * shadow instance itself is not reachable from the test.
         */
        static final List<Integer> sStoppedStreams = new ArrayList<>();

        @Implementation
        protected void stop(int streamId) {
            // Takes the place of the framework's stop and only records the stream id.
            sStoppedStreams.add(streamId);
        }
    }

    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        StopRecordingSoundPool.sStoppedStreams.clear();
    }

    @Test
    public void soundPoolStopsTheLoopingSoundByItsResourceId() {
        // A pool of up to 2 streams, loaded with two sounds.
        SoundPool pool = new SoundPool(mContext, 2, R.raw.sfx_tick, R.raw.sfx_joker);
        // -1 loops the sound endlessly. The value returned by build is the stream id, and 0 would
        // mean nothing played.
        int tick_stream = pool.playBuilder(R.raw.sfx_tick).setLooping(-1).build();
        assertTrue(tick_stream != 0);

        // A sound that is not playing is not stopped.
        pool.stop(R.raw.sfx_joker);
        assertTrue(StopRecordingSoundPool.sStoppedStreams.isEmpty());

        pool.stop(R.raw.sfx_tick);
        assertEquals(1, StopRecordingSoundPool.sStoppedStreams.size());
        // Stopping by resource id reaches the stream id that build returned.
        assertEquals(tick_stream, (int) StopRecordingSoundPool.sStoppedStreams.get(0));

        // Once stopped, stopping again does nothing.
        pool.stop(R.raw.sfx_tick);
        assertEquals(1, StopRecordingSoundPool.sStoppedStreams.size());
        pool.release();
    }

    @Test
    public void permissionResultReachesTheRequestThroughAnotherReference() {
        // Collects the request code given to each request, in order.
        final List<Integer> request_codes = new ArrayList<>();
        PermissionRequester requester = new PermissionRequester() {
            @Override
            public Context getContext() {
                return mContext;
            }

            @Override
            public void requestPermissions(String[] permissions, int requestCode) {
                request_codes.add(requestCode);
            }

            @Override
            public boolean shouldShowRequestPermissionRationale(String permission) {
                // Returns false for every permission.
                return false;
            }
        };
        String[] permissions = {Manifest.permission.CAMERA};

        Task<PermissionResult> granted = PermissionService_.getInstance_(mContext)
                .requestPermissions(requester, permissions, R.string.permission_rationale_read_external_storage);
        Task<PermissionResult> denied = PermissionService_.getInstance_(mContext)
                .requestPermissions(requester, permissions, R.string.permission_rationale_read_external_storage);
        // Each call made its own request with its own code.
        assertEquals(2, request_codes.size());
        assertFalse(granted.isCompleted());

        // The answers arrive through a second reference, in reverse order.
        PermissionService_ other_reference = PermissionService_.getInstance_(mContext);
        other_reference.onRequestPermissionsResult(requester, request_codes.get(1), permissions, new int[] {PackageManager.PERMISSION_DENIED});
        // A result for the second request's code leaves the first request pending, so results are
        // matched by request code and not by order.
        assertFalse(granted.isCompleted());
        other_reference.onRequestPermissionsResult(requester, request_codes.get(0), permissions, new int[] {PackageManager.PERMISSION_GRANTED});

        assertTrue(granted.isCompleted());
        assertTrue(granted.getResult().isGranted());
        // The denied result that arrived first completed the second request.
        assertTrue(denied.isCompleted());
        assertFalse(denied.getResult().isGranted());
    }

    @Test
    public void serializableFragmentKeepsItsArgumentsThroughSerialization() throws Exception {
        Bundle arguments = new Bundle();
        // Any Serializable value can go into the Bundle; an enum constant is used here.
        arguments.putSerializable("HIGHSCORE_TYPE", Thread.State.WAITING);
        arguments.putString("NAME", "week");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream output = new ObjectOutputStream(bytes);
        output.writeObject(new SerializableFragment[] {
                new SerializableFragment("a.Fragment", "Week", arguments),
                new SerializableFragment("b.Fragment", "Stats")});
        output.close();
        SerializableFragment[] fragments = (SerializableFragment[]) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();

        Bundle read = fragments[0].getArguments();
        assertEquals(Thread.State.WAITING, read.getSerializable("HIGHSCORE_TYPE"));
        assertEquals("week", read.getString("NAME"));
        assertEquals("b.Fragment", fragments[1].getFragmentClassName());
        assertEquals(null, fragments[1].getArguments());
    }

    /** Always shows a plain framework fragment, under a theme with a framework action bar. */
    public static class PlainFragmentActivity extends SingleFragmentActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that the activity gets a framework action
            // bar.
            setTheme(android.R.style.Theme_Material_Light);
            // Set before super.onCreate, which creates the fragment named here.
            fragmentClass = android.app.Fragment.class.getName();
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void singleFragmentActivitiesHoldOneFragmentAfterRecreation() {
        ActivityController<PlainFragmentActivity> plain = Robolectric.buildActivity(PlainFragmentActivity.class).setup();
        // recreate restores the fragment from saved state, so exactly one fragment means that
        // onCreate did not add a second one.
        plain.recreate();
        assertEquals(1, plain.get().getFragmentManager().getFragments().size());

        Intent intent = SingleFragmentActionBarActivity_.intent(mContext).fragmentClass(Fragment.class.getName()).get();
        ActivityController<SingleFragmentActionBarActivity_> support =
                Robolectric.buildActivity(SingleFragmentActionBarActivity_.class, intent).setup();
        support.recreate();
        int fragments = 0;
        // The support manager's list can hold null entries, so only non-null fragments are
        // counted.
        for (Fragment fragment : support.get().getSupportFragmentManager().getFragments()) {
            if (fragment != null) fragments++;
        }
        assertEquals(1, fragments);
    }

    @Test
    public void webViewLinkThatNoAppHandlesDoesNotCrash() {
        Bundle arguments = new Bundle();
        arguments.putString(WebViewFragment.Arguments.sUrl, "http://localhost/faq");
        Intent intent = SingleFragmentActionBarActivity_.intent(mContext)
                .fragmentClass(WebViewFragment.class.getName()).fragmentArguments(arguments).get();
        Activity activity = Robolectric.buildActivity(SingleFragmentActionBarActivity_.class, intent).setup().get();
        WebView web_view = (WebView) activity.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web_view).getWebViewClient();
        // With checkActivities(true), starting an intent that no activity resolves throws
        // ActivityNotFoundException, as it does on a device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        // The client must handle the unknown scheme itself, returning true without throwing.
        assertTrue(client.shouldOverrideUrlLoading(web_view, "nosuchscheme://page"));
    }

    @Test
    public void viewPropertyAnimationReportsOneCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        final List<String> calls = new ArrayList<>();
        // The 10000 ms duration keeps the animation running when onAnimationStart cancels it.
        ViewPropertyAnimation animation = new ViewPropertyAnimation(view.animate().alpha(0f).setDuration(10000));
        animation.setListener(new Animation.Listener() {
            // Cancelled while it runs.
            @Override public void onAnimationStart(Animation a) { calls.add("start"); a.cancel(); }
            @Override public void onAnimationEnd(Animation a) { calls.add("end"); }
            @Override public void onAnimationCancel(Animation a) { calls.add("cancel"); }
            @Override public void onAnimationRepeat(Animation a) { calls.add("repeat"); }
        });
        animation.start();
        // Idling the main looper runs the queued animation callbacks.
        shadowOf(Looper.getMainLooper()).idle();

        // Each callback is expected once, with cancel before end and no repeat.
        assertEquals(Arrays.asList("start", "cancel", "end"), calls);
    }

    @Test
    public void imagePickerBrowsesTheSharedGallery() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        new ImageRequester(activity, 1, 2).requestImageInternal();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing item 0 of the picker dialog is expected to start the gallery pick.
        dialog.getListView().performItemClick(null, 0, 0);

        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The pick intent targets the shared external images URI.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
    }

    @Test
    public void stateManagerEndsInTheStateAnEnterRunnableMovesTo() {
        final StateManager<Thread.State> states = new StateManager<>();
        final List<String> calls = new ArrayList<>();
        // Entering RUNNABLE at once moves on to BLOCKED, so one transition contains another.
        states.onEnter(Thread.State.RUNNABLE, new Runnable() {
            @Override public void run() { states.transition(Thread.State.BLOCKED); }
        });
        states.onExit(Thread.State.NEW, new Runnable() {
            @Override public void run() { calls.add("exit NEW"); }
        });
        states.start(Thread.State.NEW);
        states.transition(Thread.State.RUNNABLE);

        assertEquals(Thread.State.BLOCKED, states.getState());
        // Only NEW's exit callback was registered, and it runs once.
        assertEquals(Arrays.asList("exit NEW"), calls);
    }

    @Test
    public void timerRunsAgainWhenStartedAfterStop() throws Exception {
        // The latch opens on the first run, so await returns true only if the runnable ran within
        // 5 seconds.
        final CountDownLatch runs = new CountDownLatch(1);
        Timer timer = Timer.builder(new Runnable() {
            @Override public void run() { runs.countDown(); }
        }, 10).build();
        timer.start();
        timer.stop();
        // Starting again after stop must schedule the runnable anew.
        timer.start();
        assertTrue(runs.await(5, TimeUnit.SECONDS));
    }

    /** Serves one image for any uri; its query has no DATA column. */
    public static class ImageProvider extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has only a display-name column, with no "_data" column for a file path.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_display_name"});
            cursor.addRow(new Object[] {"photo.png"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bitmapFromImageReadsAProviderWithoutDataColumnAndFailsOnACorruptImage() throws Exception {
        // Registers the provider under the authority used by the URIs below.
        Robolectric.setupContentProvider(ImageProvider.class, "images.test");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a 4 by 3 bitmap as a PNG, whose size is checked after it is read back.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] png_bytes = png.toByteArray();
        Uri image = Uri.parse("content://images.test/photo");
        // The content resolver serves the PNG bytes for this URI.
        shadowOf(mContext.getContentResolver()).registerInputStreamSupplier(image,
                () -> new ByteArrayInputStream(png_bytes));

        Bitmap bitmap = ImageUtils.getBitmapFromImage(mContext, image);
        assertEquals(4, bitmap.getWidth());
        assertEquals(3, bitmap.getHeight());

        Uri corrupt = Uri.parse("content://images.test/corrupt");
        shadowOf(mContext.getContentResolver()).registerInputStreamSupplier(corrupt,
                () -> new ByteArrayInputStream(new byte[] {1, 2, 3}));
        try {
            ImageUtils.getBitmapFromImage(mContext, corrupt);
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void mediaPlayerServiceGivesNoIdForASoundItCannotOpen() {
        // No media info is known to the player here, so the sound cannot be prepared.
        assertNull(MediaPlayerService_.getInstance_(mContext).play(R.raw.sfx_tick));
    }

    @Test
    public void allocationUtilsReturnNullForAConstructorItCannotCall() {
        // The call is expected to give null and not throw.
        assertNull(AllocationUtils.createSilently(StringBuilder.class, String.class));
    }
}
