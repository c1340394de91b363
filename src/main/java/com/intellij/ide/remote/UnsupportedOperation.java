/*
 * Unchecked exception with no message or cause.
 */
package com.intellij.ide.remote;

public class UnsupportedOperation extends RuntimeException {
}
