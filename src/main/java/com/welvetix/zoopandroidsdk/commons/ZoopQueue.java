package com.welvetix.zoopandroidsdk.commons;

import java.util.Vector;

public class ZoopQueue {
	private static ZoopQueue instance = null;

	/**
	 * Lazily created on first call.
	 */
	public static synchronized ZoopQueue getInstance() {
		if (instance == null) {
			instance = new ZoopQueue();
		}

		return instance;
	}

	
	
	Vector<Runnable> vectorQueueDispatcher = new Vector<>();

	private boolean sendLogRealTime = false;

	ZoopQueueThread queueThread = null;

	/**
	 * maxQueueLimit is not applied; the runnable is appended and stays queued until removed, being
	 * run again on every pass.
	 */
	public synchronized void addQueuedRunnable(Runnable runnableToQueue, int maxQueueLimit) {

		vectorQueueDispatcher.add(runnableToQueue);

		// Only one worker runs at a time; once its loop has ended, a later add starts a new one.
		if ( null == queueThread || !queueThread.isAlive() ) {
			queueThread = new ZoopQueueThread();
			queueThread.start();
		}

	}
	public void removeQueuedRunnable(Runnable runnableToQueue) {
		vectorQueueDispatcher.remove(runnableToQueue);
	}

	private  class ZoopQueueThread extends Thread
	{ 
		public ZoopQueueThread( ) {
			super("Zoop QT");
		}
		@Override
		public void run() {
			int i=0;
			int dispatchQueueCount=0;

			dispatchQueueCount = vectorQueueDispatcher.size();
			// The worker exits as soon as a pass finds the queue empty; the next add starts another.
			while ( dispatchQueueCount > 0 )
			{
				try {
					for (i = 0; i < dispatchQueueCount; i++) {
						vectorQueueDispatcher.get(i).run();
					}

					// Sleeps the configured number of seconds between passes, multiplied by 1000
					// to get milliseconds.
					Thread.sleep(APIParameters.getInstance().getIntParameter(APISettingsConstants.ZoopQueue_SleepBetweenEachCicleInSeconds) * 1000);

					dispatchQueueCount = vectorQueueDispatcher.size();
				}
				catch ( Exception e ) {
					ZLog.exception(677583, e);
					// A runnable removed during the pass shrinks the queue.
					dispatchQueueCount = vectorQueueDispatcher.size();
				}
			}

		}
	}

	
	
}
