/*
 * Runs a Runnable after a delay, once or repeatedly, on the kind of thread ThreadType asks for.
 * start() makes a java.util.Timer and schedules a one-shot task. After each run, the task either
 * schedules the next one-shot task on the same timer, or, for a single run, clears the flag and
 * cancels the timer. The flag and the current timer change only under this object's lock.
 */
package nl.obrorex.codex.timer;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

public class Timer {

	public enum ThreadType {
		UI,
		BACKGROUND,
		ANY
	}

	/** A cancelled java.util.Timer takes no new task, so each start() makes a new one. */
	private java.util.Timer mTimer;
	private final Runnable mRunnable;
	private final long mInterval;
	private final boolean mRepeat;
	private final ThreadType mThreadType;

	private boolean mIsScheduled = false;

	public Timer(Runnable runnable, long millis, boolean repeat, ThreadType threadType) {
		mRunnable = runnable;
		mInterval = millis;
		mRepeat = repeat;
		mThreadType = threadType;
	}

	public static TimerBuilder builder(Runnable runnable, long interval) {
		return new TimerBuilder(runnable, interval);
	}

	public synchronized void start() {
		if (!mIsScheduled) {
			mIsScheduled = true;
			mTimer = new java.util.Timer();
			scheduleUpdate();
		}
	}

	public synchronized void stop() {
		mIsScheduled = false;
		if (mTimer != null) mTimer.cancel();
	}

	/**
	 * Each repeat is a new one-shot task, so the next delay starts after the runnable returns or
	 * is posted, not at a fixed rate.
	 */
	private synchronized void scheduleUpdate() {
		if (mIsScheduled) {
			final java.util.Timer timer = mTimer;
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Called outside the lock, so a slow runnable does not hold up start() or
					// stop().
					callRunnable();

					synchronized (Timer.this) {
						// After a stop, and perhaps a new start, this run's timer is no longer used.
						if (timer != mTimer) return;
						if (mRepeat) {
							scheduleUpdate();
						} else {
							mIsScheduled = false;
							mTimer.cancel();
						}
					}
				}
			}, mInterval);
		};
	}

	private void callRunnable() {
		// Tasks run on the java.util.Timer's own thread rather than the main thread, so from this
		// path BACKGROUND runs inline and UI posts to the main looper.
		switch (mThreadType) {
			case ANY:
				mRunnable.run();
				break;
			case BACKGROUND:
				if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
					mRunnable.run();
				} else {
					new Thread(mRunnable).start();
				}
				break;
			case UI:
				if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
					Handler uiHandler = new Handler(Looper.getMainLooper());
					uiHandler.post(mRunnable);
				} else {
					mRunnable.run();
				}
				break;
		}
	}
}
