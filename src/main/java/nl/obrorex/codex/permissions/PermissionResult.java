package nl.obrorex.codex.permissions;

public class PermissionResult {
    private final boolean mGranted;

    public PermissionResult(boolean granted) {
        mGranted = granted;
    }

    /**
     * True only when every requested permission was granted.
     */
    public boolean isGranted() {
        return mGranted;
    }
}
