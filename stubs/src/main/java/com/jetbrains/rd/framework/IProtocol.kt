// Stand-in for the host platform's rd framework type IProtocol: the protocol seen by its users.
package com.jetbrains.rd.framework

interface IProtocol
