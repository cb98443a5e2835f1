/*
 * Runs tasks on one static pool with five core threads, growing to eight only once the 72-slot
 * queue is full; extra threads idle for five seconds end.
 */
package com.quatetix.api.lib.async;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncExecutor {
	private static final ThreadPoolExecutor threadPool;
	static {
		threadPool = new ThreadPoolExecutor(5, 8, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(72));  //corepoolsize,maxpoolsize,keepalive,timeunit,workQueue
	}
	public static void execute(Runnable task) {
		threadPool.execute(task);
	}
}
