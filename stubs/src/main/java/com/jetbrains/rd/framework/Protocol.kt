// Stand-in for the host platform's rd framework class Protocol: an established protocol instance.
package com.jetbrains.rd.framework

open class Protocol : IProtocol
