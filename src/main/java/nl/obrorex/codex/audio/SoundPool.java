package nl.obrorex.codex.audio;

import android.content.Context;
import android.media.AudioManager;
import android.util.SparseIntArray;

import nl.obrorex.codex.audio.volumeprovider.StaticVolumeProvider;
import nl.obrorex.codex.audio.volumeprovider.VolumeProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Short sound effects from raw resources, loaded up front into an {@link android.media.SoundPool}.
 * Sounds are addressed by their raw resource id; stop() stops the stream last started for it.
 */
public class SoundPool {
    private static final Logger sLogger = LoggerFactory.getLogger(SoundPool.class);

    private final android.media.SoundPool mSoundPool;
    /** Sound ids of the loaded resources, keyed by raw resource id. */
    private final SparseIntArray mSoundIds = new SparseIntArray();
    /** Stream last started per raw resource id. */
    private final SparseIntArray mStreamIds = new SparseIntArray();
    private VolumeProvider mVolumeProvider = new StaticVolumeProvider(1f);

    @SuppressWarnings("deprecation")
    public SoundPool(Context context, int maxStreams, int... rawResourceIds) {
        mSoundPool = new android.media.SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        for (int raw_resource_id : rawResourceIds) {
            mSoundIds.put(raw_resource_id, mSoundPool.load(context, raw_resource_id, 1));
        }
    }

    public void setVolumeProvider(VolumeProvider volumeProvider) {
        mVolumeProvider = volumeProvider;
    }

    /**
     * @return the stream id, 0 when nothing plays
     */
    public int play(int resourceId) {
        return playBuilder(resourceId).build();
    }

    public PlayBuilder playBuilder(int resourceId) {
        return new PlayBuilder(resourceId);
    }

    public void stop(int resourceId) {
        final int stream_id = mStreamIds.get(resourceId);
        if (stream_id != 0) {
            mSoundPool.stop(stream_id);
            mStreamIds.delete(resourceId);
        }
    }

    /**
     * Frees the pool; it must not be used afterwards.
     */
    public void release() {
        mStreamIds.clear();
        mSoundPool.release();
    }

    private int play(int resourceId, float volume, int loop) {
        final int sound_id = mSoundIds.get(resourceId);
        if (sound_id == 0) {
            sLogger.error("sound {} was not loaded in this pool", resourceId);
            return 0;
        }
        final float calculated_volume = mVolumeProvider.getVolume() * volume;
        final int stream_id = mSoundPool.play(sound_id, calculated_volume, calculated_volume, 1, loop, 1f);
        if (stream_id != 0) {
            mStreamIds.put(resourceId, stream_id);
        }
        return stream_id;
    }

    public class PlayBuilder {
        private final int mResourceId;
        private float mVolume = 1f;
        private int mLoop = 0;

        public PlayBuilder(int resourceId) {
            mResourceId = resourceId;
        }

        /** Volume before the volume provider's factor is applied. */
        public PlayBuilder setVolume(float volume) {
            mVolume = volume;
            return this;
        }

        /** Number of repeats after the first play; -1 loops until stop(). */
        public PlayBuilder setLooping(int loop) {
            mLoop = loop;
            return this;
        }

        public int build() {
            return SoundPool.this.play(mResourceId, mVolume, mLoop);
        }
    }
}
