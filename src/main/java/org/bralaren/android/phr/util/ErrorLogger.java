/*
 * Contract for reporting an error with a tag, message and throwable.
 */
package org.bralaren.android.phr.util;

public interface ErrorLogger {
    void log(String tag, String message, Throwable throwable);
}
