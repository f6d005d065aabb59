package com.welvetix.zoopandroidsdk.commons;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A latch that registers itself for cancellation on construction and unregisters itself after any
 * await or countDown.
 */
public class ZoopCancellableMutex extends CountDownLatch{

	Boolean wasCancelled = false; 
	String mutexValue = null;
	
	public ZoopCancellableMutex(int count) {
		super(count);
		ZoopCancelManager.getInstance().addCancellableMutex(this);
		mutexValue = this.toString();
	}

	/**
	 * Causes the current thread to wait until the latch has counted down to zero, unless the thread is interrupted.
	 */
	@Override
	public void await() throws InterruptedException {
		super.await();
		ZoopCancelManager.getInstance().removeCancellableMutex(this);
	}

	/**
	 * Causes the current thread to wait until the latch has counted down to zero, unless the thread is interrupted, or the specified waiting time elapses.
	 */
	@Override
	public boolean await(long timeout, TimeUnit unit)
			throws InterruptedException {
		boolean toRet = super.await(timeout, unit);
		
		ZoopCancelManager.getInstance().removeCancellableMutex(this);
		
		return toRet;
	}

	/**
	 * The cancel flag is set before counting down, so a waiter that wakes can see it. A single
	 * countDown fully releases only a latch created with count 1.
	 */
	public void cancelAwait() {
		// Release the mutex;
		synchronized (wasCancelled) {
			wasCancelled = true;
			countDown();
		}
	}

	
	@Override
	public void countDown() {
		// Unregisters after the first countDown even when the count is still above zero, so a
		// later cancel cannot reach this latch.
		super.countDown();
		ZoopCancelManager.getInstance().removeCancellableMutex(this);
	}

	public synchronized boolean wasCancelled(){
		return wasCancelled;
	}
}
