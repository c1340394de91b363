package com.intellij.platform.split.connection.kinds.frames.buffered

/** A frame sent over a connection's transport. */
abstract class ConnectionMessage

/** Set-up frame a new transport sends first. */
class SetupFrame(val parameter: String) : ConnectionMessage()

/** The answer to the set-up frame. */
class ReadyFrame(private val success: Boolean) : ConnectionMessage() {
  fun isSuccess(): Boolean = success
}

/** Confirms every data frame up to [confirmedNumber]. */
class AckFrame(val confirmedNumber: Int) : ConnectionMessage()

/** Asks to resend the data frames after [confirmedNumber]. */
class ResendFrame(private val confirmedNumber: Int) : ConnectionMessage() {
  fun confirmedNumber(): Int = confirmedNumber
}

/**
 * Carries no data; only its type matters.
 */
class CloseFrame : ConnectionMessage()

/**
 * bytes is exposed as given; the class makes no copy of it.
 */
class DataFrame(private val number: Int, private val confirmedNumber: Int, val bytes: ByteArray) : ConnectionMessage() {
  fun number(): Int = number

  fun confirmedNumber(): Int = confirmedNumber

  /**
   * Shares the same confirmedNumber and the same bytes array; only the number differs.
   */
  fun withNumber(number: Int): DataFrame = DataFrame(number, confirmedNumber, bytes)

  /**
   * The payload length only, not the size of the encoded frame.
   */
  fun size(): Int = bytes.size
}

/**
 * Both factory methods return the base type, so callers must check the concrete frame type.
 */
object FrameFactory {
  fun create(parameter: String): ConnectionMessage = SetupFrame(parameter)

  fun confirmation(confirmedNumber: Int): ConnectionMessage = AckFrame(confirmedNumber)
}
