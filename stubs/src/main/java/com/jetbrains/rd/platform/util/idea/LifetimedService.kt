// Stand-in for the rd platform's LifetimedService: the base of services that live for a lifetime.
package com.jetbrains.rd.platform.util.idea

abstract class LifetimedService
