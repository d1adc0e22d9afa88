package nl.obrorex.codex.audio.volumeprovider;

/**
 * Supplies the factor (0 to 1) applied to the volume of every sound played.
 */
public interface VolumeProvider {
    float getVolume();
}
