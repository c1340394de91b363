// Stand-in for the host platform's NotificationSettings: a type only.
package com.intellij.sessions.settings

class NotificationSettings
