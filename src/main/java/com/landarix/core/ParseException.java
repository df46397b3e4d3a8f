package com.landarix.core;

/**
 * JSON from the server that could not be read into the SDK's model, or that was read but broke a
 * sanity rule.
 */
public class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }

    public ParseException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
