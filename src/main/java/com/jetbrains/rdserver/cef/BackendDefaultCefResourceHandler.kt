/*
 * Serves a CEF browser resource request by opening a java.net connection to the request URL and
 * streaming its reply back to CEF. processRequest must run first: it builds the connection and
 * copies headers, and for HTTP connections also the method and body. CEF then calls
 * getResponseHeaders to copy status, headers, MIME type and length, and calls readResponse
 * repeatedly to fill its buffer from the body. cancel closes the stream only if a connection was
 * ever assigned. Debug log texts come from a companion string table that is decoded on first use
 * and cached.
 */
package com.jetbrains.rdserver.cef

import com.intellij.openapi.diagnostic.logger
import com.jetbrains.rd.platform.codeWithMe.cef.asByteArray
import org.cef.callback.CefCallback
import org.cef.handler.CefResourceHandler
import org.cef.misc.IntRef
import org.cef.misc.StringRef
import org.cef.network.CefRequest
import org.cef.network.CefResponse
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

/**
 * The logger is keyed to BackendCefBrowser, so messages from this handler appear under that
 * category.
 */
private val LOG = logger<BackendCefBrowser>()

class BackendDefaultCefResourceHandler : CefResourceHandler {
    // Assigned in processRequest and read by the later callbacks, which therefore depend on
    // processRequest having run first.
    private lateinit var connection: URLConnection

    // Returns false on any IOException, which includes a malformed URL and a failed body write;
    // otherwise it signals Continue and returns true.
    override fun processRequest(request: CefRequest, callback: CefCallback): Boolean {
        try {
            val url = URL(request.url)
            connection = url.openConnection()

            // CEF fills a map that the caller supplies. Each entry then becomes a request property
            // that replaces any earlier value for that name.
            val headerMap = HashMap<String, String>()
            request.getHeaderMap(headerMap)
            headerMap.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            (connection as? HttpURLConnection)?.let {
                // Redirects are not followed, so a 3xx status and its Location header reach CEF
                // unchanged.
                it.instanceFollowRedirects = false
                it.requestMethod = request.method

                // The method and doOutput must be set before outputStream is requested, because
                // opening that stream connects. A null result means no body is sent.
                request.postData.asByteArray()?.let { bytes ->
                    it.doOutput = true
                    it.outputStream.buffered().use { os ->
                        os.write(bytes)
                    }
                }
            }

            // The connection may not be open yet; reading headerFields in getResponseHeaders
            // triggers the connect.
            callback.Continue()
            return true
        } catch (e: IOException) {
            LOG.debug(decryptString(1139129370 + 22620, -1139129370 - 39864, 92712303207952L.toInt()) + request.url, e)
            return false
        }
    }

    override fun getResponseHeaders(response: CefResponse, responseLength: IntRef, redirectUrl: StringRef) {
        val connection = this.connection
        // The null-keyed entry holds the HTTP status line and is skipped. Repeated values are
        // joined with ", " and overwrite any existing header.
        connection.headerFields.forEach { (key, value) ->
            if (key != null) {
                response.setHeaderByName(key, value!!.joinToString(), true)
            }
        }

        // Connections that are not HTTP get 200. If reading the code throws, the status is -1.
        response.status = (connection as? HttpURLConnection)?.let {
            try {
                it.responseCode
            }
            catch (e: IOException) {
                LOG.debug(decryptString(-1118289240 - 2328, 1118289240 - 8287, 51070337813499L.toInt()), e)
                -1
            }
        } ?: 200

        // Parameters are dropped, so "text/html; charset=UTF-8" becomes "text/html". The type is
        // null when there is no Content-Type.
        response.mimeType = connection.contentType?.substringBefore(';')
        // contentLength is -1 when the length is not known.
        responseLength.set(connection.contentLength)
    }

    // Returns true with bytesRead set while bytes arrive. A count of 0 or -1 returns false and
    // ends the response.
    override fun readResponse(dataOut: ByteArray, bytesToRead: Int, bytesRead: IntRef, callback: CefCallback): Boolean {
        val bytesReadCount = try {
            connection.getInputStream().read(dataOut, 0, bytesToRead)
        } catch (e: IOException) {
            // For an HTTP error status, getInputStream throws, so the body is read from
            // errorStream instead; with no error stream the count is -1.
            LOG.debug(decryptString(365029950 + 11428, 365029950 + 34616, 18275450889362L.toInt()), e)
            (connection as? HttpURLConnection)?.errorStream?.read(dataOut, 0, bytesToRead) ?: -1
        }

        if (bytesReadCount > 0) {
            bytesRead.set(bytesReadCount)
            return true
        }
        return false
    }

    override fun cancel() {
        // Close failures are ignored because the request is being abandoned.
        if (this::connection.isInitialized) {
            try {
                connection.getInputStream().close()
            } catch (ignored: IOException) { }
        }
    }

    companion object {
        // Per-position XOR keys used when unpacking the packed string table
        private val CHUNK_KEYS = intArrayOf(77, 84, 123, 83, 21, 64, 57)

        // Offset subtracted from the key bytes, selected by the low byte of the first encrypted char
        private val KEY_OFFSETS = intArrayOf(
            49, 148, 13, 233, 16, 41, 43, 179, 226, 185, 190, 224, 40, 250, 165, 249,
            58, 135, 127, 251, 225, 155, 237, 193, 68, 118, 77, 91, 17, 170, 22, 111,
            186, 218, 161, 168, 95, 147, 240, 38, 124, 52, 120, 122, 21, 202, 0, 145,
            25, 162, 242, 50, 90, 78, 136, 241, 227, 27, 104, 119, 175, 23, 53, 6,
            142, 31, 125, 198, 157, 36, 222, 115, 12, 146, 200, 163, 154, 208, 18, 230,
            33, 116, 113, 88, 15, 203, 172, 253, 106, 229, 57, 223, 207, 121, 101, 255,
            94, 143, 182, 167, 220, 97, 177, 35, 96, 137, 152, 214, 28, 169, 139, 5,
            9, 247, 37, 191, 133, 210, 81, 110, 254, 32, 65, 178, 205, 83, 199, 232,
            184, 76, 70, 150, 221, 151, 117, 3, 174, 107, 126, 79, 103, 160, 201, 24,
            194, 63, 188, 245, 19, 141, 82, 112, 105, 144, 29, 85, 153, 14, 75, 192,
            183, 114, 71, 39, 45, 34, 56, 102, 64, 212, 204, 11, 128, 86, 181, 206,
            140, 248, 195, 236, 209, 213, 26, 59, 4, 62, 131, 171, 243, 8, 197, 51,
            54, 48, 138, 20, 7, 129, 132, 72, 189, 246, 149, 46, 66, 1, 109, 176,
            55, 47, 84, 93, 164, 67, 173, 156, 180, 69, 108, 158, 42, 217, 10, 44,
            235, 134, 159, 100, 196, 123, 244, 166, 234, 215, 219, 216, 92, 239, 99, 238,
            60, 61, 87, 80, 252, 73, 228, 30, 211, 187, 89, 130, 231, 98, 74, 2
        )

        /**
         * Built once when the class is initialised. decryptedStrings caches decoded entries by the
         * same 17 slots.
         */
        private val encryptedStrings: Array<String?> = unpackStrings()
        private val decryptedStrings = arrayOfNulls<String>(17)

        // Splits the packed data into length-prefixed chunks and removes the per-segment XOR layer
        private fun unpackStrings(): Array<String?> {
            val result = arrayOfNulls<String>(17)
            var count = 0
            // Each source yields chunks in turn. The first chunk has the given length, and each
            // later chunk is preceded by one char holding its length. Every char is XORed with the
            // source key combined with CHUNK_KEYS at its position modulo 7.
            for ((data, firstLength, key) in listOf(Triple("", 7, 106), Triple("", 8, 31))) {
                var pos = 0
                var chunkLength = firstLength
                while (true) {
                    val chars = data.substring(pos, pos + chunkLength).toCharArray()
                    for (j in chars.indices) {
                        chars[j] = (chars[j].code xor (key xor CHUNK_KEYS[j % 7])).toChar()
                    }
                    result[count++] = String(chars).intern()
                    pos += chunkLength
                    if (pos >= data.length) break
                    chunkLength = data[pos].code
                    pos++
                }
            }
            return result
        }

        // Decrypts and caches one entry of the string table
        private fun decryptString(index: Int, key: Int, seed: Int): String {
            // The slot is masked to 16 bits; for example, if index xor seed equals 0x3262, the
            // slot is 2.
            val slot = (index xor seed xor 0x3260) and 0xffff
            decryptedStrings[slot]?.let { return it }
            val chars = encryptedStrings[slot]!!.toCharArray()
            val offset = KEY_OFFSETS[chars[0].code and 0xff]
            val mixed = key xor seed
            // Negative values wrap into 0..255. For example, a low byte of 10 with offset 49 gives
            // 10 - 49 + 256 = 217.
            var evenKey = (mixed and 0xff) - offset
            if (evenKey < 0) {
                evenKey += 256
            }
            var oddKey = ((mixed and 0xffff) ushr 8) - offset
            if (oddKey < 0) {
                oddKey += 256
            }
            // Even and odd positions keep separate running keys. After each char, the key is
            // rotated right by 3 within 8 bits and XORed with that decoded char. For example, key
            // 1 becomes 0x20 xor char.
            for (j in chars.indices) {
                if (j % 2 == 0) {
                    chars[j] = (chars[j].code xor evenKey).toChar()
                    evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[j].code) and 0xff
                } else {
                    chars[j] = (chars[j].code xor oddKey).toChar()
                    oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[j].code) and 0xff
                }
            }
            // Interned and stored, so later calls for the same slot return early.
            val decrypted = String(chars).intern()
            decryptedStrings[slot] = decrypted
            return decrypted
        }
    }
}
