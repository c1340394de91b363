package com.jetbrains.rd.platform.codeWithMe.unattendedHost.metrics

// How a host metric stands against its limits.
enum class MetricsStatus { NORMAL, WARNING, WARNING_RESOURCES_LOW, DANGER, DANGER_RESOURCES_CRITICAL }
