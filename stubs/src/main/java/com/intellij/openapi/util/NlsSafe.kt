// Stand-in for the host platform's @NlsSafe: marks a text that needs no translation.
package com.intellij.openapi.util

@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE, AnnotationTarget.FIELD, AnnotationTarget.FUNCTION)
annotation class NlsSafe
