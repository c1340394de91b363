/*
 * Presents a settings page whose content lives in a remote settings session as a local
 * configurable in the settings editor. createComponent returns a loading panel and registers a
 * ConfigurableModel in the session under the configurable's id. When the panel is shown,
 * requestContent and, for top-component providers, requestTopComponent publish request models; the
 * remote replies become Swing views that replace the spinner or fill the top panel. Shown
 * components go into a shared direct-transfer cache whose callbacks drop a component only once it
 * is out of the cache and off screen, so it can be requested again. createComponent must run
 * before either request method, and disposeUIResources ends the lifetime that every subscription
 * hangs on.
 */
package com.jetbrains.thinclient.options

import com.intellij.ide.IdeBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.options.ex.HierarchicalConfigurable
import com.intellij.openapi.options.ex.Weighted
import com.intellij.openapi.options.newEditor.ConfigurableMarkerProvider
import com.intellij.openapi.options.newEditor.ConfigurableProjectProvider
import com.intellij.openapi.options.newEditor.ExternalUpdateRequest
import com.intellij.openapi.options.newEditor.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.AncestorListenerAdapter
import com.intellij.ui.ComponentUtil
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLoadingPanel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.codeWithMe.model.BeControlConfigurableComponentContent
import com.jetbrains.codeWithMe.model.ConfigurableChild
import com.jetbrains.codeWithMe.model.ConfigurableComponent
import com.jetbrains.codeWithMe.model.ConfigurableInfo
import com.jetbrains.codeWithMe.model.ConfigurableModel
import com.jetbrains.codeWithMe.model.EmptyConfigurableComponentContent
import com.jetbrains.codeWithMe.model.RemoteSettingsSession
import com.jetbrains.codeWithMe.model.TopComponentControllerModel
import com.jetbrains.codeWithMe.model.TopComponentModel
import com.jetbrains.rd.platform.toProject
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.util.put
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseOnce
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rdclient.protocol.IPermittedModalities
import java.awt.BorderLayout
import java.awt.Component
import java.awt.event.ActionListener
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.ScrollPaneConstants
import javax.swing.SwingConstants
import javax.swing.event.AncestorEvent
import org.jetbrains.annotations.Contract

/**
 * Id, parent id, display name, weight, project and class-name checks all come from
 * configurableInfo; only the id and parent id can be overridden locally.
 */
internal open class ThinClientRemoteConfigurable(
  private val settingsSession: RemoteSettingsSession,
  private val session: ClientAppSession,
  private val configurableInfo: ConfigurableInfo,
) : HierarchicalConfigurable,
    Configurable.TopComponentProvider,
    Configurable.VariableProjectAppLevel,
    ConfigurableProjectProvider,
    ConfigurableMarkerProvider,
    SearchableConfigurable,
    RemoteConfigurableMarker,
    Configurable.NoScroll,
    Configurable.NoMargin,
    Weighted,
    Configurable.ClassCastChecker {

  /**
   * Nested lifetime from the settings manager, ended in disposeUIResources. Every advise, nested
   * disposable and model registration in this class is bound to it, so ending it unsubscribes all
   * remote listeners at once.
   */
  private val mySwingComponentLifetimeDefinition = ThinClientRemoteSettingsManager.getInstance(session).defineNestedLifetime()
  private val mySwingComponentLifetime: Lifetime
    get() = mySwingComponentLifetimeDefinition.lifetime

  /**
   * Stays null until createComponent runs, which makes isModified, apply and reset no-ops before
   * the UI exists; requestContent and requestTopComponent throw while it is null.
   */
  private var myConfigurableModel: ConfigurableModel? = null

  private var myLoadingPanel: JBLoadingPanel? = null
  /**
   * Both fields are read by disposeContentComponentIfPossible: content is released only while it
   * is set and the loading panel is not on screen.
   */
  internal var myLoadingPanelContent: JComponent? = null
  internal var isLoadingPanelVisible = false

  internal var myTopComponent: JComponent? = null

  /**
   * Lazy, so the panel is built on first access, and it is null when the configurable does not
   * provide a top component; getCenterComponent then throws.
   */
  private val myTopComponentPanel = lazy {
    if (isAvailable()) JPanel(BorderLayout()) else null
  }
  /**
   * Set by an ancestor listener; disposeTopComponentIfPossible keeps the top component while this
   * is true.
   */
  private var isTopComponentPanelVisible = false

  /**
   * The remote controller is linked only once both the local controller (from getCenterComponent)
   * and the remote model (from the remote reply) are known; the flag stops a second set of
   * subscriptions.
   */
  private var localTopComponentController: Configurable.TopComponentController? = null
  private var remoteTopComponentControllerModel: TopComponentControllerModel? = null
  private var isRemoteTopComponentControllerLinked: Boolean = false

  /**
   * When set, these replace configurableInfo's ids in getId and getParentId; the model
   * registration still uses configurableInfo.id.
   */
  private var overriddenId: String? = null
  private var overriddenParentId: String? = null

  /**
   * Per-project cache shared through the settings manager; entries are added with putAsFirst
   * together with the callback that releases the component.
   */
  internal val directTransferComponentsCache = ThinClientRemoteSettingsManager.getInstance(session)
    .getDirectTransferComponentsCache(project)

  private var markerText: String? = null

  /**
   * On termination this configurable's components are removed from the shared cache and the
   * controller link flag is cleared.
   */
  init {
    mySwingComponentLifetime.onTermination {
      LOG.trace(decryptString(1897390081, -1897376399, 70384026674765L.toInt()) + id)

      myLoadingPanelContent?.let { directTransferComponentsCache.remove(it) }
      myTopComponent?.let { directTransferComponentsCache.remove(it) }

      isRemoteTopComponentControllerLinked = false
    }
  }

  fun overrideId(newId: String) {
    overriddenId = newId
  }

  fun overrideParentId(newParentId: String) {
    overriddenParentId = newParentId
  }

  override fun getId(): String = overriddenId ?: configurableInfo.id

  /**
   * Returns the loading panel at once; the real content arrives later through requestContent.
   */
  override fun createComponent(): JComponent? {
    // Permits protocol processing under the current modality, which the remote replies requested
    // below depend on while the settings dialog is open.
    IPermittedModalities.getInstance().allowPumpProtocolUnderCurrentModality()

    // Each time the panel joins a shown hierarchy it asks for content (and top component when
    // available). The request methods return early while a request model already exists, so
    // re-showing asks again only after the dispose methods cleared it.
    myLoadingPanel = JBLoadingPanel(BorderLayout(), mySwingComponentLifetime.createNestedDisposable()).apply {
      name = decryptString(1216669379, -1216668227, 40710778347653L.toInt())
      startLoading()
      addAncestorListener(object : AncestorListenerAdapter() {
        override fun ancestorAdded(event: AncestorEvent) {
          isLoadingPanelVisible = true
          requestContent()
          if (isAvailable()) {
            requestTopComponent()
          }
        }

        override fun ancestorRemoved(event: AncestorEvent) {
          isLoadingPanelVisible = false
        }
      })
    }

    if (isAvailable()) {
      myTopComponentPanel.value?.addAncestorListener(object : AncestorListenerAdapter() {
        override fun ancestorAdded(event: AncestorEvent) {
          isTopComponentPanelVisible = true
        }
        override fun ancestorRemoved(event: AncestorEvent) {
          isTopComponentPanelVisible = false
        }
      })
    }

    // A change of the remote modified flag asks the settings editor, through
    // ExternalUpdateRequest, to refresh its state for this configurable.
    val configurableModel = ConfigurableModel(configurableInfo.id).apply {
      isModified.advise(mySwingComponentLifetime) {
        ApplicationManager.getApplication().messageBus.syncPublisher(ExternalUpdateRequest.TOPIC).requestUpdate(this@ThinClientRemoteConfigurable)
      }
    }
    myConfigurableModel = configurableModel

    // Registering the model under the configurable's id for the lifetime is what exposes it to the
    // remote side.
    settingsSession.configurablesModels.put(mySwingComponentLifetime, configurableInfo.id, configurableModel)
    return myLoadingPanel
  }

  /**
   * The reply listener is attached before the request model is set into configurableModel, so a
   * reply cannot slip past the subscription.
   */
  internal fun requestContent() {
    val configurableModel = myConfigurableModel ?: throw IllegalStateException()
    if (configurableModel.contentComponent.value != null) {
      return
    }

    val contentComponent = ConfigurableComponent().apply {
      // A backend control becomes its view, an empty reply becomes createDefaultContent, and any
      // other content type fails with an error naming its class.
      content.adviseOnce(mySwingComponentLifetime) { result ->
        val actualContent = when (result) {
          is BeControlConfigurableComponentContent -> result.beControl.getView(mySwingComponentLifetime)
          is EmptyConfigurableComponentContent -> createDefaultContent()
          else -> error(decryptString(508955284, 508981263, 25258193685701L.toInt()) + result::class.java)
        }
        LOG.trace(decryptString(508955285, 508969147, 25258193685701L.toInt()) + id)
        // Put first in the cache, with disposeContentComponentIfPossible as the callback for when
        // it leaves.
        directTransferComponentsCache.putAsFirst(actualContent, this@ThinClientRemoteConfigurable::disposeContentComponentIfPossible)
        setLoadedContent(myLoadingPanel ?: throw IllegalStateException(), actualContent)
      }
    }
    configurableModel.contentComponent.set(contentComponent)
  }

  /**
   * Follows the same order as requestContent: subscribe to the top component and controller model,
   * then set the request model.
   */
  internal fun requestTopComponent() {
    val configurableModel = myConfigurableModel ?: throw IllegalStateException()
    if (configurableModel.topComponentModel.value != null) {
      return
    }

    val topComponentModel = TopComponentModel().apply {
      topComponent.adviseOnce(mySwingComponentLifetime) { topBeControl ->
        val actualTopComponent = topBeControl.getView(mySwingComponentLifetime)
        myTopComponent = actualTopComponent

        LOG.trace(decryptString(-925550174, -925549672, 46803184173044L.toInt()) + id)
        directTransferComponentsCache.putAsFirst(actualTopComponent, this@ThinClientRemoteConfigurable::disposeTopComponentIfPossible)

        // Callers reach this only when isAvailable is true, so the lazy panel is expected to
        // exist.
        val topComponentPanel = myTopComponentPanel.value ?: error(decryptString(-925550175, 925533260, 46803184173044L.toInt()))
        topComponentPanel.add(actualTopComponent, decryptString(-925550146, 925544009, 46803184173044L.toInt()))
        topComponentPanel.revalidate()
      }

      // The remote controller model may arrive before or after getCenterComponent supplies the
      // local controller; tryToLinkRemoteTopComponentController handles both orders.
      topComponentControllerModel.adviseOnce(mySwingComponentLifetime) {
        remoteTopComponentControllerModel = it
        tryToLinkRemoteTopComponentController()
      }
    }

    configurableModel.topComponentModel.set(topComponentModel)
  }

  /**
   * Stops the spinner before adding the content and records it, which
   * disposeContentComponentIfPossible later checks.
   */
  private fun setLoadedContent(loadingPanel: JBLoadingPanel, content: JComponent) {
    loadingPanel.stopLoading()

    myLoadingPanelContent = content
    loadingPanel.add(content, decryptString(448927257, -448924559, 76570228002908L.toInt()))

    content.revalidate()
  }

  /**
   * Restarts loading after removing the content, so the next showing shows the spinner until a new
   * reply arrives.
   */
  private fun removeLoadedContent(loadingPanel: JBLoadingPanel) {
    myLoadingPanelContent?.let { myLoadingPanel?.contentPanel?.remove(it) }
    myLoadingPanelContent = null

    loadingPanel.startLoading()
  }

  /**
   * With no children it returns a plain panel with a centered label and a preferred size of
   * 800x600. With children it shows the description (or the display name when there is none) above
   * one link per ConfigurableChild, skipping other entries, inside a scroll pane that never
   * scrolls horizontally.
   */
  private fun createDefaultContent(): JComponent {
    val panel = BorderLayoutPanel()
    panel.border = JBUI.Borders.empty(11, 16, 16, 16)
    val children = configurableInfo.children
    if (children.isNullOrEmpty()) {
      val emptyLabel = JLabel(IdeBundle.message(decryptString(-1251589461, 1251590242, 101341004940527L.toInt())), SwingConstants.CENTER)
      panel.add(decryptString(-1251589467, 1251595602, 101341004940527L.toInt()), emptyLabel)
      panel.preferredSize = JBUI.size(800, 600)
    }
    else {
      val description = configurableInfo.description ?: configurableInfo.displayName
      panel.addToTop(JLabel(description))

      val content = JPanel()
      content.layout = BoxLayout(content, BoxLayout.Y_AXIS)
      content.add(Box.createVerticalStrut(10))
      panel.add(content, decryptString(-1251589467, 1251595602, 101341004940527L.toInt()))

      for (child in children) {
        if (child !is ConfigurableChild) continue
        // Looks up the local configurable by child id only when the link is clicked. If none is
        // found it logs a warning and does nothing; if the panel is not inside a SettingsEditor it
        // also does nothing.
        val action = ActionListener {
          val localConfigurable = ThinClientRemoteSettingsConfigurationGroupsHelper.getInstance(session)
            .getConfigurableFromId(project, child.id)
          if (localConfigurable == null) {
            LOG.warn(decryptString(-1506247427, 1506276555, 17563627551398L.toInt()) + child.id +
                     decryptString(-1506247428, 1506272822, 17563627551398L.toInt()))
            return@ActionListener
          }

          val editor = ComponentUtil.getParentOfType(SettingsEditor::class.java, panel) ?: return@ActionListener
          editor.select(localConfigurable)
        }
        val link = ActionLink(child.displayName, action)
        link.border = JBUI.Borders.empty(1, 17, 3, 1)
        content.add(link)
      }
      return ScrollPaneFactory.createScrollPane(panel,true).apply {
        horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
      }
    }
    return panel
  }

  /**
   * Fires the check and returns the value the model holds right after; a later change reaches the
   * editor through the update request set up in createComponent.
   */
  override fun isModified(): Boolean {
    myConfigurableModel?.checkIsModified?.fire()
    return myConfigurableModel?.isModified?.value == true
  }

  override fun apply() {
    myConfigurableModel?.apply?.fire()
  }

  /**
   * Resetting is sent only after the content reply has arrived, so a reset before the page has
   * loaded does nothing.
   */
  override fun reset() {
    val configurableModel = myConfigurableModel ?: return
    val contentComponent = configurableModel.contentComponent.value ?: return
    contentComponent.content.valueOrNull ?: return
    configurableModel.reset.fire()
  }

  /**
   * Ending the lifetime runs the termination block in init and drops every remote subscription.
   */
  override fun disposeUIResources() {
    mySwingComponentLifetimeDefinition.terminate()
  }

  @Contract(pure = true)
  @NlsContexts.ConfigurableName
  override fun getDisplayName(): String {
    return configurableInfo.displayName
  }

  override fun getParentId(): String? = overriddenParentId ?: configurableInfo.parentId

  /**
   * A null child returns this unchanged; otherwise this and the child are wrapped together in a
   * composite wrapper.
   */
  override fun addChild(configurable: Configurable?): HierarchicalConfigurable = configurable?.let {
    return ThinClientCompositeConfigurableWrapper(this, it)
  } ?: this

  /**
   * The top-component-provider flag from the remote info; it also decides whether the top panel
   * and its listeners exist.
   */
  override fun isAvailable(): Boolean = configurableInfo.isTopComponentProvider

  /**
   * Stores the local controller and tries to link it; throws when this configurable has no top
   * panel.
   */
  override fun getCenterComponent(controller: Configurable.TopComponentController): Component {
    localTopComponentController = controller
    tryToLinkRemoteTopComponentController()
    return myTopComponentPanel.value ?: throw IllegalStateException()
  }

  /**
   * Forwards the remote left component (null clears it), progress state and project flag to the
   * local controller for as long as the lifetime lasts.
   */
  private fun tryToLinkRemoteTopComponentController() {
    val localController = localTopComponentController ?: return
    val remoteControllerModel = remoteTopComponentControllerModel ?: return

    if (isRemoteTopComponentControllerLinked)
      return
    isRemoteTopComponentControllerLinked = true

    remoteControllerModel.topLeftComponent.advise(mySwingComponentLifetime) {
      val actualLeftComponent = if (it != null) {
        it.getView(mySwingComponentLifetime)
      }
      else
        null
      localController.setLeftComponent(actualLeftComponent)
    }
    remoteControllerModel.showProgress.advise(mySwingComponentLifetime) { localController.showProgress(it) }
    remoteControllerModel.showProject.advise(mySwingComponentLifetime) { localController.showProject(it) }
  }

  /**
   * Runs as the cache callback. It releases content only when content exists, is no longer in the
   * cache and is not on screen. Clearing the model's contentComponent lets the next showing send a
   * fresh request.
   */
  internal fun disposeContentComponentIfPossible() {
    if (myLoadingPanelContent == null) {
      return
    }
    if (directTransferComponentsCache.contains(myLoadingPanelContent!!)) {
      return
    }
    if (isLoadingPanelVisible) {
      return
    }
    LOG.trace(decryptString(-547559366, 547585153, 34184192290421L.toInt()) + id)
    myLoadingPanel?.let { removeLoadedContent(it) }
    myLoadingPanelContent = null
    myConfigurableModel?.contentComponent?.set(null)
  }

  /**
   * Uses the same three guards as the content case. It also clears the link flag, so a newly
   * requested top component can link a new remote controller model.
   */
  internal fun disposeTopComponentIfPossible() {
    if (myTopComponent == null) {
      return
    }
    if (directTransferComponentsCache.contains(myTopComponent!!)) {
      return
    }
    if (isTopComponentPanelVisible) {
      return
    }
    LOG.trace(decryptString(1797973766, -1797950366, 39052339667272L.toInt()) + id)

    myTopComponent?.let { myTopComponentPanel.value?.remove(it) }
    myTopComponent = null

    myConfigurableModel?.topComponentModel?.set(null)

    isRemoteTopComponentControllerLinked = false
  }

  override fun getWeight(): Int {
    return configurableInfo.weight
  }

  /**
   * A configurable counts as project level exactly when the remote info carries a project id,
   * which getProject resolves.
   */
  override fun isProjectLevel(): Boolean {
    return configurableInfo.projectId != null
  }

  override fun getProject(): Project? {
    return configurableInfo.projectId?.toProject()
  }

  override fun getMarkerText() = markerText

  override fun setMarkerText(text: String?) {
    markerText = text
  }

  /**
   * The cast check passes only when the remote class name equals the requested type's name
   * exactly.
   */
  override fun <T> tryToCast(type: Class<T>): Boolean {
    return configurableInfo.className == type.name
  }

  companion object {
    // Encrypted string table, split into segments and unmasked once when the class is loaded.
    private val encryptedStrings: Array<String?> = arrayOfNulls<String>(27).also { table ->
      var count = 0
      var data = ""
      var dataLength = data.length
      var segmentLength = 15
      var position = -1
      var xorKey = 123
      var lastChunk = false
      // Each pass takes a segment of segmentLength chars, unmasks it with xorKey combined with a
      // seven-step mask, stores it, and reads the next segment's length from the char that
      // follows. When the data runs out, a second block is read with segment length 8 and key 2,
      // and then the loop ends.
      while (true) {
        position++
        val chars = data.substring(position, position + segmentLength).toCharArray()
        var index = 0
        do {
          val mask = when (index % 7) {
            0 -> 114
            1 -> 116
            2 -> 120
            3 -> 21
            4 -> 2
            5 -> 97
            else -> 15
          }
          chars[index] = (chars[index].code xor (xorKey xor mask)).toChar()
          index++
        } while (index < chars.size)
        table[count++] = String(chars).intern()
        position += segmentLength
        if (position < dataLength) {
          segmentLength = data[position].code
        }
        else if (!lastChunk) {
          data = ""
          dataLength = data.length
          segmentLength = 8
          position = -1
          lastChunk = true
        }
        else {
          break
        }
        xorKey = if (lastChunk) 2 else 123
      }
    }

    /**
     * Cache indexed by the same slot as encryptedStrings, filled on first decode.
     */
    private val decryptedStrings = arrayOfNulls<String>(27)

    private val LOG = logger<ThinClientRemoteConfigurable>()

    // Decodes an entry of the string table on first use and caches the result.
    private fun decryptString(index: Int, key: Int, seed: Int): String {
      // The slot is the low 16 bits of index xor seed xor a constant, and it must land within the
      // 27 table entries.
      val slot = (index xor seed xor 0xffff8643.toInt()) and 0xffff
      decryptedStrings[slot]?.let { return it }
      val chars = encryptedStrings[slot]!!.toCharArray()
      // The low byte of the entry's first char picks an offset from a fixed table.
      val offset = when (chars[0].code and 0xff) {
        0 -> 191; 1 -> 174; 2 -> 38; 3 -> 212; 4 -> 62; 5 -> 85; 6 -> 24; 7 -> 94
        8 -> 194; 9 -> 125; 10 -> 181; 11 -> 98; 12 -> 67; 13 -> 96; 14 -> 0; 15 -> 164
        16 -> 207; 17 -> 80; 18 -> 132; 19 -> 88; 20 -> 210; 21 -> 104; 22 -> 134; 23 -> 64
        24 -> 108; 25 -> 228; 26 -> 23; 27 -> 113; 28 -> 147; 29 -> 110; 30 -> 253; 31 -> 247
        32 -> 44; 33 -> 221; 34 -> 49; 35 -> 93; 36 -> 74; 37 -> 252; 38 -> 148; 39 -> 2
        40 -> 16; 41 -> 239; 42 -> 235; 43 -> 142; 44 -> 90; 45 -> 92; 46 -> 25; 47 -> 162
        48 -> 249; 49 -> 175; 50 -> 233; 51 -> 195; 52 -> 124; 53 -> 26; 54 -> 128; 55 -> 217
        56 -> 36; 57 -> 120; 58 -> 169; 59 -> 232; 60 -> 159; 61 -> 160; 62 -> 139; 63 -> 133
        64 -> 187; 65 -> 82; 66 -> 199; 67 -> 219; 68 -> 89; 69 -> 209; 70 -> 3; 71 -> 154
        72 -> 72; 73 -> 242; 74 -> 202; 75 -> 20; 76 -> 198; 77 -> 54; 78 -> 73; 79 -> 60
        80 -> 121; 81 -> 244; 82 -> 75; 83 -> 230; 84 -> 227; 85 -> 78; 86 -> 18; 87 -> 141
        88 -> 178; 89 -> 39; 90 -> 42; 91 -> 123; 92 -> 118; 93 -> 53; 94 -> 112; 95 -> 43
        96 -> 31; 97 -> 97; 98 -> 86; 99 -> 52; 100 -> 145; 101 -> 6; 102 -> 100; 103 -> 237
        104 -> 196; 105 -> 11; 106 -> 63; 107 -> 126; 108 -> 21; 109 -> 14; 110 -> 71; 111 -> 246
        112 -> 185; 113 -> 17; 114 -> 129; 115 -> 76; 116 -> 200; 117 -> 115; 118 -> 33; 119 -> 28
        120 -> 130; 121 -> 168; 122 -> 211; 123 -> 19; 124 -> 35; 125 -> 152; 126 -> 201; 127 -> 77
        128 -> 127; 129 -> 8; 130 -> 10; 131 -> 27; 132 -> 37; 133 -> 41; 134 -> 101; 135 -> 136
        136 -> 87; 137 -> 51; 138 -> 105; 139 -> 243; 140 -> 172; 141 -> 173; 142 -> 12; 143 -> 156
        144 -> 224; 145 -> 143; 146 -> 50; 147 -> 183; 148 -> 55; 149 -> 192; 150 -> 65; 151 -> 182
        152 -> 59; 153 -> 83; 154 -> 58; 155 -> 32; 156 -> 163; 157 -> 189; 158 -> 188; 159 -> 57
        160 -> 250; 161 -> 102; 162 -> 167; 163 -> 45; 164 -> 66; 165 -> 240; 166 -> 15; 167 -> 218
        168 -> 220; 169 -> 140; 170 -> 251; 171 -> 79; 172 -> 205; 173 -> 122; 174 -> 171; 175 -> 135
        176 -> 215; 177 -> 116; 178 -> 146; 179 -> 68; 180 -> 7; 181 -> 138; 182 -> 117; 183 -> 186
        184 -> 137; 185 -> 84; 186 -> 193; 187 -> 255; 188 -> 179; 189 -> 107; 190 -> 151; 191 -> 190
        192 -> 177; 193 -> 197; 194 -> 153; 195 -> 222; 196 -> 1; 197 -> 95; 198 -> 176; 199 -> 231
        200 -> 254; 201 -> 46; 202 -> 109; 203 -> 226; 204 -> 216; 205 -> 208; 206 -> 106; 207 -> 225
        208 -> 99; 209 -> 56; 210 -> 213; 211 -> 236; 212 -> 111; 213 -> 170; 214 -> 180; 215 -> 22
        216 -> 70; 217 -> 166; 218 -> 13; 219 -> 144; 220 -> 158; 221 -> 34; 222 -> 47; 223 -> 40
        224 -> 165; 225 -> 238; 226 -> 229; 227 -> 81; 228 -> 204; 229 -> 9; 230 -> 214; 231 -> 114
        232 -> 61; 233 -> 48; 234 -> 155; 235 -> 91; 236 -> 203; 237 -> 69; 238 -> 103; 239 -> 234
        240 -> 245; 241 -> 149; 242 -> 4; 243 -> 119; 244 -> 150; 245 -> 161; 246 -> 29; 247 -> 30
        248 -> 5; 249 -> 241; 250 -> 223; 251 -> 184; 252 -> 157; 253 -> 131; 254 -> 248
        else -> 206
      }
      val mixedKey = key xor seed
      // The two starting keys are the low byte and the second byte of key xor seed minus the
      // offset, wrapped into 0..255; for example, a low byte of 10 with an offset of 30 gives -20,
      // which becomes 236.
      var evenKey = (mixedKey and 0xff) - offset
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixedKey and 0xffff) ushr 8) - offset
      if (oddKey < 0) {
        oddKey += 256
      }
      // Even and odd positions use separate keys. After each char, its key is rotated right by 3
      // within 8 bits and xored with the decoded char, so each char depends on the earlier chars
      // of the same parity.
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      // The result is interned and cached, so later calls return the same instance without
      // decoding.
      val result = String(chars).intern()
      decryptedStrings[slot] = result
      return result
    }
  }
}
