/*
 * An enum with no constants, so its variables can only hold null.
 */
package com.talmevan.threadpool;

public enum TaskPriority {
}
