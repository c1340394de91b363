package com.intellij.platform.split.connection.i

import com.jetbrains.rd.util.reactive.ISource

// A wire of a client's split connection on the backend: its connection, whose settings tell whether the wire is
// authorized and whose states it hands on.
abstract class A {
  abstract fun i(): Connection?

  abstract class Connection : ISource<D> {
    abstract fun i(): Settings?
  }

  abstract class Settings {
    abstract fun w(): Boolean
  }
}

// A state of a split connection; H.d and N.d are the states of a live one.
open class D

object H {
  /**
   * H.d and N.d are each one D instance; D defines no equals, so states are told apart by
   * reference.
   */
  val d = D()
}

object N {
  val d = D()
}

// The outcome of a wire's connection request.
enum class z { DECLINED, USER_DECLINED, GUEST_LIMIT_REACHED, ACCEPTED, PASSWORD_REQUIRED }
