package com.jetbrains.codeWithMe.model

// The signature the frontend's agent made.
class SuccessSignRequestResult(val signature: ByteArray) : SignRequestResult()
