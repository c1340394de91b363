/*
 * Measures text for a remote control session: the advances of ASCII code points 0 to 127, one CJK
 * ideograph and one Hangul syllable, for UI, editor and monospaced fonts at every distinct monitor
 * scale and under the active anti-aliasing and fractional-metrics hints. `initialize` wires
 * display, look-and-feel, editor colour scheme and registry listeners so that each change rebuilds
 * the whole set and publishes it to `session.textRenderingProperties`. When rendering reports a
 * mis-sized string, `onMisSizedTextRendering` turns the graphics state into a key and batches keys
 * until the next event-queue turn. `sendMetricsIfNotYet` then measures only keys missing from
 * `sentMetricsKeys` and fires them as additional metrics. Log and registry strings come from an
 * encoded table kept in the companion object.
 */
@file:Suppress("JAVA_MODULE_DOES_NOT_EXPORT_PACKAGE")

package com.jetbrains.thinclient.unattendedHost

import com.intellij.ide.ui.AntialiasingType
import com.intellij.ide.ui.LafManagerListener
import com.intellij.ide.ui.UISettings
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.editor.colors.EditorColorsListener
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.impl.FontFamilyService
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.openapi.util.registry.RegistryValueListener
import com.intellij.ui.AppUIUtil
import com.intellij.util.ui.UIUtil
import com.jetbrains.JBR
import com.jetbrains.codeWithMe.model.CharacterAdvances
import com.jetbrains.codeWithMe.model.FontMetrics
import com.jetbrains.codeWithMe.model.FontMetricsKey
import com.jetbrains.codeWithMe.model.FontType
import com.jetbrains.codeWithMe.model.RemoteControlSession
import com.jetbrains.codeWithMe.model.RemoteTextRenderingProperties
import com.jetbrains.rd.platform.codeWithMe.lux.fractionalMetricsAwtHint
import com.jetbrains.rd.platform.codeWithMe.lux.fractionalMetricsEnabled
import com.jetbrains.rd.platform.codeWithMe.lux.textAntiAliasingHintToLx
import com.jetbrains.rd.platform.codeWithMe.lux.toAwtHint
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.thinclient.ui.addDisplayChangeListener

import java.awt.Font
import java.awt.Graphics2D
import java.awt.GraphicsEnvironment
import java.awt.RenderingHints
import java.awt.font.FontRenderContext
import java.awt.geom.AffineTransform

import javax.swing.SwingUtilities
import javax.swing.UIManager

import kotlin.math.roundToInt

import sun.java2d.SunGraphicsEnvironment

/**
 * One instance keeps the sent and scheduled key sets across every session passed to `initialize`
 * and `onMisSizedTextRendering`.
 */
class ThinClientFontMetricsReporter : ThinClientFontMetricsReporterBase {
  private val fontMetricsAccessor = JBR.getFontMetricsAccessor()

  private val graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment() as SunGraphicsEnvironment
  /**
   * Holds the distinct horizontal scale factors of all screens in ascending order; `initialize`
   * advises it so that a new list republishes the metrics.
   */
  private val monitorScales = Property<List<Double>>(emptyList())

  /**
   * Keys whose metrics the session already has, either from the last full publish or from an
   * individual send; `sendMetricsIfNotYet` skips any key found here.
   */
  private val sentMetricsKeys = mutableSetOf<FontMetricsKey>()

  // Collect metrics keys over a short span, then send them in a batch
  private val scheduledMetricsKeys = mutableSetOf<FontMetricsKey>()

  private fun updateMonitorScales() {
    // Only `scaleX` is used, and duplicates collapse: screens at 2.0, 1.0 and 2.0 give [1.0, 2.0].
    monitorScales.value = graphicsEnvironment.screenDevices.map { it.defaultConfiguration.defaultTransform.scaleX }.distinct().sorted()
  }

  /**
   * Rounds to a whole size, so a base of 13 gives 14.3 and then 14, and a base of 12 gives 13.2
   * and then 13.
   */
  private fun aiPanelDefaultFontSize(baseUiFontSize: Float): Float =
    (baseUiFontSize * 1.1f).roundToInt().toFloat()

  /**
   * Pairs are (size, AWT style); for a base of 13 this yields (14, PLAIN), (13, BOLD), (13,
   * PLAIN), (12, PLAIN), (11, PLAIN) and (9, PLAIN).
   */
  private fun typicallyUsedFontVariants(baseUiFontSize: Float): List<Pair<Float, Int>> =
    listOf(
      aiPanelDefaultFontSize(baseUiFontSize) to Font.PLAIN,

      /* Popular sizes for UI: */
      baseUiFontSize to Font.BOLD, baseUiFontSize to Font.PLAIN,
      baseUiFontSize - 1 to Font.PLAIN,
      baseUiFontSize - 2 to Font.PLAIN,
      baseUiFontSize - 4 to Font.PLAIN,
    )

  private fun captureMetrics(
    fontType: FontType,
    font: Font,
    style: Int,
    size: Float,
    transform: AffineTransform,
    antialiasingHint: Any,
    fracmetricsHint: Any,
  ): FontMetrics {
    // The transform and both hints go into the render context, so the same font yields different
    // advances at each scale or hint combination.
    val ctx = FontRenderContext(transform, antialiasingHint, fracmetricsHint)
    val metrics = fontMetricsAccessor.getMetrics(font, ctx)
    // The array is indexed by code point, so entry 65 holds the advance of 'A'.
    val widths = (0.until(0x80)).map { fontMetricsAccessor.codePointWidth(metrics, it) }.toFloatArray()

    // Editor fonts are measured through their fallback font, so wide glyphs missing from the
    // editor family still get an advance; the other types measure with the font itself.
    val fontForWideChars = when (fontType) {
      FontType.Editor -> UIUtil.getFontWithFallback(font)
      else -> font
    }
    // The same render context is used here, so the wide advances match the scale and hints of the
    // ASCII widths.
    val wideMetrics = fontMetricsAccessor.getMetrics(fontForWideChars, ctx)
    // Advances of wide characters: a CJK ideograph and a Hangul syllable
    val cjkWidth = fontMetricsAccessor.codePointWidth(wideMetrics, 0x4E00)
    val hangulWidth = fontMetricsAccessor.codePointWidth(wideMetrics, 0xAC00)

    // The key stores `scaleX` as a float and the hints as model values, which is the same form
    // `onMisSizedTextRendering` builds, so keys from both paths compare equal.
    return FontMetrics(FontMetricsKey(fontType, style, size, transform.scaleX.toFloat(), textAntiAliasingHintToLx(antialiasingHint), fractionalMetricsEnabled(fracmetricsHint)), CharacterAdvances(widths, cjkWidth, hangulWidth))
  }

  private fun getTextRenderingProperties() : RemoteTextRenderingProperties {
    // This value is the shared key argument for every `decodeString` call in this method.
    val stringKey = -1977675002
    val defaultAntiAliasingHint = AntialiasingType.getKeyForCurrentScope(false)
    val defaultFractionalMetricsHint = AppUIUtil.getAdjustedFractionalMetricsValue()
    val editorAntiAliasingHint = AntialiasingType.getKeyForCurrentScope(true)
    val editorFractionalMetricsHint = UISettings.getEditorFractionalMetricsHint()
    val scales = monitorScales.value

    val defaultAntiAliasing = textAntiAliasingHintToLx(defaultAntiAliasingHint)
    val defaultFractionalMetrics = fractionalMetricsEnabled(defaultFractionalMetricsHint)
    val editorAntiAliasing = textAntiAliasingHintToLx(editorAntiAliasingHint)
    val editorFractionalMetrics = fractionalMetricsEnabled(editorFractionalMetricsHint)

    logger.info(decodeString(-1977679450, 1977666084, stringKey) + defaultAntiAliasing +
      decodeString(-1977679455, -1977659764, stringKey) + defaultFractionalMetrics +
      decodeString(-1977679456, 1977677535, stringKey) + editorAntiAliasing +
      decodeString(-1977679453, 1977675376, stringKey) + editorFractionalMetrics +
      decodeString(-1977679454, -1977651666, stringKey) + scales)

    // The result is empty when no scales are known. Per scale, Monospaced always gets one entry.
    // UI gets two when the fractional-metrics hints differ: (default AA, default FM) and (default
    // AA, editor FM). Editor gets up to three: (editor AA, editor FM), (default AA, default FM)
    // and, when both hints differ, (default AA, editor FM).
    fun captureMetrics(fontType: FontType, font: Font, fontStyle: Int, fontSize: Float): List<FontMetrics> {
      val result = mutableListOf<FontMetrics>()
      for (scale in scales) {
        val transform = AffineTransform.getScaleInstance(scale, scale)
        val antialiasingHint = if (fontType == FontType.Editor) editorAntiAliasingHint else defaultAntiAliasingHint
        val fractionalMetricsHint = if (fontType == FontType.Editor) editorFractionalMetricsHint else defaultFractionalMetricsHint
        // The explicit `this` selects the seven-argument member function rather than calling this
        // four-argument local function again.
        result.add(this.captureMetrics(fontType, font, fontStyle, fontSize, transform, antialiasingHint, fractionalMetricsHint))

        // Also capture the variants with the other set of hints where they differ
        if ((fontType != FontType.Monospaced && editorFractionalMetricsHint != defaultFractionalMetricsHint) ||
            (fontType == FontType.Editor && editorAntiAliasingHint != defaultAntiAliasingHint)) {
          result.add(this.captureMetrics(fontType, font, fontStyle, fontSize, transform, defaultAntiAliasingHint,
                                         if (fontType == FontType.Editor) defaultFractionalMetricsHint else editorFractionalMetricsHint))
        }
        if (fontType == FontType.Editor && editorAntiAliasingHint != defaultAntiAliasingHint &&
            editorFractionalMetricsHint != defaultFractionalMetricsHint) {
          result.add(this.captureMetrics(fontType, font, fontStyle, fontSize, transform, defaultAntiAliasingHint,
                                         editorFractionalMetricsHint))
        }
      }
      return result
    }

    /* UI */
    val uiFont = UIManager.getFont(decodeString(-1977679443, 1977675524, stringKey))
    // When the UI font name is not the expected one, nothing is captured for UI and the session
    // receives no UI entries.
    val uiMetrics = (uiFont.let { font ->
      if (font.name != decodeString(-1977679444, 1977661307, stringKey)) {
        logger.info(decodeString(-1977679447, -1977670788, stringKey))
        emptyList()
      } else {
        val fontSizes = typicallyUsedFontVariants(font.size2D)
        val result = fontSizes.flatMap { (size, style) ->
          val derivedFont = font.deriveFont(style, size)
          captureMetrics(FontType.UI, derivedFont, style, size)
        }
        // The log lists distinct sizes only, although each size may appear in several styles,
        // scales and hint variants.
        logger.info(decodeString(-1977679441, 1977679706, stringKey) + font.name +
          decodeString(-1977679442, -1977676121, stringKey) + result.map { it.key.fontSize }.distinct())
        result
      }
    })

    /* Editor */
    val fontPreferences = EditorColorsManager.getInstance().globalScheme.fontPreferences
    val editorMetrics = (fontPreferences.fontFamily.let { family ->
      if (family != decodeString(-1977679446, -1977652566, stringKey)) {
        logger.info(decodeString(-1977679434, -1977669324, stringKey))
        emptyList()
      } else {
        // The set removes repeats: an editor size of 14 with a UI size of 13 gives {14, 13, 14},
        // which becomes {14, 13}.
        val possibleFontSizes = listOf(
          fontPreferences.getSize2D(family).toFloat(),

          /* Some other sizes that we know could be used: */
          uiFont.size2D,    // default UI size
          aiPanelDefaultFontSize(uiFont.size2D),
        ).toSet()
        val regularSubFamily = fontPreferences.regularSubFamily
        val boldSubFamily = fontPreferences.boldSubFamily

        val result = possibleFontSizes.flatMap { size ->
          // Plain, bold, italic and bold italic
          (0..3).flatMap { style ->
            val font = FontFamilyService.getFont(family, regularSubFamily, boldSubFamily, style, size)
            captureMetrics(
              FontType.Editor,
              font,
              style,
              size
            )
          }
        }
        logger.info(decodeString(-1977679436, 1977652716, stringKey) + family +
          decodeString(-1977679433, -1977665951, stringKey) + possibleFontSizes)
        result
      }
    })

    /* Monospaced */
    val monospacedFont = UIManager.getFont(decodeString(-1977679439, 1977654274, stringKey))
    // The size is read before the name check, but it is used only when the name matches.
    val monospacedFontSize = monospacedFont.size2D
    val monospacedMetrics = (monospacedFont.let { font ->
      if (font.name != decodeString(-1977679440, 1977654272, stringKey)) {
        logger.info(decodeString(-1977679438, 1977652412, stringKey))
        emptyList()
      } else {
        // Monospaced metrics cover one plain size, one entry per scale.
        val result = captureMetrics(
          FontType.Monospaced,
          font,
          Font.PLAIN,
          monospacedFontSize
        )
        logger.info(decodeString(-1977679437, 1977674191, stringKey) + monospacedFontSize)
        result
      }
    })

    // The hint values sent here describe the defaults, and each metrics entry carries its own
    // hints in its key.
    return RemoteTextRenderingProperties(defaultAntiAliasing, defaultFractionalMetrics,
                                         editorAntiAliasing, editorFractionalMetrics,
                                         uiMetrics + editorMetrics + monospacedMetrics)
  }

  override fun initialize(lifetime: Lifetime, session: RemoteControlSession) {
    val stringKey = 431823649
    // Disposed when `lifetime` ends, which detaches the message bus connection and both registry
    // listeners for this session.
    val perSessionDisposable = lifetime.createNestedDisposable()

    // Publishes the current text rendering properties and remembers their metrics as already sent
    fun updateFontMetrics() {
      // With the registry flag off, nothing is published and `sentMetricsKeys` is left unchanged.
      if (Registry.`is`(decodeString(-683026153, -683041242, -683029602), false)) {
        val textRenderingProperties = getTextRenderingProperties()
        session.textRenderingProperties.set(textRenderingProperties)
        // Clearing before refilling makes the set equal to the newly published keys, so keys that
        // were sent individually earlier can be requested again.
        sentMetricsKeys.clear()
        textRenderingProperties.fontMetrics.forEach { sentMetricsKeys.add(it.key) }
      }
    }

    // Display changes are moved onto the event thread before the screen list is reread.
    lifetime.addDisplayChangeListener {
      UIUtil.invokeLaterIfNeeded {
        updateMonitorScales()
      }
    }
    // The scales are filled before advising, so an update run from the advise sees the current
    // screens rather than an empty list, which would capture nothing.
    updateMonitorScales()

    monitorScales.advise(lifetime) {
      updateFontMetrics()
    }

    // Look-and-feel and colour scheme changes can change the UI or editor fonts, so each one
    // rebuilds the full set.
    with(ApplicationManager.getApplication().messageBus.connect(perSessionDisposable)) {
      subscribe(LafManagerListener.TOPIC, LafManagerListener { updateFontMetrics() })
      subscribe(EditorColorsManager.TOPIC, EditorColorsListener { updateFontMetrics() })
    }

    val registryListener = object : RegistryValueListener {
      override fun afterValueChanged(value: RegistryValue) {
        // The rebuild reads `UIManager` and the editor scheme, so it is posted to the event
        // thread.
        AppUIUtil.invokeOnEdt { updateFontMetrics() }
      }
    }

    // Both registry values share one listener, and a change to either rebuilds the full set.
    Registry.get(decodeString(431819166, -431826236, stringKey)).addListener(registryListener, perSessionDisposable)
    Registry.get(decodeString(431819167, -431832613, stringKey)).addListener(registryListener, perSessionDisposable)
  }

  /**
   * Reports the font state of a graphics context whose text came out with the wrong size, so that
   * matching metrics can be sent.
   */
  override fun onMisSizedTextRendering(session: RemoteControlSession, g: Graphics2D) {
    val stringKey = -524010923
    if (!Registry.`is`(decodeString(-524015383, 524018904, stringKey), false)) {
      return
    }
    // Only fonts of the known types are reported
    val font = g.font
    // Only the three expected families map to a font type; any other family returns without
    // scheduling anything.
    val fontType = when (font.family) {
      decodeString(-524015404, 523997324, stringKey) -> FontType.Editor
      decodeString(-524015401, -524011023, stringKey) -> FontType.Monospaced
      decodeString(-524015402, -524014322, stringKey) -> FontType.UI
      else -> return
    }
    val style = font.style
    val size = font.size2D
    // The scale comes from the device configuration's default transform, the same source
    // `updateMonitorScales` uses, and not from the graphics' current transform.
    val scale = g.deviceConfiguration.defaultTransform.scaleX.toFloat()
    // The hints go through the same conversions that `captureMetrics` applies when building its
    // keys.
    val antiAliasing = textAntiAliasingHintToLx(g.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING))
    val fractionalMetrics = fractionalMetricsEnabled(g.getRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS))

    val metricsKey = FontMetricsKey(
      fontType, style, size, scale, antiAliasing, fractionalMetrics)

    // Only the first key added to an empty set posts a task. Later or duplicate keys join the
    // pending batch. The task sends the whole batch and then clears it, so the next report starts
    // a new batch.
    val wasEmpty = scheduledMetricsKeys.isEmpty()
    if (scheduledMetricsKeys.add(metricsKey) && wasEmpty) {
      SwingUtilities.invokeLater {
        sendMetricsIfNotYet(session, scheduledMetricsKeys)
        scheduledMetricsKeys.clear()
      }
    }
  }

  /**
   * Marks each new key as sent before measuring it, and measures exactly one entry per new key,
   * using that key's own scale and hints.
   */
  private fun sendMetricsIfNotYet(remoteControlSession: RemoteControlSession, metricsKeys: Collection<FontMetricsKey>) {
    val stringKey = -933573158
    val additionalFontMetrics = metricsKeys.mapNotNull { metricsKey ->
      if (sentMetricsKeys.add(metricsKey)) {
        val font = when (metricsKey.fontType) {
          // UI and Monospaced fonts are derived from the current look-and-feel fonts at the
          // requested style and size.
          FontType.UI -> UIManager.getFont(decodeString(-933568676, 933590155, stringKey))
            .deriveFont(metricsKey.style, metricsKey.fontSize)
          FontType.Monospaced -> UIManager.getFont(decodeString(-933568673, 933576605, stringKey))
            .deriveFont(metricsKey.style, metricsKey.fontSize)
          FontType.Editor ->
            EditorColorsManager.getInstance().globalScheme.fontPreferences
              .let {
                // Editor fonts are built from the expected family plus the current scheme's
                // regular and bold sub-families.
                FontFamilyService.getFont(
                  decodeString(-933568677, 933586691, stringKey),
                  it.regularSubFamily,
                  it.boldSubFamily,
                  metricsKey.style,
                  metricsKey.fontSize)
              }
          }
        // The float scale from the key is widened back to a double for a uniform scaling
        // transform.
        val transform = metricsKey.monitorScale.toDouble().let { AffineTransform.getScaleInstance(it, it) }
        // These calls reverse the conversions made when the key was built, so the measurement uses
        // the hints that were reported.
        val antiAliasingHint = metricsKey.antiAliasing.toAwtHint()
        val fracmetricsHint = fractionalMetricsAwtHint(metricsKey.fractionalMetrics)
        val result = captureMetrics(metricsKey.fontType, font, metricsKey.style, metricsKey.fontSize, transform, antiAliasingHint, fracmetricsHint)

        logger.info(decodeString(-933568674, 933577329, stringKey) + metricsKey)
        result
      } else {
        logger.debug {
          decodeString(-933568687, -933571328, stringKey) + metricsKey + decodeString(-933568688, 933578791, stringKey)
        }
        null
      }
    }

    // Nothing is fired when every key in the batch had already been sent.
    if (additionalFontMetrics.isEmpty()) {
      return
    }

    remoteControlSession.additionalFontMetrics.fire(additionalFontMetrics)
  }

  private companion object {
    /**
     * Both arrays have 45 slots: the first holds the masked strings from `init`, the second caches
     * results of `decodeString` by slot.
     */
    private val encodedStrings = arrayOfNulls<String>(45)
    private val decodedStrings = arrayOfNulls<String>(45)

    /**
     * Applied cyclically by character position, with period 7, on top of each blob's own mask.
     */
    private val INIT_MASKS = intArrayOf(96, 117, 109, 72, 104, 79, 122)

    /**
     * A table of 256 entries, indexed by the low byte of a stored string's first character, that
     * gives the offset subtracted from both starting masks in `decodeString`.
     */
    private val DECODE_SHIFTS = intArrayOf(
      168, 43, 67, 163, 36, 223, 46, 56, 106, 8, 53, 237, 4, 246, 1, 196,
      187, 75, 230, 155, 123, 154, 24, 219, 128, 109, 216, 159, 50, 97, 186, 30,
      197, 140, 177, 114, 148, 62, 131, 45, 39, 99, 32, 60, 116, 112, 210, 147,
      242, 212, 225, 108, 31, 175, 253, 115, 105, 48, 224, 191, 226, 201, 166, 44,
      63, 88, 49, 13, 174, 117, 136, 157, 193, 228, 188, 64, 218, 111, 51, 190,
      248, 241, 183, 72, 118, 235, 91, 79, 203, 40, 141, 130, 26, 158, 243, 138,
      27, 214, 25, 119, 22, 198, 82, 98, 232, 254, 126, 80, 65, 167, 236, 34,
      14, 133, 18, 93, 202, 208, 192, 16, 156, 172, 251, 211, 122, 23, 238, 125,
      58, 153, 149, 77, 142, 92, 81, 120, 178, 85, 162, 54, 57, 143, 161, 137,
      68, 194, 35, 129, 9, 244, 139, 86, 220, 95, 42, 206, 189, 209, 151, 132,
      74, 127, 171, 234, 103, 87, 2, 113, 47, 173, 104, 185, 229, 233, 12, 205,
      71, 10, 6, 231, 207, 146, 247, 101, 41, 135, 144, 250, 199, 213, 102, 76,
      227, 78, 70, 59, 150, 170, 21, 169, 83, 239, 73, 215, 89, 182, 100, 37,
      249, 66, 221, 124, 0, 195, 222, 121, 176, 200, 38, 19, 7, 217, 69, 28,
      17, 179, 3, 204, 52, 11, 107, 180, 61, 84, 165, 152, 184, 15, 245, 33,
      94, 29, 160, 90, 55, 252, 110, 134, 145, 96, 164, 255, 181, 20, 5, 240,
    )

    /**
     * Each chunk after the first is preceded by one character whose code is its length. Every
     * character is XORed with the blob mask XOR `INIT_MASKS[j % 7]`, and the chunks are stored in
     * order across both blobs.
     */
    init {
      // The encoded strings are stored in two blobs of length-prefixed chunks, each chunk masked with a rolling key
      var count = 0
      var blob = ""
      var blobLength = blob.length
      // The first chunk's length is set here rather than read from the blob.
      var chunkLength = 'F'.code
      var offset = -1
      var mask = 110
      var secondBlob = false
      while (true) {
        // Starting from -1, this increment places the first chunk at index 0 and then steps past
        // each length character.
        offset++
        val chars = blob.substring(offset, offset + chunkLength).toCharArray()
        for (j in chars.indices) {
          chars[j] = (chars[j].code xor (mask xor INIT_MASKS[j % 7])).toChar()
        }
        encodedStrings[count++] = String(chars).intern()
        offset += chunkLength
        // While data remains, the character at `offset` gives the next chunk's length.
        if (offset < blobLength) {
          chunkLength = blob[offset].code
          continue
        }
        // After the second blob the loop ends. Otherwise it switches to the second blob with its
        // own first length and mask and keeps appending at `count`.
        if (secondBlob) {
          break
        }
        blob = ""
        blobLength = blob.length
        chunkLength = 2
        offset = -1
        mask = 34
        secondBlob = true
      }
    }

    // Decodes the encoded string selected by the arguments and caches the result
    private fun decodeString(index: Int, seed: Int, key: Int): String {
      // The slot depends only on `index` and `key`, and it must fall within the 45 stored strings.
      val slot = (index xor key xor 0x12a3) and 0xffff
      decodedStrings[slot]?.let { return it }
      val chars = encodedStrings[slot]!!.toCharArray()
      // The shift comes from the first stored character, so it is fixed per slot.
      val shift = DECODE_SHIFTS[chars[0].code and 0xff]
      val mixed = seed xor key
      // Both masks start from `seed xor key`, the low byte for even positions and the second byte
      // for odd ones, minus the shift and wrapped into 0 to 255. For example, 10 minus 40 gives
      // -30, which becomes 226.
      var evenMask = (mixed and 0xff) - shift
      if (evenMask < 0) {
        evenMask += 256
      }
      var oddMask = ((mixed and 0xffff) ushr 8) - shift
      if (oddMask < 0) {
        oddMask += 256
      }
      // After each character is restored, its parity's mask is rotated right by 3 within 8 bits
      // and XORed with that character, so each position depends on the earlier positions of the
      // same parity.
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenMask).toChar()
          evenMask = (((evenMask ushr 3) or (evenMask shl 5)) xor chars[j].code) and 0xff
        } else {
          chars[j] = (chars[j].code xor oddMask).toChar()
          oddMask = (((oddMask ushr 3) or (oddMask shl 5)) xor chars[j].code) and 0xff
        }
      }
      // The result is cached by slot alone, so later calls for that slot return it whatever `seed`
      // they pass.
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }
  }
}

/**
 * A single file-level logger shared by every instance of the reporter.
 */
private val logger: Logger = Logger.getInstance(ThinClientFontMetricsReporter::class.java)
