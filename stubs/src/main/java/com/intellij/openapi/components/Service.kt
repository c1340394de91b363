// Stand-in for the host platform's @Service: marks a light service, created from the class itself.
package com.intellij.openapi.components

annotation class Service(vararg val value: Level) {
  enum class Level { APP, PROJECT }
}
