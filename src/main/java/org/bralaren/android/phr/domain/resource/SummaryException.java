/*
 * Checked exceptions for summary failures; the private constructor limits subclasses to the nested
 * two, one carrying a message and one with neither message nor cause.
 */
package org.bralaren.android.phr.domain.resource;

public abstract class SummaryException extends Exception {
    private SummaryException(String message, Throwable cause) {
        super(message, cause);
    }

    public static final class InvalidSummaryException extends SummaryException {
        public InvalidSummaryException(String message) {
            super(message, null);
        }
    }

    public static final class MissingSummaryException extends SummaryException {
        public MissingSummaryException() {
            super(null, null);
        }
    }
}
