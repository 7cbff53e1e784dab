package com.velbetec.speechtrainer.worker;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Any worker implementing this interface will have its output queued in {@link #getQueue()}.
 * The queue may be accessed from any thread.
 * 
 * Waiting for the queue's state is synchronized using the object retrieved by calling {@link #getLock()}.
 */
public interface QueueProvider<E> extends Worker {
	/**
	 * Producers add here and consumers poll; the queue is never blocking.
	 */
	ConcurrentLinkedQueue<E> getQueue();
	/**
	 * Consumers wait on this object, and producers notify it after adding.
	 */
	Object getLock();
}
