/*
 * Holds one forwarded port's target number, labels, configuration and presentation. Its only
 * mutable state is the validity flag, which starts true and changes only through setValid.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortPresentation

// A port the manager forwards; the counterpart port is unknown (null) until the other side opens it.
class ForwardedPortImpl(
  override val targetPortNumber: Int,
  val labels: Set<String>,
  override val configuration: PortConfiguration,
  val presentation: PortPresentation,
) : ForwardedPort {
  /**
   * Never assigned in this class, so it stays null for every instance.
   */
  override val counterpartPortNumber: Int? = null

  var isValid: Boolean = true
    private set

  fun setValid(valid: Boolean) {
    isValid = valid
  }

  companion object {
    /**
     * portNumber becomes targetPortNumber; the other arguments pass through unchanged.
     */
    fun create(portNumber: Int, labels: Set<String>, configuration: PortConfiguration, presentation: PortPresentation) =
      ForwardedPortImpl(portNumber, labels, configuration, presentation)
  }
}
