/*
 * Holds key code constants taken from KeyEvent; the private constructor keeps the class from being
 * instantiated.
 */
package ui.overview;

import java.awt.event.KeyEvent;

class ToolKeyCodes {

    private ToolKeyCodes() {
    } // prevent construction

    final static int KEY_Q = KeyEvent.VK_Q;

    final static int KEY_PERIOD = KeyEvent.VK_PERIOD;

    final static int KEY_F13 = KeyEvent.VK_F13;
}
