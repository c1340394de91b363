package com.intellij.cwm.plugin.license.model

// The scope in which the licence check reads its fields.
object LicenseFieldHolder
