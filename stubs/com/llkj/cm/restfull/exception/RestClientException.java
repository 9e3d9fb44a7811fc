// Stand-in for the DataDroid-style request library (com.llkj.cm.restfull): a failed REST call.
package com.llkj.cm.restfull.exception;

public class RestClientException extends Exception {

    public RestClientException(String message) {
        super(message);
    }

    public RestClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
