package com.intellij.platform.split.connection.buffered

/** Marks an optional ability of a connection. */
interface Capability
