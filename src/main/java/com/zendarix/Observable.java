package com.zendarix;

import java.util.Vector;

/**
 * Keeps a list of observers and tells each of them when something changed. Unlike
 * java.util.Observable there is no changed flag: every notify reaches every observer.
 */
public class Observable {

	/**
	 * Receives the notifications of the Observables it is registered with.
	 */
	public interface Observer {
		/**
		 * Called on each notify with the Observable that changed and the argument it was given.
		 */
		void update(Observable source, Object arg);
	}

	/** Created on the first registration. */
	private Vector observers;

	/**
	 * Registers an observer; one already registered is not added twice.
	 */
	public synchronized void addObserver(Observer observer) {
		if (observers == null) {
			observers = new Vector();
		}
		if (!observers.contains(observer)) {
			observers.addElement(observer);
		}
	}

	public synchronized void removeObserver(Observer observer) {
		if (observers != null) {
			observers.removeElement(observer);
		}
	}

	public synchronized void removeAllObservers() {
		if (observers != null) {
			observers.removeAllElements();
		}
	}

	public void notifyObservers() {
		notifyObservers(null);
	}

	/**
	 * Calls update on every observer registered now. Observers may register and unregister
	 * during the calls, so a snapshot is walked.
	 */
	public void notifyObservers(Object arg) {
		Object[] snapshot;
		synchronized (this) {
			if (observers == null || observers.isEmpty()) {
				return;
			}
			snapshot = observers.toArray();
		}
		for (int i = 0; i < snapshot.length; i++) {
			((Observer) snapshot[i]).update(this, arg);
		}
	}
}
