package com.intellij.cwm.connection

// The split connection's manager; named here as a log category.
class ConnectionManager
