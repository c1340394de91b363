// Stand-in for the host platform's SupportService: a support service offered to a user (type and members only).
package com.jetbrains.support.service

interface SupportService {
  fun getTitle(keyHigh: Short, keyMiddle: Int, keyLow: Char): String

  fun getSupportIconLinkDark(key: Long): String

  fun getSupportIconLinkLight(key: Long): String

  fun getId(key: Long): String
}
