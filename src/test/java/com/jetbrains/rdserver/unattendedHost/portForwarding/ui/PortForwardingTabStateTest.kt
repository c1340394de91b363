/*
 * Checks how PortForwardingTabState orders and removes ports. Added ports are grouped by kind,
 * with reverse ports first, then direct, then exposed, and each group keeps the order in which its
 * ports were added. Removal by index counts in that combined list. A port of a kind outside the
 * three is refused with IllegalStateException.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedDirectPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedExposedPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedReversePortUiData
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class PortForwardingTabStateTest {
  private val exposed = ForwardedExposedPortUiData()
  private val direct = ForwardedDirectPortUiData()
  private val reverse = ForwardedReversePortUiData()
  private val secondReverse = ForwardedReversePortUiData()

  @Test
  fun `ports are listed reverse, direct, exposed and removed by their index in that list`() {
    val state = PortForwardingTabState()
    state.addForwardedPorts(listOf(exposed, direct, reverse, secondReverse))
    // From the input exposed, direct, reverse, secondReverse, the state lists reverse,
    // secondReverse, direct, exposed; the direct view holds only direct.
    assertEquals(listOf(reverse, secondReverse, direct, exposed), state.allForwardedPorts)
    assertEquals(listOf(direct), state.directForwardPorts)

    // Index 2 of reverse, secondReverse, direct, exposed is direct; after that removal, index 1 is
    // secondReverse, which leaves reverse and exposed.
    assertSame(direct, state.removeForwardedPortAt(2))
    assertSame(secondReverse, state.removeForwardedPortAt(1))
    assertEquals(listOf(reverse, exposed), state.allForwardedPorts)
    // An index past the two remaining ports gives null instead of throwing.
    assertNull(state.removeForwardedPortAt(2))

    state.removeForwardedPort(exposed)
    assertEquals(listOf(reverse), state.allForwardedPorts)
  }

  @Test
  fun `a port of another kind is refused`() {
    // An anonymous subclass of ForwardedPortUiData matches none of the three kinds.
    assertThrows<IllegalStateException> { PortForwardingTabState().addForwardedPort(object : ForwardedPortUiData() {}) }
  }
}
