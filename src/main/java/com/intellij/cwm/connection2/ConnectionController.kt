package com.intellij.cwm.connection2

// Drives a connection attempt; its log category is shared by the progress dialog listeners.
class ConnectionController
