/*
 * Keeps a process-wide cancel flag and the cancellable mutexes that are waiting. Each
 * ZoopCancellableMutex registers itself on creation and leaves the list when it is counted down or
 * awaited. cancelHit sets the flag and counts down every registered mutex, which wakes the threads
 * blocked on them. resetCancelManager drops the instance, so the next getInstance starts
 * uncancelled with an empty list.
 */
package com.welvetix.zoopandroidsdk.commons;

import com.welvetix.zoopandroidsdk.terminal.ZoopTerminalException;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;

public class ZoopCancelManager {
	
	private static ZoopCancelManager instance = null;
	Boolean cancelled = false;
	
	public static void resetCancelManager() {
		instance = null;
	}
	
	
	private Vector<ZoopCancellableMutex> vectorMutexToReleaseInCaseOfCancel = new Vector<ZoopCancellableMutex>();
	
	private ZoopCancelManager() {

		
	}
	
	public static synchronized ZoopCancelManager getInstance() {
		if (null == instance) {
			instance = new ZoopCancelManager();
		}
		return instance;
	}
	
	public boolean isCancelled() {
		synchronized (cancelled) {
			return cancelled;
		}
	}
	
	public void addCancellableMutex(ZoopCancellableMutex zcm) {
		//Add the zcm;
		vectorMutexToReleaseInCaseOfCancel.add(zcm);
	}
	
	public boolean cancelHit() throws ZoopTerminalException {
		boolean toRet = true;
		try {
			cancelled = true;
			// Walks from the end because each countDown removes that mutex from the vector, and
			// removing index i leaves i-1 valid.
			int i = vectorMutexToReleaseInCaseOfCancel.size() - 1;
			while(i >= 0) {
				ZoopCancellableMutex mutex = vectorMutexToReleaseInCaseOfCancel.get(i);
				mutex.cancelAwait();
				i--;
			}
			
		} catch (Exception e) {
			ZLog.exception(677436, e);
			toRet = false;
		}
		
		
		return toRet;
	}
	
	public void removeCancellableMutex(CountDownLatch checkMutex) {
		vectorMutexToReleaseInCaseOfCancel.remove(checkMutex);
	}
	
}
