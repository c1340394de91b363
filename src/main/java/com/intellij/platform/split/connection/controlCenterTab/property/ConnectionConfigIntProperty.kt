/*
 * An integer setting held as text. Change handlers get the text parsed with toIntOrNull, so "" or
 * "12a" reaches them as null.
 */
package com.intellij.platform.split.connection.controlCenterTab.property

import com.jetbrains.rd.util.lifetime.Lifetime

/** A number setting shown with its suffix. */
class ConnectionConfigIntProperty(name: String, defaultValue: Int, val suffix: String) :
  ConnectionConfigProperty<Int?>(name, defaultValue.toString()) {
  override fun subscribeOnChange(lifetime: Lifetime, handler: (Int?) -> Unit) {
    value.advise(lifetime) { handler(it.toIntOrNull()) }
  }
}
