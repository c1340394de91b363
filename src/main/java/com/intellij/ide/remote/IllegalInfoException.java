/*
 * Unchecked exception that carries only a message.
 */
package com.intellij.ide.remote;

public class IllegalInfoException extends RuntimeException {
    public IllegalInfoException(String message) {
        super(message);
    }
}
