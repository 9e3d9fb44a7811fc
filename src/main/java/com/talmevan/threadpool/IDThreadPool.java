/*
 * Contract for a task pool that queues flagged tasks by priority and cancels them by id, flag or
 * all.
 */
package com.talmevan.threadpool;

public interface IDThreadPool {
	int getTaskCount();
	void put(String flag, IPriorityTask task, TaskPriority pro);
	void shutdownNow();
	void cancelQueueByTaskID(int id);
	void cancelQueueByCategory(String flag);
}
