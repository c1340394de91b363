/*
 * Drains incoming messages for a BufferedConnection until the scope stops, the channel closes or
 * no message remains, then tears the connection down. Each message goes to connection.handle;
 * expected shutdown exceptions become log lines, and other failures are passed to
 * connection.handle unless the skip check below matches. Whatever ends the loop, the channel, the
 * control queue and the output queue are then closed in that order. Log texts come from a
 * companion table that is built once when the class loads and decrypted entry by entry on first
 * use.
 */
package com.intellij.platform.split.connection.buffered

import com.intellij.platform.split.connection.buffered.sessionLogger as logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import tlschannel.NeedsReadException
import java.io.IOException
import java.nio.channels.ClosedByInterruptException
import java.nio.channels.ClosedChannelException
import java.util.concurrent.CancellationException

class ShutdownTask (private val connection: BufferedConnection) {

    /**
     * Runs in the caller's coroutine and returns normally after every caught exception, so the
     * cleanup steps always follow the loop.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        logger.info(connection.name + decrypt(1896163275, 1896174134, 97674250080238L.toInt()))
        try {
            while(scope.isActive) {
                if(!connection.channel.isOpen)
                    break

                // A null message ends the loop the same way a closed channel or an inactive scope
                // does.
                val message = connection.nextMessage()
                if (message == null) {
                    logger.info(connection.name + decrypt(1896163274, -1896182186, 97674250080238L.toInt()))
                    break
                }

                connection.handle(message)
            }
        } catch (e: CancellationException) {
            logger.info(connection.name + decrypt(1896163273, 1896153344, 97674250080238L.toInt()))
        } catch (e: ClosedByInterruptException) {
            logger.info(connection.name + decrypt(1896163272, 1896153998, 97674250080238L.toInt()))
        } catch (e: InterruptedException) {
            logger.info(connection.name + decrypt(1896163279, 1896154047, 97674250080238L.toInt()))
        } catch (e: ClosedChannelException) {
            logger.info(connection.name + decrypt(1896163278, -1896174892, 97674250080238L.toInt()))
        } catch (e: NeedsReadException) {
            logger.info(connection.name + decrypt(1896163277, 1896161969, 97674250080238L.toInt()))
        } catch (e: Throwable) {
            logger.info(connection.name + decrypt(1896163276, 1896165103, 97674250080238L.toInt()) + e.message)
            // errors without a message, or whose message contains the given text, are not passed on
            val skipHandling = e.message?.contains(decrypt(1896163267, 1896153568, 97674250080238L.toInt())) != false
            if (!skipHandling) {
                // IOExceptions are logged only at info level, while every other Throwable is also
                // logged at error level with its stack trace.
                if (e !is IOException) {
                    logger.error(connection.name + decrypt(1896163266, 1896183815, 97674250080238L.toInt()) + e.message, e)
                }
                logger.info(connection.name + decrypt(1896163265, -1896167673, 97674250080238L.toInt()) + e.message)
                // This passes the Throwable itself to the connection, unlike the message hand-off
                // inside the loop.
                connection.handle(e)
            }
        }

        // Each close has its own try, so a failure in one does not skip the next, and close errors
        // are dropped.
        try {
            // The log records the channel's hash code and whether it was still open just before it
            // is closed.
            logger.info(connection.name + decrypt(1896163264, 1896166284, 97674250080238L.toInt()) +
                connection.channel.hashCode() + decrypt(1896163271, -1896185359, 97674250080238L.toInt()) +
                connection.channel.isOpen)
            connection.channel.close()
        } catch (e: Throwable) {
        }

        try {
            logger.info(connection.name + decrypt(1896163270, -1896175969, 97674250080238L.toInt()))
            connection.control.queue.close()
        } catch (e: Throwable) {
        }

        try {
            logger.info(connection.name + decrypt(1896163269, 1896159743, 97674250080238L.toInt()))
            connection.output.queue.close()
        } catch (e: Throwable) {
        }
    }

    companion object {
        /**
         * Cycled by character position, so the character at index i uses entry i % 7.
         */
        private val XOR_KEYS = intArrayOf(101, 11, 115, 113, 37, 24, 76)

        /**
         * Holds 256 entries, indexed by the low byte of an entry's first character in decrypt.
         */
        private val SHIFTS = intArrayOf(
            101, 107, 151, 200, 89, 75, 179, 1, 132, 38,
            166, 52, 246, 220, 217, 51, 234, 205, 79, 242,
            67, 131, 239, 208, 211, 156, 210, 125, 50, 199,
            254, 155, 124, 123, 170, 8, 74, 85, 232, 138,
            154, 190, 137, 66, 191, 98, 149, 141, 97, 237,
            92, 143, 216, 93, 104, 26, 33, 3, 95, 44,
            22, 189, 18, 110, 84, 90, 249, 82, 133, 106,
            167, 87, 41, 23, 94, 255, 43, 139, 120, 183,
            207, 252, 202, 62, 103, 102, 115, 233, 99, 68,
            24, 10, 135, 105, 100, 81, 162, 46, 209, 253,
            159, 122, 194, 163, 11, 160, 0, 212, 197, 196,
            39, 12, 111, 224, 244, 238, 186, 40, 6, 203,
            227, 158, 177, 91, 251, 182, 96, 121, 172, 69,
            117, 226, 173, 134, 114, 146, 56, 116, 169, 5,
            219, 13, 250, 34, 47, 42, 55, 193, 113, 231,
            188, 245, 230, 31, 243, 195, 9, 213, 140, 63,
            58, 14, 168, 152, 19, 248, 144, 150, 127, 118,
            2, 112, 223, 185, 157, 171, 128, 241, 80, 30,
            136, 108, 164, 229, 28, 145, 204, 192, 161, 165,
            175, 71, 59, 78, 70, 218, 178, 221, 174, 214,
            4, 153, 222, 64, 17, 184, 25, 148, 206, 235,
            187, 7, 29, 228, 130, 16, 60, 35, 240, 49,
            57, 76, 215, 20, 73, 45, 15, 61, 32, 201,
            65, 54, 225, 86, 83, 147, 198, 176, 142, 72,
            129, 53, 37, 21, 36, 126, 77, 109, 119, 48,
            88, 180, 27, 247, 236, 181
        )

        private val encryptedStrings: Array<String?> = decodeTable()
        /**
         * Fills lazily, one slot per table index, the first time decrypt asks for it.
         */
        private val decryptedStrings = arrayOfNulls<String>(16)

        // Splits the two length-prefixed data blocks into the string table, undoing the first xor layer.
        private fun decodeTable(): Array<String?> {
            val table = arrayOfNulls<String>(16)
            var count = 0
            var data = ""
            var length = data.length
            var chunkLength = 43
            var position = -1
            var key = 116
            var secondPart = false
            while (true) {
                // Position starts one before the block, and this increment skips the length
                // character that precedes each chunk.
                position++
                val chars = data.substring(position, position + chunkLength).toCharArray()
                var index = 0
                do {
                    chars[index] = (chars[index].code xor (key xor XOR_KEYS[index % 7])).toChar()
                    index++
                } while (index < chars.size)
                table[count++] = String(chars).intern()
                position += chunkLength
                if (position < length) {
                    // The character just after a chunk gives the length of the next chunk in the
                    // same block.
                    chunkLength = data[position].code
                    continue
                }
                if (secondPart) {
                    return table
                }
                // The second block restarts with its own first length and key; finishing it
                // returns the table.
                data = ""
                length = data.length
                chunkLength = 51
                position = -1
                key = 1
                secondPart = true
            }
        }

        // Decodes the table entry selected by id and key, caching the result.
        private fun decrypt(id: Int, seed: Int, key: Int): String {
            // Only the low 16 bits pick the slot, so ids and keys differing above bit 15 resolve
            // to the same entry.
            val index = (id xor key xor 0xffffe825.toInt()) and 0xffff
            if (decryptedStrings[index] == null) {
                val chars = encryptedStrings[index]!!.toCharArray()
                val shift = SHIFTS[chars[0].code and 0xff]
                val mixed = seed xor key
                // A negative result wraps into the byte range; for example, a low byte of 10 with
                // a shift of 30 gives -20, then 236.
                var evenKey = (mixed and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // This is an 8-bit rotate right by 3 mixed with the decoded character, so
                        // a key of 1 becomes 32 before the xor. Each character therefore depends
                        // on all earlier characters of the same parity.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // Interned and cached, so later calls with the same index return without decoding
                // again.
                decryptedStrings[index] = String(chars).intern()
            }
            return decryptedStrings[index]!!
        }
    }
}
