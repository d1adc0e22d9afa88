/*
 * Returns the volume factor fixed at construction on every call; nothing checks its range.
 */
package nl.obrorex.codex.audio.volumeprovider;

public class StaticVolumeProvider implements VolumeProvider {
    private final float mVolume;

    public StaticVolumeProvider(float volume) {
        mVolume = volume;
    }

    @Override
    public float getVolume() {
        return mVolume;
    }
}
