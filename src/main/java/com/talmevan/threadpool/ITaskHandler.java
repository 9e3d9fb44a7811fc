/*
 * Receives the response string of a finished task.
 */
package com.talmevan.threadpool;

public interface ITaskHandler {
    public void onFinish(String response);
}
