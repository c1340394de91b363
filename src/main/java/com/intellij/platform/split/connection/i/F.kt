package com.intellij.platform.split.connection.i

// Wire statistics of the split connection.
abstract class F {
  class w {
    class i
  }

  /**
   * Returns K, whose only value is PerEntity.
   */
  abstract fun i(): com.intellij.platform.split.connection.i.i.K

  abstract fun w(rdid: Long): w.i

  interface i {
    interface g
  }
}

class i {
  enum class K { PerEntity }
}
