/*
 * Keeps at most a fixed number of items in arrival order, backed by a bounded queue. Once the
 * buffer is full, each add drops the oldest item to make room and returns it.
 */
package com.draviria.util;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class CircularBuffer<T> {

	private ArrayBlockingQueue<T> blockingQueue;
	private int capacity;

	public CircularBuffer(int capacity) {
		blockingQueue = new ArrayBlockingQueue<T>(capacity);
		this.capacity = capacity;
	}

	public T add(T t) {
		T evictedObj = null;
		// Evicting first frees a slot, so put does not wait when a single thread is adding.
		if (blockingQueue.size() >= capacity) {
			evictedObj = blockingQueue.remove();
		}
		try {
			blockingQueue.put(t);
		} catch (InterruptedException interruptedEx) {
			throw new NullPointerException(interruptedEx.getMessage()
					+ " while putting element in the blocking queue");
		}
		return evictedObj;
	}

	public T remove() {
		// Returns null rather than throwing when the buffer is empty.
		return (blockingQueue.size() > 0) ? blockingQueue.remove() : null;
	}

	public int size() {
		return blockingQueue.size();
	}

	public int capacity() {
		return capacity;
	}

	@SuppressWarnings("unchecked")
	public List<T> toList() {
		return Arrays.asList((T[]) blockingQueue.toArray());
	}

	public static void main(String[] args) {
		CircularBuffer<String> cb = new CircularBuffer<String>(40);
		for (int i = 0; i < 25; i++) {
			cb.add("Hello " + i + ", ");
		}
		System.out.println(cb.toList().toString());
		// With capacity 40, the first 25 adds fit; of the next 25, the last 10 evict items 0 to 9
		// from the first round, so the second print starts at Hello 10.
		for (int i = 0; i < 25; i++) {
			cb.add("Hello " + i + ", ");
		}
		System.out.println(cb.toList().toString());
	}

}
