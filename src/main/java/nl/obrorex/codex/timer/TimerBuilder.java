/*
 * Collects Timer settings through chained setters and builds a Timer; threadType defaults to ANY
 * and repeat to false, while the runnable and interval are fixed at construction.
 */
package nl.obrorex.codex.timer;

public class TimerBuilder {
	private final Runnable mRunnable;
	private long mInterval;
	private Timer.ThreadType mThreadType = Timer.ThreadType.ANY;
	private boolean mRepeat = false;

	public TimerBuilder(Runnable runnable, long interval) {
		mInterval = interval;
		mRunnable = runnable;
	}

	public TimerBuilder repeat(boolean repeat) {
		mRepeat = repeat;
		return this;
	}

	public TimerBuilder threadType(Timer.ThreadType threadType) {
		mThreadType = threadType;
		return this;
	}

	public Timer build() {
		return new Timer(mRunnable, mInterval, mRepeat, mThreadType);
	}
}
