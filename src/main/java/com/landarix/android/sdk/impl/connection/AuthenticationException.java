package com.landarix.android.sdk.impl.connection;

/**
 * The server refused the client id and key (HTTP 403).
 */
public class AuthenticationException extends Exception {

    private static final long serialVersionUID = 1L;

    public AuthenticationException() {
        super("Authentication failed");
    }
}
