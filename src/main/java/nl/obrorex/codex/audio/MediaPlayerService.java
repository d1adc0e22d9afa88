/*
 * Plays raw sound resources through one MediaPlayer each, inside a single app-wide bean, and hands
 * back the player's audio session id as the handle. Live players are kept in a list, and pause,
 * resume and stop look them up by that id. Both completion and stop remove the player from the
 * list and release it. Volumes passed in are scaled by the current volume provider, which starts
 * as a fixed 1.
 */
package nl.obrorex.codex.audio;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

import nl.obrorex.codex.audio.volumeprovider.StaticVolumeProvider;
import nl.obrorex.codex.audio.volumeprovider.VolumeProvider;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EBean(scope = EBean.Scope.Singleton)
public class MediaPlayerService implements SoundInterface<Integer, Integer, MediaPlayerService.PlayBuilder> {
    private static final Logger sLogger = LoggerFactory.getLogger(MediaPlayerService.class);

    @RootContext
    protected Context mContext;

    private VolumeProvider mVolumeProvider = new StaticVolumeProvider(1f);
    /**
     * Holds only players that are playing or paused. A looping player never completes, so it stays
     * here until stop is called.
     */
    private List<MediaPlayer> mMediaPlayers = new ArrayList<>();

    public void setVolumeProvider(VolumeProvider volumeProvider) {
        mVolumeProvider = volumeProvider;
    }

    public void setVolume(float volume) {
        mVolumeProvider = new StaticVolumeProvider(volume);
    }

    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            onStop(mediaPlayer);
        }
    };

    public Integer play(final int resourceId, final float volumeLeft, final float volumeRight, final boolean loop) {
        // The provider volume scales each channel: provider 0.5 with left 1 and right 0.4 gives
        // 0.5 and 0.2.
        final float calculated_volume_left = mVolumeProvider.getVolume() * volumeLeft,
                    calculated_volume_right = mVolumeProvider.getVolume() * volumeRight;
        // When both products are zero or below, or the sound cannot be opened, no player is
        // created and the method returns null.
        if (calculated_volume_left > 0 || calculated_volume_right > 0) {
            MediaPlayer mediaPlayer = MediaPlayer.create(mContext, resourceId);
            if (mediaPlayer == null) {
                return null;
            }
            mediaPlayer.setVolume(calculated_volume_left, calculated_volume_right);
            mediaPlayer.setOnCompletionListener(mOnCompletionListener);
            mediaPlayer.setLooping(loop);
            // The listener and the list entry are in place before start, so a completion can find
            // and remove this player.
            mMediaPlayers.add(mediaPlayer);
            mediaPlayer.start();
            if (sLogger.isDebugEnabled()) {
                sLogger.debug("[session {}] play start", mediaPlayer.getAudioSessionId());
            }
            // The session id becomes the handle for pause, resume and stop.
            return mediaPlayer.getAudioSessionId();
        }
        return null;
    }

    private MediaPlayer getMediaPlayer(final int identifier) {
        // Linear search that returns the first player with this session id. Unknown or released
        // ids give null, which makes pause, resume and stop do nothing.
        for (MediaPlayer mediaPlayer : mMediaPlayers) {
            if (mediaPlayer.getAudioSessionId() == identifier) {
                return mediaPlayer;
            }
        }
        return null;
    }

    @Override
    public Integer play(Integer resourceId) {
        return playBuilder(resourceId).build();
    }

    @Override
    public PlayBuilder playBuilder(Integer resourceId) {
        return new PlayBuilder(resourceId);
    }

    @Override
    public void pause(Integer identifier) {
        final MediaPlayer mediaPlayer = getMediaPlayer(identifier);
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void resume(Integer identifier) {
        final MediaPlayer mediaPlayer = getMediaPlayer(identifier);
        if (mediaPlayer != null) {
            // MediaPlayer.start continues a paused player from its current position.
            mediaPlayer.start();
        }
    }

    @Override
    public void stop(Integer identifier) {
        final MediaPlayer mediaPlayer = getMediaPlayer(identifier);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            onStop(mediaPlayer);
        }
    }

    /**
     * Shared by completion and stop. After release the player cannot be used again, so it is
     * dropped from the list first.
     */
    private void onStop(final MediaPlayer mediaPlayer) {
        if (sLogger.isDebugEnabled()) {
            sLogger.debug("[session {}] stopped", mediaPlayer.getAudioSessionId());
        }
        mMediaPlayers.remove(mediaPlayer);
        mediaPlayer.release();
    }

    public class PlayBuilder {
        private final int mResourceId;
        /**
         * The defaults are full volume on both channels without looping, so play(resourceId) uses
         * only the provider volume.
         */
        private float mVolumeLeft = 1, mVolumeRight = 1;
        private boolean mLooping = false;

        public PlayBuilder(int resourceId) {
            mResourceId = resourceId;
        }

        public PlayBuilder setVolume(float left, float right) {
            mVolumeLeft = left;
            mVolumeRight = right;
            return this;
        }

        public PlayBuilder setVolume(float volume) {
            setVolume(volume, volume);
            return this;
        }

        public PlayBuilder setLooping(boolean looping) {
            mLooping = looping;
            return this;
        }

        public Integer build() {
            return MediaPlayerService.this.play(mResourceId, mVolumeLeft, mVolumeRight, mLooping);
        }
    }
}
