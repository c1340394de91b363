// Stand-in for the host platform's LifetimedService: a base class of services.
package com.jetbrains.rd.platform.util.idea

abstract class LifetimedService
