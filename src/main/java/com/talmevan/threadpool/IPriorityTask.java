/*
 * Contract for tasks placed in the pool, with a run method, a flag and listener hooks.
 */
package com.talmevan.threadpool;

public interface IPriorityTask {
	boolean onRepeatPut(IPriorityTask task);

	void run();

	String getFlag();

	void isolateFlag();

	boolean unregisterListener(int id);
}
