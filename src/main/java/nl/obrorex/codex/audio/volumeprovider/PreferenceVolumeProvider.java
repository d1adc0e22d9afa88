/*
 * Supplies the volume read from a float preference field on every getVolume call, so later
 * preference changes apply to subsequent plays.
 */
package nl.obrorex.codex.audio.volumeprovider;

import org.androidannotations.api.sharedpreferences.FloatPrefField;

public class PreferenceVolumeProvider implements VolumeProvider {
    private final FloatPrefField mVolumeField;

    public PreferenceVolumeProvider(FloatPrefField volumeField) {
        mVolumeField = volumeField;
    }

    @Override
    public float getVolume() {
        return mVolumeField.get();
    }
}
