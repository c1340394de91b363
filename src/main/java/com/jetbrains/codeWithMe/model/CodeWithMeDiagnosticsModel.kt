package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall

// Protocol model of the diagnostics the frontend asks its backend for.
class DiagnosticsFingerprints(val fingerprints: List<String>?)

class CodeWithMeDiagnosticsModel {
  val getFingerprints = RdCall<Unit, DiagnosticsFingerprints>()
}

/**
 * Created on first access per protocol, and later reads return that same registered instance.
 */
val IProtocol.codeWithMeDiagnosticsModel: CodeWithMeDiagnosticsModel
  get() = getOrCreateExtension(CodeWithMeDiagnosticsModel::class) { CodeWithMeDiagnosticsModel() }
