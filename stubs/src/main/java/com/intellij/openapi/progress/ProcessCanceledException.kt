// Stand-in for the host platform's exception that ends cancelled work.
package com.intellij.openapi.progress

class ProcessCanceledException : RuntimeException()
