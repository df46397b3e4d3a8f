package com.landarix.java.sanity;

/**
 * An object broke a MustExist field or its own SanityCheckable rule.
 */
public class SanityException extends Exception {
    public SanityException(String message) {
        super(message);
    }

    public SanityException(Throwable cause) {
        super(cause);
    }
}
