/*
 * Builds the single NpoComScoreService instance from an application context and queues its send
 * methods on BackgroundExecutor's serial "comScore" queue. This singleton is separate from
 * ComScoreService_'s, with its own StreamSense and its own remembered prid. Creating it also runs
 * onAfterInject, which sets the process-wide comScore options again. Each override wraps the
 * parent's method in a task that reports errors to the default uncaught exception handler.
 */
package nl.obrorex.comscore.services;

import android.content.Context;

import com.comscore.streaming.StreamSenseEventType;

import java.util.Map;

import nl.obrorex.comscore.annotations.Nullable;
import nl.obrorex.comscore.data.ComScoreConfiguration;
import nl.obrorex.comscore.event.ComScoreEventType;
import nl.obrorex.comscore.scripting.VariableProvider;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NpoComScoreService_ extends NpoComScoreService {
    /**
     * Created once by getInstance_ and reused; the context passed on later calls is ignored.
     */
    private static NpoComScoreService_ instance_;

    private Context context_;

    private NpoComScoreService_(Context context) {
        super();
        context_ = context;
    }

    /**
     * Keeps only the application context, so an Activity passed in is not held by the singleton.
     */
    public static NpoComScoreService_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clears the view-change notifier while the object is built and then restores the
            // previous one.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new NpoComScoreService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Sets mRootContext first because onAfterInject reads it to configure comScore.
     */
    private void init_() {
        mRootContext = context_;
        onAfterInject();
    }

    /**
     * Returns at once, and the work runs on BackgroundExecutor after the calls queued before it,
     * one at a time. Any Throwable, including a rejected configuration, goes to the default
     * uncaught exception handler instead of the caller.
     */
    @Override
    public void sendEvent(final ComScoreConfiguration configuration, final ComScoreEventType type, final String name, final Map<String, String> labels, final @Nullable VariableProvider variableProvider) {
        // Empty id, zero delay and serial key "comScore" run this after tasks already queued under
        // that key, including ones from ComScoreService_.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "comScore") {
                                       @Override
                                       public void execute() {
                                           try {
                                               NpoComScoreService_.super.sendEvent(configuration, type, name, labels, variableProvider);
                                           } catch (Throwable e) {
                                               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                                           }
                                       }
                                   }
        );
    }

    /**
     * Queued like the send methods, so the clip set here is in place before stream events queued
     * later.
     */
    @Override
    public void setClipLabels(final ComScoreConfiguration configuration, final Map<String, String> labels, final @Nullable VariableProvider variableProvider) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "comScore") {
                                       @Override
                                       public void execute() {
                                           try {
                                               NpoComScoreService_.super.setClipLabels(configuration, labels, variableProvider);
                                           } catch (Throwable e) {
                                               // A rejected configuration or library error surfaces
                                               // here, after the caller has returned.
                                               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                                           }
                                       }
                                   }
        );
    }

    /**
     * The builder from event has already updated the remembered prid before this queued send runs.
     */
    @Override
    public void sendEvent(final ComScoreConfiguration configuration, final StreamSenseEventType type, final long position, final Map<String, String> labels, final @Nullable VariableProvider variableProvider) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "comScore") {
                                       @Override
                                       public void execute() {
                                           try {
                                               NpoComScoreService_.super.sendEvent(configuration, type, position, labels, variableProvider);
                                           } catch (Throwable e) {
                                               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                                           }
                                       }
                                   }
        );
    }

}
