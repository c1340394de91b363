// Stand-in for the host platform's PluginManagerCore: reads every META-INF/plugin.xml on the class path and lists
// the extensions they register, each as its attributes, keyed by the qualified extension point name.
package com.intellij.ide.plugins

import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

object PluginManagerCore {
  private val extensions: Map<String, List<Map<String, String>>> by lazy { readDescriptors() }

  fun extensions(extensionPointName: String): List<Map<String, String>> = extensions[extensionPointName].orEmpty()

  private fun readDescriptors(): Map<String, List<Map<String, String>>> {
    val result = LinkedHashMap<String, MutableList<Map<String, String>>>()
    for (url in PluginManagerCore::class.java.classLoader.getResources("META-INF/plugin.xml")) {
      val root = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.documentElement
      for (block in root.childElements().filter { it.tagName == "extensions" }) {
        val namespace = block.getAttribute("defaultExtensionNs")
        for (extension in block.childElements()) {
          val attributes = (0 until extension.attributes.length).associate {
            extension.attributes.item(it).nodeName to extension.attributes.item(it).nodeValue
          }
          result.getOrPut("$namespace.${extension.tagName}") { ArrayList() }.add(attributes)
        }
      }
      // Actions and groups (<actions>) and project listeners (<projectListeners>), under the block's name.
      for (block in root.childElements().filter { it.tagName == "actions" || it.tagName == "projectListeners" }) {
        for (item in block.childElements()) {
          result.getOrPut(block.tagName) { ArrayList() }.add((0 until item.attributes.length).associate {
            item.attributes.item(it).nodeName to item.attributes.item(it).nodeValue
          })
        }
      }
    }
    return result
  }

  private fun Element.childElements(): List<Element> =
    (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>()

  // The program runs from its built classes, never from the host's sources.
  fun isRunningFromSources(): Boolean = false

  /** Plain stand-in: no vendor counts as the platform's own. */
  @JvmStatic
  fun isDevelopedByJetBrains(vendor: String?): Boolean = false
}
