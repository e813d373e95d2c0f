/*
 * Holds one shared pool of three fixed threads for short background tasks. Tasks beyond three wait
 * in the pool's queue in the order they were submitted.
 */
package com.zalritor.xiaogu.common.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程
 */
public class ThreadManager {
	private static final ThreadManager instance = new ThreadManager();
	private final ExecutorService shortPool = Executors.newFixedThreadPool(3);

	public static ThreadManager getInstance() {
		return instance;
	}

	/** 执行耗时短的任务 */
	public void executeShortTask(Runnable task) {
		shortPool.execute(task);
	}
}
