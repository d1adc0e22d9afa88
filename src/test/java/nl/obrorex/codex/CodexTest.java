package nl.obrorex.codex;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import bolts.Task;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import nl.obrorex.codex.audio.SoundPool;
import nl.obrorex.codex.models.SerializableFragment;
import nl.obrorex.codex.permissions.PermissionRequester;
import nl.obrorex.codex.permissions.PermissionResult;
import nl.obrorex.codex.permissions.PermissionService_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CodexTest.StopRecordingSoundPool.class)
public class CodexTest {

    /** Records the streams stopped on any android.media.SoundPool. */
    @Implements(android.media.SoundPool.class)
    public static class StopRecordingSoundPool extends ShadowSoundPool {
        static final List<Integer> sStoppedStreams = new ArrayList<>();

        @Implementation
        protected void stop(int streamId) {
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
        SoundPool pool = new SoundPool(mContext, 2, R.raw.sfx_tick, R.raw.sfx_joker);
        int tick_stream = pool.playBuilder(R.raw.sfx_tick).setLooping(-1).build();
        assertTrue(tick_stream != 0);

        // A sound that is not playing is not stopped.
        pool.stop(R.raw.sfx_joker);
        assertTrue(StopRecordingSoundPool.sStoppedStreams.isEmpty());

        pool.stop(R.raw.sfx_tick);
        assertEquals(1, StopRecordingSoundPool.sStoppedStreams.size());
        assertEquals(tick_stream, (int) StopRecordingSoundPool.sStoppedStreams.get(0));

        // Once stopped, stopping again does nothing.
        pool.stop(R.raw.sfx_tick);
        assertEquals(1, StopRecordingSoundPool.sStoppedStreams.size());
        pool.release();
    }

    @Test
    public void permissionResultReachesTheRequestThroughAnotherReference() {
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
                return false;
            }
        };
        String[] permissions = {Manifest.permission.CAMERA};

        Task<PermissionResult> granted = PermissionService_.getInstance_(mContext)
                .requestPermissions(requester, permissions, R.string.permission_rationale_read_external_storage);
        Task<PermissionResult> denied = PermissionService_.getInstance_(mContext)
                .requestPermissions(requester, permissions, R.string.permission_rationale_read_external_storage);
        assertEquals(2, request_codes.size());
        assertFalse(granted.isCompleted());

        // The answers arrive through a second reference, in reverse order.
        PermissionService_ other_reference = PermissionService_.getInstance_(mContext);
        other_reference.onRequestPermissionsResult(requester, request_codes.get(1), permissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(granted.isCompleted());
        other_reference.onRequestPermissionsResult(requester, request_codes.get(0), permissions, new int[] {PackageManager.PERMISSION_GRANTED});

        assertTrue(granted.isCompleted());
        assertTrue(granted.getResult().isGranted());
        assertTrue(denied.isCompleted());
        assertFalse(denied.getResult().isGranted());
    }

    @Test
    public void serializableFragmentKeepsItsArgumentsThroughSerialization() throws Exception {
        Bundle arguments = new Bundle();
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
}
