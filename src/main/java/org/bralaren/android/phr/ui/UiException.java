/*
 * A checked exception whose only concrete subtype carries a message and no cause.
 */
package org.bralaren.android.phr.ui;

abstract public class UiException extends Exception {
    /**
     * Private, so only nested classes can subclass it.
     */
    private UiException(String message, Throwable cause) {
        super(message, cause);
    }

    public static final class MessageException extends UiException {
        public MessageException(String message) {
            super(message, null);
        }
    }
}
