// Stand-in for the host platform's database context (called members only): no database is bound here.
package com.jetbrains.rhizomedb

class DB

class DbContext {
  companion object {
    fun isBound(): Boolean = false
  }
}
