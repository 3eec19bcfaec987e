/*
 * Lazily starts one background thread with its own Looper and hands out a Handler bound to it for
 * posting work. getHandler waits up to one second on lock for run to create the Handler. It
 * returns null if the Handler is not ready by then or the wait is interrupted.
 */
package com.lenovo.lsf.support;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class WorkerThread extends Thread {

	private static WorkerThread instance;
	
	private Handler handler = null;

	private Object lock = new Object();	
	
	private WorkerThread() {
	}

	public static synchronized WorkerThread getInstance() {
		if (instance == null) {
			instance = new WorkerThread();
			instance.start();
		}
		return instance;
	}

	public Handler getHandler() {
		synchronized (lock) {
			if (handler == null) {			
				try {
					lock.wait(1000);
				} catch (InterruptedException ie) {
				}
			}
		}
		Log.d("WorkerThread", "Return handler = " + handler);
		return handler;		
	}	
	
	@Override
	public void run() {
		long time = System.currentTimeMillis();
		Looper.prepare();

		synchronized (lock) {
			// Created after Looper.prepare so it binds to this thread's looper; notify wakes a
			// getHandler caller waiting on lock.
			handler = new Handler();
			lock.notify();
		}
		Log.d("WorkerThread", "New handler time = "
				+ (System.currentTimeMillis() - time));
		Looper.loop();
	}
}
