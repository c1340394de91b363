package com.jetbrains.codeWithMe.certpath;

/**
 * A token or certificate path that does not pass the checks.
 */
public class InvalidTokenException extends Exception {
    public InvalidTokenException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so its stack trace stays reachable.
     */
    public InvalidTokenException(String message, Throwable cause) {
        super(message, cause);
    }
}
