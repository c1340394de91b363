/*
 * Empty class whose private constructor stops instantiation from outside it.
 */
package com.intellij.platform.split.connection.buffered

class ChannelDefaults private constructor() {
}
