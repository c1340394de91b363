package com.jetbrains.thinclient.ui

import com.jetbrains.rd.util.lifetime.Lifetime

/** Calls [listener] on each change of the displays while this lifetime lives. */
fun Lifetime.addDisplayChangeListener(listener: () -> Unit) {}
