package com.jetbrains.rd.platform.codeWithMe.cef

import org.cef.network.CefPostData
import org.cef.network.CefPostDataElement
import java.util.Vector

/** The bytes of all elements of the post data, or null without post data. */
fun CefPostData?.asByteArray(): ByteArray? {
  if (this == null) return null
  // getElements fills the given vector with the post data's elements.
  val elements = Vector<CefPostDataElement>().also { getElements(it) }
  // Concatenates every element's bytes in order, e.g. elements of 3 and 5 bytes give 8; with no
  // elements the result is an empty array.
  return elements.fold(ByteArray(0)) { bytes, element -> bytes + ByteArray(element.bytesCount).also { element.getBytes(it.size, it) } }
}
