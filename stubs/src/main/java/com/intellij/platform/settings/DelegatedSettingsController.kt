// Stand-in for the host platform's DelegatedSettingsController: a settings controller a plug-in registers.
package com.intellij.platform.settings

interface DelegatedSettingsController
