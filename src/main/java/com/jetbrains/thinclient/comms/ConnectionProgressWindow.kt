package com.jetbrains.thinclient.comms

// A window showing a connection attempt's progress.
interface ConnectionProgressWindow
