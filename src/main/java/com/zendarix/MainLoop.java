package com.zendarix;

/**
 * A thread that calls init once, then update once a frame with the milliseconds since the
 * previous frame, sleeping the interval between frames. The loop can be paused, resumed and
 * stopped; a stopped loop is not started again.
 */
public abstract class MainLoop extends Thread {

	private volatile int interval;

	private volatile boolean running = true;

	private volatile boolean paused = false;

	private final Object lock = new Object();

	public MainLoop(int interval) {
		this.interval = interval;
	}

	/** Called once on the loop thread before the first frame. */
	protected void init() {
	}

	/** Called once a frame on the loop thread. */
	protected void update(long delta) {
	}

	/** Called after the loop has been told to stop, on the thread that stopped it. */
	protected void done() {
	}

	/** Returns the interval to sleep after a frame that took delta ms since the previous one. */
	protected int adjustInterval(long delta) {
		return getInterval();
	}

	public int getInterval() {
		return interval;
	}

	public void run() {
		init();
		long last = System.currentTimeMillis();
		while (running) {
			synchronized (lock) {
				while (paused && running) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
					}
				}
			}
			if (!running) {
				break;
			}
			long now = System.currentTimeMillis();
			long delta = now - last;
			last = now;
			update(delta);
			interval = adjustInterval(delta);
			synchronized (lock) {
				if (running && !paused && interval > 0) {
					try {
						lock.wait(interval);
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}

	/** Starts the loop thread; does nothing when it was started before. */
	public synchronized void startMainLoop() {
		if (getState() == Thread.State.NEW) {
			start();
		}
	}

	/** Ends the loop after the current frame, waking it when paused. */
	public void stopMainLoop() {
		synchronized (lock) {
			running = false;
			lock.notifyAll();
		}
		if (Thread.currentThread() != this) {
			done();
		}
	}

	public void pauseMainLoop() {
		paused = true;
	}

	public void resumeMainLoop() {
		synchronized (lock) {
			paused = false;
			lock.notifyAll();
		}
	}
}
