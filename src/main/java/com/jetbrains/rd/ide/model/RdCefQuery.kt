package com.jetbrains.rd.ide.model

// Protocol models of a web view's JavaScript query sent from the frontend, the frame it comes from, and the answer.
class RdCefFrame(val identifier: String, val url: String)

class RdCefQuery(val queryId: Long, val request: String, val persistent: Boolean, val frame: RdCefFrame)

open class RdCefQueryResponse

/**
 * response may be null even on success.
 */
class RdCefQuerySuccess(val response: String?) : RdCefQueryResponse()

/**
 * errorMessage may be null, leaving errorCode as the only detail.
 */
class RdCefQueryFailure(val errorCode: Int, val errorMessage: String?) : RdCefQueryResponse()
