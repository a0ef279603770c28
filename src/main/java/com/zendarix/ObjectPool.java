package com.zendarix;

import java.util.Vector;

/**
 * Keeps up to a fixed number of unused objects of one class for reuse, and makes a new one when
 * none is kept.
 */
public class ObjectPool {

	private final Class type;

	private final int capacity;

	private final Vector free;

	public ObjectPool(Class type, int capacity) {
		this.type = type;
		this.capacity = capacity;
		this.free = new Vector(capacity);
	}

	/** Returns a kept object, or a new instance of the pool's class. */
	public synchronized Object get() {
		if (!free.isEmpty()) {
			Object o = free.lastElement();
			free.removeElementAt(free.size() - 1);
			return o;
		}
		try {
			return type.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Unable to create " + type.getName(), e);
		}
	}

	/** Keeps an object for reuse; it is dropped when the pool is full. */
	public synchronized void put(Object o) {
		if (free.size() < capacity && !free.contains(o)) {
			free.addElement(o);
		}
	}

	/** Keeps each element of the vector (not the vector itself). */
	public synchronized void put(Vector objects) {
		for (int i = 0; i < objects.size(); i++) {
			put(objects.elementAt(i));
		}
	}
}
