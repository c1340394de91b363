package com.jetbrains.codeWithMe.model

import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * Resolves the members that the program reaches by numeric id. It holds no id table, so no id resolves.
 */
object ReflectLookup {
  /**
   * Always throws NoSuchMethodException, and field always throws NoSuchFieldException; no Method
   * or Field is ever returned.
   */
  @JvmStatic
  fun method(id: Long, seed: Long): Method = throw NoSuchMethodException("member id $id")

  @JvmStatic
  fun field(id: Long, seed: Long): Field = throw NoSuchFieldException("member id $id")

  /**
   * The spread copies the values into a new array.
   */
  @JvmStatic
  fun args(vararg values: Any?): Array<Any?> = arrayOf(*values)

  @JvmStatic
  fun noArgs(): Array<Any?> = emptyArray()
}
