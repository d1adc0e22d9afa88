package nl.evvevex.psw;

import nl.obrorex.codex.audio.MediaPlayerService_;
import nl.evvevex.psw.data.Preferences_;

/**
 * The application class Android starts. Injects the preferences and the media player bean before
 * the base onCreate runs, and keeps the running instance for getInstance().
 */
public final class Application_
    extends Application
{

    private static Application INSTANCE_;

    /**
     * Null until onCreate has run.
     */
    public static Application getInstance() {
        return INSTANCE_;
    }

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        // Fields are injected and onAfterInject has run before the base onCreate starts.
        init_();
        super.onCreate();
    }

    private void init_() {
        mPreferences = new Preferences_(this);
        mMediaPlayerService = MediaPlayerService_.getInstance_(this);
        onAfterInject();
    }

}
