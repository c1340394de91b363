// Stand-in for the host platform's IJTracer: the OpenTelemetry tracer that TelemetryManager gives.
package com.intellij.platform.diagnostic.telemetry

typealias IJTracer = io.opentelemetry.api.trace.Tracer
