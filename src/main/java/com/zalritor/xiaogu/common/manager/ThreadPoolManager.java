/*
 * Holds one shared pool of three fixed threads for download tasks, apart from the short-task pool.
 * Extra tasks wait in the queue until a thread is free.
 */
package com.zalritor.xiaogu.common.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载任务的线程池
 */
public class ThreadPoolManager {
	private static final ThreadPoolManager instance = new ThreadPoolManager();
	private final ExecutorService pool = Executors.newFixedThreadPool(3);

	public static ThreadPoolManager getInstance() {
		return instance;
	}

	public void execute(Runnable task) {
		pool.execute(task);
	}
}
