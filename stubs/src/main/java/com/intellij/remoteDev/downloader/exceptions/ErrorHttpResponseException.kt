// Stand-in for the host platform's ErrorHttpResponseException: an HTTP answer with an error code.
package com.intellij.remoteDev.downloader.exceptions

class ErrorHttpResponseException(val responseCode: Int, val presentableMessage: String) : Exception(presentableMessage)
