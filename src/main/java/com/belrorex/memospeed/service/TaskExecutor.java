/*
 * A lazily created singleton with two pools. execute runs independent tasks such as ad loads,
 * token sends and player syncs in parallel. executeSerial runs server requests one at a time in
 * the order they were submitted.
 */
package com.belrorex.memospeed.service;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

	private ThreadPoolExecutor executor;
	private ThreadPoolExecutor serialExecutor;
	private static TaskExecutor instance;
	
	private TaskExecutor() {
		int cores = Runtime.getRuntime().availableProcessors();
		// Half the cores, rounded up: 8 cores give 4 and 3 give 2. Because the queue is unbounded,
		// the pool stays at this core size and extra tasks wait in the queue.
		int halfCores = cores % 2 == 0 ? cores / 2 : cores / 2 + 1;
        TimeUnit unit = TimeUnit.SECONDS;
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
        BlockingQueue<Runnable> queueSerial = new LinkedBlockingQueue<Runnable>();
        executor = new ThreadPoolExecutor(halfCores, halfCores + 1, 1, unit,
								workQueue);
        serialExecutor = new ThreadPoolExecutor(1, 1, 1, unit,
								queueSerial);
	}
	
	private static TaskExecutor getInstance() {
		if (instance == null) {
			instance = new TaskExecutor();
		}
		return instance;
	}
	
	public static void execute(Runnable task) {
		getInstance().executor.execute(task);
	}
	
	public static void executeSerial(Runnable task) {
		getInstance().serialExecutor.execute(task);
	}
	
}
