// Stand-in for the DataDroid-style request library (com.llkj.cm.restfull): base of the app's request manager.
package com.llkj.cm.restfull.requestmanager;

public abstract class RequestManager {
}
