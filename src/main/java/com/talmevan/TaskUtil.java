/*
 * Utility class that declares no members.
 */
package com.talmevan;

public class TaskUtil {
}
