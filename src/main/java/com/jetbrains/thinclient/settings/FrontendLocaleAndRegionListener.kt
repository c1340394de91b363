/*
 * Declares a bodiless listener class and a file-private logger bound to that class.
 */
package com.jetbrains.thinclient.settings

import com.intellij.openapi.diagnostic.Logger

private val logger = Logger.getInstance(FrontendLocaleAndRegionListener::class.java)

class FrontendLocaleAndRegionListener
