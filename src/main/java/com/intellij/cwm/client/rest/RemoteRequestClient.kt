/*
 * Sends session-management and general calls to a remote server over HTTP for a client configured
 * either with credentials or with a token. Each public method builds a request descriptor against
 * the URI from getUri. It then passes the descriptor's host, path, method, body, headers and key
 * to the inherited execute, along with a response reader and the expected result class, and reads
 * at most the first element of the returned pair. Whether sessionKey returns a key at call time
 * decides which preconditions apply, whether client identities are sent, and whether an HTTP 404
 * becomes a ServerException. Precondition and log messages come from a string table in the
 * companion object, decoded on demand by decryptString.
 */
package com.intellij.cwm.client.rest

import com.intellij.cwm.client.rest.requests.ConnectFallbackRequest
import com.intellij.cwm.client.rest.requests.ConnectRequest
import com.intellij.cwm.client.rest.requests.DisconnectFallbackRequest
import com.intellij.cwm.client.rest.requests.DisconnectRequest
import com.intellij.cwm.client.rest.requests.OneTimeTokenRequest
import com.intellij.cwm.client.rest.requests.OperationWrapper
import com.intellij.cwm.client.rest.requests.RefreshRequest
import com.intellij.cwm.client.rest.requests.RequestDescriptor
import com.intellij.cwm.client.rest.requests.RequestWrapper
import com.intellij.remoteDev.downloader.exceptions.ErrorHttpResponseException
import com.jetbrains.codeWithMe.model.ClientIdentity
import com.jetbrains.codeWithMe.model.ClientResponse
import com.jetbrains.codeWithMe.model.ConnectionFallbackInfo
import com.jetbrains.codeWithMe.model.ConnectionInfo
import com.jetbrains.codeWithMe.model.Credentials
import com.jetbrains.codeWithMe.model.DisconnectRequestInfo
import com.jetbrains.codeWithMe.model.DisconnectionInfo
import com.jetbrains.codeWithMe.model.HttpResponse
import com.jetbrains.codeWithMe.model.ObjectMapperProvider
import com.jetbrains.codeWithMe.model.OperationRequest
import com.jetbrains.codeWithMe.model.RemoteRequest
import com.jetbrains.codeWithMe.model.SessionToken
import com.jetbrains.codeWithMe.model.Transport
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URISyntaxException

/**
 * config is passed to BaseClient, and its runtime type is also checked on each call to choose
 * which credentials go into requests and which calls are allowed.
 */
class RemoteRequestClient(private val config: ClientConfig) : BaseClient(config), ClientApi {
    @Throws(URISyntaxException::class)
    override fun getUri(): URI {
        // A malformed serverUrl surfaces as URISyntaxException; the URI is rebuilt on every call,
        // so whatever config returns at that moment is used.
        return URI(config.serverUrl())
    }

    override fun connect(transport: Transport, connectionClientId: String, connectedClientMoniker: String?, connectedUserSubject: String?) {
        // toInt keeps only the low 32 bits of the literal; the result is the key for every
        // decryptString call in this method, so the id and salt pairs below only work with it.
        val stringKey = 32288555633977L.toInt()
        val sessionKey = sessionKey()
        // Fails with IllegalArgumentException before any network work unless a session key exists
        // or the config carries client credentials; it sits outside the try, so the Throwable
        // handler never swallows it.
        require(sessionKey != null || config is CredentialConfig) { decryptString(-1008490082, 1008471341, stringKey) }
        try {
            val uri = getUri()
            // clientId and clientSecret are null unless config is a CredentialConfig. The moniker
            // is sent only without a session key: a null key with a non-null moniker gives a
            // ClientIdentity, while any present key gives null. The user subject is sent whenever
            // it is given.
            val connectionInfo = ConnectionInfo(
                (config as? CredentialConfig)?.clientId(),
                (config as? CredentialConfig)?.clientSecret(),
                transport,
                connectionClientId,
                if (sessionKey == null && connectedClientMoniker != null) ClientIdentity(connectedClientMoniker) else null,
                connectedUserSubject?.let { ClientIdentity(it) }
            )
            val request = ConnectRequest(uri, connectionInfo)
            try {
                // The parsed AuthResult is read through first but not kept, so connect either
                // returns normally or fails through one of the handlers below.
                execute(
                    request.host().address(),
                    request.path(),
                    request.method(),
                    request.body(),
                    request.headers(),
                    ConnectResponseReader(ObjectMapperProvider.mapper()),
                    AuthResult::class,
                    request.key()
                ).first
            } catch (e: ErrorHttpResponseException) {
                // Without a session key, a 404 becomes a ServerException carrying the presentable
                // message, and other error responses are rethrown unchanged. Both leave the inner
                // try and reach the outer handlers, where they run the fallback if their type is
                // an IOException and are logged otherwise.
                if (sessionKey == null && e.responseCode == HttpURLConnection.HTTP_NOT_FOUND) throw ServerException(e.presentableMessage, e)
                throw e
            }
        } catch (e: IOException) {
            // An I/O failure retries the call through the fallback endpoint
            logHolder.logger().info(decryptString(-1008490087, 1008475780, stringKey), e)
            // The fallback carries only the transport and client id, with no credentials or
            // identities. It runs inside a catch block, so anything it throws, including a bad URI
            // from getUri, propagates to the caller instead of reaching the Throwable handler.
            val request = ConnectFallbackRequest(getUri(), ConnectionFallbackInfo(transport, connectionClientId))
            execute(
                request.host().address(),
                request.path(),
                request.method(),
                request.body(),
                request.headers(),
                ConnectFallbackResponseReader(ObjectMapperProvider.mapper()),
                AuthResult::class,
                request.key()
            )
        } catch (ex: Throwable) {
            // Any failure of the main attempt that is not an IOException, such as a
            // URISyntaxException from getUri or the exceptions raised at the 404 check, is logged
            // here and swallowed, so connect returns normally.
            logHolder.logger().warn(decryptString(-1008490088, -1008470727, stringKey), ex)
        }
    }

    override fun disconnect(
        transport: Transport,
        connectionTimeMs: Long,
        disconnectReason: String,
        connectionClientId: String,
        disconnectedClientMoniker: String?,
        disconnectedUserSubject: String?
    ) {
        // Same pattern as connect: a per-method key shared by every decryptString call below.
        val stringKey = 98904780297654L.toInt()
        val sessionKey = sessionKey()
        // Same precondition as connect, checked before the try so that its failure reaches the
        // caller.
        require(sessionKey != null || config is CredentialConfig) { decryptString(273412379, -273396677, stringKey) }
        try {
            val uri = getUri()
            // Adds the connection duration in milliseconds and the reason text to the connect
            // fields; the disconnected moniker follows the same rule and is sent only without a
            // session key.
            val disconnectionInfo = DisconnectionInfo(
                (config as? CredentialConfig)?.clientId(),
                (config as? CredentialConfig)?.clientSecret(),
                transport,
                connectionTimeMs,
                disconnectReason,
                connectionClientId,
                if (sessionKey == null && disconnectedClientMoniker != null) ClientIdentity(disconnectedClientMoniker) else null,
                disconnectedUserSubject?.let { ClientIdentity(it) }
            )
            val request = DisconnectRequest(uri, disconnectionInfo)
            try {
                execute(
                    request.host().address(),
                    request.path(),
                    request.method(),
                    request.body(),
                    request.headers(),
                    DisconnectResponseReader(ObjectMapperProvider.mapper()),
                    AuthResult::class,
                    request.key()
                ).first
            } catch (e: ErrorHttpResponseException) {
                if (sessionKey == null && e.responseCode == HttpURLConnection.HTTP_NOT_FOUND) throw ServerException(e.presentableMessage, e)
                throw e
            }
        } catch (e: IOException) {
            // An I/O failure retries the call through the fallback endpoint
            logHolder.logger().info(decryptString(273412376, -273412762, stringKey), e)
            // The fallback payload keeps the transport, duration, reason and client id but drops
            // credentials and identities; failures here propagate to the caller.
            val request = DisconnectFallbackRequest(
                getUri(),
                DisconnectRequestInfo(transport, connectionTimeMs, disconnectReason, connectionClientId)
            )
            execute(
                request.host().address(),
                request.path(),
                request.method(),
                request.body(),
                request.headers(),
                DisconnectFallbackResponseReader(ObjectMapperProvider.mapper()),
                AuthResult::class,
                request.key()
            )
        } catch (ex: Throwable) {
            // As in connect, every failure of the main attempt that is not an IOException ends
            // here, and disconnect returns normally.
            logHolder.logger().warn(decryptString(273412377, -273403097, stringKey), ex)
        }
    }

    /**
     * Passes any RemoteRequest through RequestWrapper and returns the decoded HttpResponse. There
     * is no precondition, fallback or catch-all here, so every failure reaches the caller.
     */
    override fun sendRequest(request: RemoteRequest): HttpResponse {
        // Read before the call, so the 404 decision uses the key state from the moment the request
        // was sent.
        val sessionKey = sessionKey()
        val localRequest = RequestWrapper(getUri(), request)
        try {
            return execute(
                localRequest.host().address(),
                localRequest.path(),
                localRequest.method(),
                localRequest.body(),
                localRequest.headers(),
                HttpResponseReader(ObjectMapperProvider.mapper()),
                HttpResponse::class,
                localRequest.key()
            ).first
        } catch (e: ErrorHttpResponseException) {
            if (sessionKey == null && e.responseCode == HttpURLConnection.HTTP_NOT_FOUND) throw ServerException(e.presentableMessage, e)
            throw e
        }
    }

    /**
     * Same flow as sendRequest for an OperationRequest, with the result decoded as a
     * ClientResponse by ClientResponseReader.
     */
    override fun sendOperation(request: OperationRequest): ClientResponse {
        val sessionKey = sessionKey()
        val localRequest = OperationWrapper(getUri(), request)
        try {
            return execute(
                localRequest.host().address(),
                localRequest.path(),
                localRequest.method(),
                localRequest.body(),
                localRequest.headers(),
                ClientResponseReader(ObjectMapperProvider.mapper()),
                ClientResponse::class,
                localRequest.key()
            ).first
        } catch (e: ErrorHttpResponseException) {
            if (sessionKey == null && e.responseCode == HttpURLConnection.HTTP_NOT_FOUND) throw ServerException(e.presentableMessage, e)
            throw e
        }
    }

    /**
     * Renews the session. The AuthResult is read and dropped, and errors propagate to the caller.
     */
    override fun refreshSession() {
        val stringKey = 140330230199821L.toInt()
        val sessionKey = sessionKey()
        require(sessionKey != null || config is CredentialConfig) { decryptString(763728544, -763744384, stringKey) }
        // Both credential fields are null when config is not a CredentialConfig, which the
        // precondition only allows when a session key exists.
        val request = RefreshRequest(getUri(), Credentials((config as? CredentialConfig)?.clientId(), (config as? CredentialConfig)?.clientSecret()))
        try {
            execute(
                request.host().address(),
                request.path(),
                request.method(),
                request.body(),
                request.headers(),
                RefreshResponseReader(ObjectMapperProvider.mapper()),
                AuthResult::class,
                request.key()
            ).first
        } catch (e: ErrorHttpResponseException) {
            if (sessionKey == null && e.responseCode == HttpURLConnection.HTTP_NOT_FOUND) throw ServerException(e.presentableMessage, e)
            throw e
        }
    }

    override fun exchangeOneTimeToken(oneTimeToken: String): SessionToken {
        val stringKey = 25767299772340L.toInt()
        val sessionKey = sessionKey()
        // The reverse of the other checks: the exchange is allowed only before any session exists
        // and only for a TokenConfig, so an existing session key or a CredentialConfig fails here.
        require(sessionKey == null && config is TokenConfig) { decryptString(1790954271, 1790964462, stringKey) }
        val request = OneTimeTokenRequest(getUri(), oneTimeToken)
        // There is no 404 conversion here, so any exception from execute reaches the caller
        // unchanged.
        return execute(
            request.host().address(),
            request.path(),
            request.method(),
            request.body(),
            request.headers(),
            SessionTokenResponseReader(ObjectMapperProvider.mapper()),
            SessionToken::class,
            request.key()
        ).first
    }

    /**
     * Generic form of the call pattern above: the reified TResp supplies the result class that
     * GenericResponseReader decodes into, and the same 404 rule applies.
     */
    private inline fun <reified TResp : Any> invokeRemote(request: RequestDescriptor): TResp {
        val sessionKey = sessionKey()
        try {
            return execute(
                request.host().address(),
                request.path(),
                request.method(),
                request.body(),
                request.headers(),
                GenericResponseReader(ObjectMapperProvider.mapper()),
                TResp::class,
                request.key()
            ).first
        } catch (e: ErrorHttpResponseException) {
            if (sessionKey == null && e.responseCode == HttpURLConnection.HTTP_NOT_FOUND) throw ServerException(e.presentableMessage, e)
            throw e
        }
    }

    companion object {
        /**
         * Seven values that init combines with the current mask and XORs into chunk characters;
         * position i uses entry i % 7.
         */
        private val CHUNK_MASKS = intArrayOf(78, 12, 37, 67, 63, 82, 80)

        /**
         * Looked up by the low 8 bits of an entry's first character to derive the starting keys in
         * decryptString.
         */
        private val SEEDS = intArrayOf(
            155, 122, 20, 60, 124, 242, 4, 166, 229, 193,
            248, 190, 99, 217, 91, 231, 196, 29, 138, 243,
            255, 184, 90, 188, 130, 1, 232, 78, 55, 89,
            18, 42, 23, 134, 143, 35, 174, 153, 169, 121,
            172, 117, 44, 120, 171, 11, 149, 69, 197, 210,
            27, 238, 85, 49, 21, 54, 81, 100, 37, 46,
            241, 70, 151, 133, 183, 137, 10, 128, 126, 236,
            219, 220, 15, 208, 58, 136, 3, 12, 176, 114,
            43, 234, 202, 216, 71, 83, 52, 119, 152, 215,
            98, 106, 203, 178, 252, 206, 123, 162, 214, 36,
            16, 222, 47, 161, 253, 212, 61, 175, 131, 64,
            6, 28, 30, 26, 112, 165, 31, 80, 103, 92,
            68, 102, 95, 24, 142, 147, 45, 116, 224, 139,
            249, 204, 146, 218, 7, 75, 195, 25, 74, 167,
            250, 154, 180, 227, 97, 135, 239, 211, 226, 9,
            233, 159, 104, 163, 33, 209, 246, 125, 40, 237,
            110, 177, 79, 160, 251, 51, 22, 5, 13, 86,
            158, 2, 186, 76, 32, 150, 156, 245, 53, 88,
            187, 228, 109, 201, 141, 93, 111, 8, 73, 247,
            84, 41, 72, 179, 77, 113, 254, 140, 185, 17,
            230, 225, 173, 107, 244, 205, 168, 170, 39, 96,
            127, 50, 200, 223, 164, 63, 192, 108, 101, 221,
            66, 191, 235, 207, 129, 0, 67, 59, 87, 213,
            189, 194, 115, 144, 181, 38, 82, 57, 94, 65,
            199, 62, 105, 56, 157, 14, 198, 145, 182, 148,
            132, 48, 240, 118, 19, 34
        )

        /**
         * Raw table entries filled by init, indexed by the value decryptString derives from its
         * id.
         */
        private val encryptedStrings: Array<String?>
        /**
         * Cache with the same size and indexes as encryptedStrings; a null slot means the entry is
         * not decoded yet.
         */
        private val decryptedStrings: Array<String?>

        // Unpacks the encoded string table; each chunk's length is stored in the character preceding it
        init {
            // Holds 17 entries; data that yields more chunks would overrun this array.
            val strings = arrayOfNulls<String>(17)
            var count = 0
            var data = ""
            var dataLength = data.length
            // Length of the first chunk; every later length is read from the data itself.
            var chunkLength = '\r'.code
            // Starts at -1 because each pass increments pos first, which steps over the length
            // character in front of a chunk.
            var pos = -1
            var mask = 33
            var secondPart = false
            while (true) {
                pos++
                val chars = data.substring(pos, pos + chunkLength).toCharArray()
                var i = 0
                do {
                    // Each character is XORed with mask xor CHUNK_MASKS[i % 7]; XOR with the same
                    // value twice restores the input, so the same operation both encodes and
                    // decodes.
                    chars[i] = (chars[i].code xor (mask xor CHUNK_MASKS[i % 7])).toChar()
                    i++
                } while (i < chars.size)
                strings[count++] = String(chars).intern()
                // pos now points just past the chunk, at the character holding the next chunk's
                // length.
                pos += chunkLength
                if (pos < dataLength) {
                    chunkLength = data[pos].code
                    continue
                }
                // Exhausting the second segment ends the loop; exhausting the first switches to
                // the second below, with its own start length and mask.
                if (secondPart) {
                    break
                }
                data = ""
                dataLength = data.length
                chunkLength = '6'.code
                pos = -1
                mask = 103
                secondPart = true
            }
            encryptedStrings = strings
            decryptedStrings = arrayOfNulls(17)
        }

        // Decodes an entry of the string table on first use and caches it
        private fun decryptString(id: Int, salt: Int, key: Int): String {
            // Only the low 16 bits of id xor key xor 0x24a4 count, and the result must be a valid
            // index into the 17-entry table, or the access throws.
            val index = (id xor key xor 0x24a4) and 0xffff
            if (decryptedStrings[index] == null) {
                val chars = encryptedStrings[index]!!.toCharArray()
                // The seed depends on the entry's own first character, so each entry starts from
                // different keys.
                val seed = SEEDS[chars[0].code and 0xff]
                // Two starting keys come from salt xor key: bits 0–7 for even positions and bits
                // 8–15 for odd ones, each reduced by the seed and wrapped into 0..255. For
                // example, a low byte of 10 with a seed of 200 gives -190, which wraps to 66.
                val mixed = salt xor key
                var evenKey = (mixed and 0xff) - seed
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - seed
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        // After decoding, the key is rotated right by 3 within 8 bits and XORed
                        // with the decoded character, so each key depends on all earlier
                        // characters of the same parity.
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // Interning and caching mean each index is decoded once and later calls return the
                // same shared instance.
                decryptedStrings[index] = String(chars).intern()
            }
            return decryptedStrings[index]!!
        }
    }
}
