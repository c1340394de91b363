@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.jetbrains.rdserver.lux.awt.peer

import java.awt.peer.WindowPeer

// The peer of a window of the backend shown remotely.
abstract class LuxWindowPeer : WindowPeer
