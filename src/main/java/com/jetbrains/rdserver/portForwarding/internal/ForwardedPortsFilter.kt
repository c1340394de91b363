/*
 * Picks forwarded ports out of a list by their direction and by which port number they match.
 * Global and per-client direct ports count as direct, and per-client reversed ports count as
 * reversed. Each port has a target number and a counterpart number. The backend and frontend
 * lookups pair direct ports matched on one number with reversed ports matched on the other. The
 * object keeps no state, and each result is a new list that keeps the input order.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isGlobalForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientDirectForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort

internal object ForwardedPortsFilter {
  private val logger = Logger.getInstance(ForwardedPortsFilter::class.java)

  /**
   * Sends DIRECT to the direct filter and REVERSED to the reversed filter, so callers can pick a
   * direction at run time.
   */
  fun List<ForwardedPort>.filterPortsByDirection(direction: PortDirectionType): List<ForwardedPort> = when (direction) {
    PortDirectionType.DIRECT -> filterDirectForwardedPorts()
    PortDirectionType.REVERSED -> filterReverseForwardedPorts()
  }

  /**
   * Each port is tested once, so a port that is both global and per-client direct still appears
   * only once.
   */
  fun List<ForwardedPort>.filterDirectForwardedPorts(): List<ForwardedPort> {
    return filter { isGlobalForwardedPort(it.configuration) || isPerClientDirectForwardedPort(it.configuration) }
  }

  fun List<ForwardedPort>.filterReverseForwardedPorts(): List<ForwardedPort> {
    return filter { isPerClientReversedForwardedPort(it.configuration) }
  }

  /**
   * Matches on targetPortNumber, using the direct or reversed helper chosen by kind.
   */
  fun filterForwardedPortsByTargetPortNumber(
    ports: List<ForwardedPort>,
    kind: PortDirectionType,
    portNumber: Int,
  ): List<ForwardedPort> = when (kind) {
    PortDirectionType.DIRECT -> ports.filterDirectPortsByTargetPortNumber(portNumber)
    PortDirectionType.REVERSED -> ports.filterReversePortsByTargetPortNumber(portNumber)
  }

  fun filterForwardedPortsByCounterpartPortNumber(
    ports: List<ForwardedPort>,
    kind: PortDirectionType,
    portNumber: Int,
  ): List<ForwardedPort> = when (kind) {
    PortDirectionType.DIRECT -> ports.filterDirectPortsByCounterpartPortNumber(portNumber)
    PortDirectionType.REVERSED -> ports.filterReversePortsByCounterpartPortNumber(portNumber)
  }

  /**
   * For a number N, direct ports with target N come first, then reversed ports with counterpart N;
   * the plus operator joins the lists without removing duplicates.
   */
  fun filterBackendForwardedPorts(ports: List<ForwardedPort>, portNumber: Int): List<ForwardedPort> =
    ports.filterDirectPortsByTargetPortNumber(portNumber) + ports.filterReversePortsByCounterpartPortNumber(portNumber)

  /**
   * Mirrors the backend lookup, with the target and counterpart numbers swapped between the two
   * directions.
   */
  fun filterFrontendForwardedPorts(ports: List<ForwardedPort>, portNumber: Int): List<ForwardedPort> =
    ports.filterDirectPortsByCounterpartPortNumber(portNumber) + ports.filterReversePortsByTargetPortNumber(portNumber)

  /**
   * The direction check and the number comparison run in a single pass, and a port must pass both
   * to be kept.
   */
  private fun List<ForwardedPort>.filterDirectPortsByTargetPortNumber(targetPortNumber: Int): List<ForwardedPort> {
    return filter { (isGlobalForwardedPort(it.configuration) || isPerClientDirectForwardedPort(it.configuration)) &&
      it.targetPortNumber == targetPortNumber }
  }

  private fun List<ForwardedPort>.filterDirectPortsByCounterpartPortNumber(counterpartPortNumber: Int): List<ForwardedPort> {
    return filter { (isGlobalForwardedPort(it.configuration) || isPerClientDirectForwardedPort(it.configuration)) &&
      it.counterpartPortNumber == counterpartPortNumber }
  }

  private fun List<ForwardedPort>.filterReversePortsByTargetPortNumber(targetPortNumber: Int): List<ForwardedPort> {
    return filter { isPerClientReversedForwardedPort(it.configuration) && it.targetPortNumber == targetPortNumber }
  }

  private fun List<ForwardedPort>.filterReversePortsByCounterpartPortNumber(counterpartPortNumber: Int): List<ForwardedPort> {
    return filter { isPerClientReversedForwardedPort(it.configuration) && it.counterpartPortNumber == counterpartPortNumber }
  }
}
