package com.intellij.cwm.users

import com.jetbrains.codeWithMe.model.ParticipantInfo

// A participant as the frontend's UI shows it.
data class UserInfo(val name: String)

object UserInfoMapper {
  /**
   * Only the name is carried over from the participant.
   */
  fun map(participant: ParticipantInfo): UserInfo = UserInfo(participant.name)
}
