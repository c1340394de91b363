/*
 * Predicate over any object; its single method lets it be written as a lambda.
 */
package com.intellij.ide.info;

@FunctionalInterface
public interface Validator {
    boolean accept(Object candidate);
}
