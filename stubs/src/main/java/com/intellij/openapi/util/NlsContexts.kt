// Stand-in for the host platform's NlsContexts: annotations that tell where a text is shown.
package com.intellij.openapi.util

interface NlsContexts {
  @Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE, AnnotationTarget.FIELD)
  annotation class NotificationTitle

  @Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE, AnnotationTarget.FIELD)
  annotation class NotificationContent

  @Target(AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
  annotation class ConfigurableName
}
