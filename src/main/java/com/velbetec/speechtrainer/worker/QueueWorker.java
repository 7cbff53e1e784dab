/*
 * Base for workers that produce elements into their own queue: each runCycle enqueues the result
 * of produceNext, and enqueue notifies the lock after a non-null add; stop notifies it too so
 * waiters recheck.
 */
package com.velbetec.speechtrainer.worker;

import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class QueueWorker<E> extends WorkerBase implements QueueProvider<E> {

	private final ConcurrentLinkedQueue<E> queue;
	
	private final Object lock = new Object();
	
	public QueueWorker() {
		queue = new ConcurrentLinkedQueue<E>();
	}
	
	protected abstract E produceNext();

	@Override
	public Object getLock() {
		return lock;
	}

	protected void enqueue(E elem) {
		// Lets produceNext return null when it has nothing to add.
		if (elem == null){
			return;
		}
		
		queue.add(elem);
		
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	@Override
	public ConcurrentLinkedQueue<E> getQueue() {
		return queue;
	}
	
	@Override
	public void stop(){
		super.stop();
		
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	@Override
	protected void runCycle() {
		enqueue(produceNext());
	}
}
