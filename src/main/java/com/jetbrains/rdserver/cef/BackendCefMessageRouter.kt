/*
 * Routes CEF queries that arrive as RD model objects to the registered handlers and suspends until
 * the first handler that accepts a query completes its callback. Handlers are tried in list order,
 * and the first whose onQuery returns true owns the query. While a query waits, its callback is
 * kept in pendingQueries so that removeHandler and cancelPending can cancel it, and handleQuery's
 * finally block removes it again. Log and cancellation texts come from a string table in the
 * companion object, decoded lazily and cached.
 */
package com.jetbrains.rdserver.cef

import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.containers.MultiMap
import com.jetbrains.rd.ide.model.RdCefQuery
import com.jetbrains.rd.ide.model.RdCefQueryFailure
import com.jetbrains.rd.ide.model.RdCefQueryResponse
import org.cef.browser.CefBrowser
import org.cef.browser.CefMessageRouter
import org.cef.handler.CefMessageRouterHandler
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList

private val LOG = Logger.getInstance(BackendCefMessageRouter::class.java)

class BackendCefMessageRouter(config: CefMessageRouter.CefMessageRouterConfig?) : CefMessageRouter(config) {
  // A copy-on-write list, so the loop in handleQuery, which can suspend midway, iterates a
  // snapshot that concurrent add or remove calls do not disturb.
  private val handlers = CopyOnWriteArrayList<CefMessageRouterHandler>()
  // Holds one callback per awaiting query, possibly several per handler; every access is guarded
  // by synchronizing on this map.
  private val pendingQueries = MultiMap<CefMessageRouterHandler, CompletableCefQueryCallback>()

  override fun dispose() {
  }

  // The list accepts duplicates, so a handler added twice is offered each query twice; first=true
  // puts it ahead of all current handlers.
  override fun addHandler(handler: CefMessageRouterHandler, first: Boolean): Boolean {
    if (first) {
      handlers.add(0, handler)
    }
    else {
      handlers.add(handler)
    }
    return true
  }

  override fun removeHandler(handler: CefMessageRouterHandler): Boolean {
    val result = handlers.remove(handler)
    // Only a handler that was actually present has its pending callbacks cancelled; the entries
    // themselves are removed by handleQuery's finally block.
    if (result) {
      synchronized(pendingQueries) {
        pendingQueries[handler].forEach { query ->
          query.cancel(decodeString(-1331277990 + -(-1170).toChar().code, 1331277990 + (-1883).toChar().code, 54766459347476L.toInt()))
        }
      }
    }
    return result
  }

  // A null argument matches everything: cancelPending(b, null) cancels browser b's queries under
  // every handler, and cancelPending(null, null) cancels all of them.
  override fun cancelPending(browser: CefBrowser?, handler: CefMessageRouterHandler?) {
    synchronized(pendingQueries) {
      pendingQueries.entrySet().forEach { entry ->
        if (handler != null && handler != entry.key) return@forEach
        entry.value.forEach {
          if (browser != null && browser != it.browser) return@forEach
          it.cancel(decodeString(531882060 + (-1829).toChar().code, -532013130 - -(-4151).toChar().code, 85520856869082L.toInt()))
        }
      }
    }
  }

  // Returns the accepting handler's response, or a failure with code -1 and no message when no
  // handler accepts.
  suspend fun handleQuery(browser: CefBrowser, query: RdCefQuery): RdCefQueryResponse {
    log(browser, query) {
      decodeString(773968350 + 28535, 773968350 + 17427, 9340779884709L.toInt()) + query.persistent +
      decodeString(773968350 + 28532, 773968350 + (-25502).toChar().code, 9340779884709L.toInt()) + query.request
    }
    // Converted once and reused for both onQuery and onQueryCanceled.
    val frame = query.frame.fromModel()

    for (handler in handlers) {
      // A fresh callback per handler, bound to the browser so cancelPending can filter by browser.
      val callback = CompletableCefQueryCallback(browser)

      if (handler.onQuery(browser, frame, query.queryId, query.request, query.persistent, callback)) {
        log(browser, query) { decodeString(1108983270 + 28720, 1108983270 + 20150, 13983304490976L.toInt()) + handler }
        synchronized(pendingQueries) {
          // Registered before awaiting, so a removeHandler or cancelPending call made during the
          // wait can find and cancel it.
          pendingQueries.putValue(handler, callback)
        }
        val response = try {
          callback.await()
        }
        catch (e: OurCancellationException) {
          handler.onQueryCanceled(browser, frame, query.queryId)
          log(browser, query) { decodeString(1807324230 - 4458, 1807324230 + 27151, 110623665304360L.toInt()) + e.message }
          return RdCefQueryFailure(-1, e.message)
        }
        catch (e: CancellationException) {
          handler.onQueryCanceled(browser, frame, query.queryId)
          log(browser, query) {
            decodeString(-1898680020 + -(-802).toChar().code, -1898811090 - -(-24274).toChar().code, 21038648575419L.toInt())
          }
          throw e
        }
        finally {
          // Runs on every exit path and removes only this handler–callback pair, so finished
          // queries are never cancelled later and the map does not grow.
          synchronized(pendingQueries) {
            pendingQueries.remove(handler, callback)
          }
        }
        log(browser, query) { decodeString(1563402960 + 7774, -1563402960 - -1707, 33482001641669L.toInt()) + response }
        return response
      }
    }
    log(browser, query) { decodeString(386918640 - 6682, -386918640 - 1826, 47682340028220L.toInt()) }
    return RdCefQueryFailure(-1, null)
  }

  // The message lambda runs only when debug logging is enabled, which avoids building strings from
  // the request otherwise; each line is prefixed with the browser identifier and query id.
  private fun log(browser: CefBrowser, query: RdCefQuery, messageProvider: () -> String) {
    if (LOG.isDebugEnabled) {
      LOG.debug(decodeString(-1046856090 - -167, 1046856090 + 6044, 55552153849598L.toInt()) + browser.identifier +
                decodeString(-1046856090 - -166, 1046856090 + 10387, 55552153849598L.toInt()) + query.queryId +
                decodeString(-1046856090 - -169, 1046856090 - 9810, 55552153849598L.toInt()) + messageProvider())
    }
  }

  companion object {
    private val encodedStrings: Array<String?>
    private val decodedStrings: Array<String?>

    // Substitution table selecting the initial key from the first character of an encoded string
    private val KEY_TABLE = intArrayOf(
      91, 25, 155, 226, 57, 231, 186, 152, 119, 51,
      34, 198, 157, 156, 151, 233, 169, 127, 73, 164,
      97, 85, 205, 109, 220, 228, 68, 39, 135, 117,
      173, 246, 12, 44, 188, 140, 196, 36, 49, 128,
      250, 122, 110, 254, 28, 42, 94, 76, 71, 116,
      251, 203, 18, 102, 98, 103, 5, 133, 78, 53,
      223, 154, 10, 65, 141, 224, 150, 50, 27, 179,
      249, 193, 255, 227, 144, 138, 69, 40, 20, 160,
      93, 142, 182, 147, 118, 108, 14, 137, 129, 47,
      190, 61, 46, 170, 161, 167, 185, 183, 195, 84,
      163, 104, 225, 146, 218, 229, 199, 200, 217, 31,
      212, 115, 0, 125, 207, 7, 62, 175, 9, 120,
      181, 145, 248, 216, 153, 75, 59, 111, 244, 240,
      114, 87, 113, 48, 219, 83, 77, 105, 19, 234,
      235, 191, 43, 1, 211, 107, 81, 215, 24, 136,
      16, 208, 171, 35, 178, 237, 4, 239, 149, 132,
      202, 236, 222, 206, 89, 112, 187, 252, 45, 210,
      148, 143, 64, 139, 8, 194, 21, 214, 204, 82,
      242, 92, 130, 80, 245, 88, 172, 100, 60, 3,
      17, 166, 11, 221, 63, 23, 32, 168, 72, 56,
      176, 241, 52, 177, 38, 26, 106, 13, 33, 165,
      54, 30, 58, 15, 121, 29, 131, 22, 180, 96,
      209, 158, 101, 134, 90, 247, 126, 213, 184, 232,
      74, 123, 253, 159, 238, 6, 201, 2, 66, 197,
      37, 174, 79, 124, 189, 95, 243, 70, 55, 192,
      230, 162, 41, 86, 67, 99
    )

    /**
     * The second batch starts at the index returned by the first, so both fill consecutive slots;
     * the decoded cache starts all null.
     */
    init {
      val strings = arrayOfNulls<String>(18)
      val count = unpackStrings("", 7, 127, strings, 0)
      unpackStrings("", 17, 116, strings, count)
      encodedStrings = strings
      decodedStrings = arrayOfNulls(18)
    }

    // Splits packed data into chunks (each later chunk is prefixed by its length) and unmasks every chunk
    private fun unpackStrings(data: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
      var index = start
      var length = firstLength
      var position = 0
      while (true) {
        // The first chunk's length is firstLength, and each later length is read from the
        // character just before that chunk.
        val chars = data.substring(position, position + length).toCharArray()
        for (i in chars.indices) {
          // The mask repeats every 7 positions and is xored with key; for example, position 8
          // gives mask 112, and with key 127 the character is xored with 15.
          val mask = when (i % 7) {
            0 -> 33
            1 -> 112
            2 -> 14
            3 -> 67
            4 -> 14
            5 -> 57
            else -> 122
          }
          chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        target[index++] = String(chars).intern()
        position += length
        // Returns the next free index so a later call can keep filling the same array.
        if (position >= data.length) {
          return index
        }
        length = data[position].code
        position++
      }
    }

    // Decodes a string from the table once and caches the result
    private fun decodeString(selector: Int, seed: Int, salt: Int): String {
      // Only the low 16 bits of selector xor salt xor the constant pick the slot.
      val index = (selector xor salt xor 0xffffb1fb.toInt()) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        // Even and odd positions use separate keys, taken from the low and second bytes of seed
        // xor salt, minus base and wrapped into 0..255; for example, a low byte of 10 with base 20
        // gives 246.
        val base = KEY_TABLE[chars[0].code and 0xff]
        val mixed = seed xor salt
        var evenKey = (mixed and 0xff) - base
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - base
        if (oddKey < 0) {
          oddKey += 256
        }
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // The key is rotated right by 3 within 8 bits and then xored with the decoded
            // character, so each key depends on the earlier characters of the same parity; a key
            // of 1 becomes 32 before the xor.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }
}
