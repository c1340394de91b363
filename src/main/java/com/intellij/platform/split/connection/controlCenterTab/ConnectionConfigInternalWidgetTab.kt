/*
 * Builds a connection-settings panel for a control-center tab with the bedsl UI DSL: an enable
 * checkbox with a reset link, a label shown while disabled, and collapsible panels for ping
 * delays, transport and wire state with drop buttons, and editors for each configuration property.
 * getControl binds the model from the subclass's getModel to the control's lifetime, and every
 * panel builder reads it through `model`. Reactive model properties drive visibility, and the
 * reset link's visibility is recomputed whenever a delay or configuration property changes. Panel
 * expansion is written back into the model's component state, and UI strings come from
 * decodeString, which reads tables filled by the companion's init.
 */
package com.intellij.platform.split.connection.controlCenterTab

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.StoredProperty
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.platform.split.connection.controlCenterTab.PingKind.DIRECT
import com.intellij.platform.split.connection.controlCenterTab.PingKind.UI
import com.intellij.platform.split.connection.controlCenterTab.property.ConnectionConfigDurationProperty
import com.intellij.platform.split.connection.controlCenterTab.property.ConnectionConfigIntProperty
import com.intellij.platform.split.connection.controlCenterTab.property.ConnectionConfigProperty
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeFontStyle
import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.ide.model.uiautomation.BeScrollbarPolicy
import com.jetbrains.ide.model.uiautomation.BeSizingType.Fill
import com.jetbrains.ide.model.uiautomation.BeSizingType.Fit
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.ui.bedsl.button
import com.jetbrains.rd.ui.bedsl.link
import com.jetbrains.rd.ui.bedsl.dsl.checkbox
import com.jetbrains.rd.ui.bedsl.dsl.combobox
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.scrollablePanel
import com.jetbrains.rd.ui.bedsl.dsl.textBox
import com.jetbrains.rd.ui.bedsl.dsl.verticalGrid
import com.jetbrains.rd.ui.bedsl.dsl.withCustomTextStyle
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.ui.bedsl.dsl.withMaxSize
import com.jetbrains.rd.ui.bedsl.dsl.withMinSize
import com.jetbrains.rd.ui.bedsl.dsl.withValidationRule
import com.jetbrains.rd.ui.bedsl.dsl.SpanGridBuilder
import com.jetbrains.rd.ui.bedsl.dsl.VerticalGridBuilder
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.ui.bedsl.extensions.inCollapsiblePanel
import com.jetbrains.rd.ui.bedsl.extensions.setVisibility
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import org.jetbrains.annotations.ApiStatus
import kotlin.time.DurationUnit

/**
 * Subclasses supply the model, the two drop actions and any extra panels, while this base class
 * owns the layout and the reactive wiring.
 */
@ApiStatus.Internal
abstract class ConnectionConfigInternalWidgetTab : ConnectionConfigInternalWidgetCustomizationSingleSide {
  /**
   * Non-null only between the opening and closing of the bracket in getControl, so it lives
   * exactly as long as the built control.
   */
  private var _model: ConnectionConfigInternalWidgetModel? = null

  // names of component state properties that the reset check skips
  private val propertiesExpandState = arrayOf(
    decodeString(-1062383666, -1062373991, 122671793526895L.toInt()),
    decodeString(-1062383665, -1062392875, 122671793526895L.toInt()),
    decodeString(-1062383668, 1062383069, 122671793526895L.toInt()),
    decodeString(-1062383667, -1062397957, 122671793526895L.toInt())
  )

  /**
   * Availability comes from the application-level service, so the project argument does not affect
   * the result.
   */
  override fun isAvailable(project: Project): Boolean = service<ConnectionConfigurationWidgetService>().isAvailable

  /**
   * Called once per getControl, inside the bracket opening, with the same lifetime the control
   * uses; the result becomes `_model`.
   */
  abstract fun getModel(lifetime: Lifetime, project: Project): ConnectionConfigInternalWidgetModel

  /**
   * Fails with IllegalStateException if read before getControl opened the bracket or after the
   * lifetime ended.
   */
  protected val model: ConnectionConfigInternalWidgetModel get() = checkNotNull(_model) { decodeString(2114501825, 2114500347, 53513112038248L.toInt()) }

  override fun getControl(lifetime: Lifetime, project: Project): BeControl {
    // The opening runs only while the lifetime is alive, and the closing clears the model when it
    // terminates. If the lifetime is already over, `_model` stays null and the first `model` read
    // below fails.
    lifetime.bracketIfAlive(
      opening = {
        _model = getModel(lifetime, project).apply {
          // Both receive the control's lifetime, so anything they start is tied to the panel's
          // lifetime.
          subscribeOnProxyState(lifetime)
          startWireStatsUpdater(lifetime)
        }
      },
      closing = {
        _model = null
      }
    )

    return scrollablePanel(
      scrollBarsPolicy = BeScrollbarPolicy.VERTICAL,
    ) {
      // The three grids are held in values first so that the enabled-property handler below can
      // toggle them before they are placed into rows.
      val enableTogglePanel = verticalGrid { enableTogglePanel(lifetime) }
      val disabledTextPanel = verticalGrid { disabledTextPanel() }
      val enabledPropertyPanel = verticalGrid {
        pingPanel(lifetime)
        connectionStatePanel(lifetime, project)
        connectionConfigPanel(lifetime)
        addAdditionalPanels(this, lifetime, project)
      }

      // The enabled value is nullable: null and false both show the disabled label and hide the
      // property panel, and only true does the reverse.
      model.getEnabledProperty().advise(lifetime) { enabled ->
        disabledTextPanel.setVisibility(enabled == null || enabled == false)
        enabledPropertyPanel.setVisibility(enabled == true)
      }

      verticalGrid {
        row { enableTogglePanel }
        row { disabledTextPanel }
        row { enabledPropertyPanel }
      }.withMargin(15, 20, 20, 20)
    }
  }

  /**
   * Extra panels are added inside the enabled-only grid after the configuration panel, so they
   * appear last and hide with it when disabled.
   */
  open fun addAdditionalPanels(grid: VerticalGridBuilder, lifetime: Lifetime, project: Project) {}

  /**
   * newRowChild starts a row and existingRowChild appends to it, so the checkbox and the reset
   * link share one line.
   */
  private fun VerticalGridBuilder.enableTogglePanel(lifetime: Lifetime) {
    row {
      verticalGrid(decodeString(825632236, -825648637, 50617015218772L.toInt())) {
        newRowChild(widthSizingFlag = Fit,
                    heightSizingFlag = Fit) {
          checkbox(PlatformSplitBundle.message(decodeString(2032204291, -2032177237, 118208122121656L.toInt())), model.getEnabledProperty(), lifetime)
        }
        existingRowChild(widthSizingFlag = Fit) {
          createResetButton(lifetime)
        }
      }
    }
  }

  /**
   * A reset is needed only when the service is enabled and some component-state property, other
   * than the expand-state names, differs from its default. Example: if only pingPanelExpanded
   * changed, the filter drops it, the rest are default, and the result is false.
   */
  private fun requireReset(): Boolean {
    if (!service<ConnectionConfigurationWidgetService>().isEnabled) return false

    return !model.getComponentState().isEqualToDefault { property -> propertiesExpandState.none { it == property.name } }
  }

  /**
   * The filter accepts every property by default; if it rejects them all, `all` on the empty list
   * returns true.
   */
  private fun BaseState.isEqualToDefault(filter: (StoredProperty<Any>) -> Boolean = { true }): Boolean {
    return __getProperties().filter(filter).all { it.isEqualToDefault() }
  }

  private fun VerticalGridBuilder.disabledTextPanel() {
    row {
      label(PlatformSplitBundle.message(decodeString(281792943, 281804678, 115865614534163L.toInt()))).withMargin(DISABLED_LABEL_MARGIN_LEFT)
    }
  }

  /**
   * Clicking resets the model configuration. The link's visibility is then recomputed from several
   * sources, each with its own rule.
   */
  private fun createResetButton(lifetime: Lifetime): BeLink {
    return link(PlatformSplitBundle.message(decodeString(94311535, -94336396, 2525535077343L.toInt())), lifetime) {
      model.resetConfiguration()
    }.apply {
      // On an enabled change the link shows only when enabled is true and a reset is needed.
      model.getEnabledProperty().advise(lifetime) { enable ->
        this.setVisibility(enable == true && requireReset())
      }
      // A delay box cleared to empty shows the link even when the stored state still matches its
      // defaults.
      model.getDelayPingDirectProperty().subscribeOnChange(lifetime) {
        this.setVisibility(it.value.isEmpty() || requireReset())
      }
      model.getDelayPingUiProperty().subscribeOnChange(lifetime) {
        this.setVisibility(it.value.isEmpty() || requireReset())
      }
      model.getConnectionConfigProperties().forEach {
        it.subscribeOnChange(lifetime) {
          this.setVisibility(requireReset())
        }
      }
      // Sets the initial visibility, since the handlers above only react to later changes.
      this.setVisibility(requireReset())
    }
  }

  /**
   * Each ping kind gets one row, and expanding or collapsing the panel is saved into the component
   * state so the next build reopens it the same way.
   */
  private fun VerticalGridBuilder.pingPanel(lifetime: Lifetime) {
    row {
      verticalGrid(decodeString(-2079411847, 2079422037, 105701360707320L.toInt())) {
        createPingRow(lifetime, DIRECT)
        createPingRow(lifetime, UI)
      }.inCollapsiblePanel(
        title = PlatformSplitBundle.message(decodeString(-2079411848, -2079408333, 105701360707320L.toInt())),
        initiallyExpanded = model.getComponentState().pingPanelExpanded).apply {
        isExpanded().advise(lifetime) { model.getComponentState().pingPanelExpanded = it }
      }
    }
  }

  /**
   * Chooses the ping view and delay property by kind, then lays out five cells: description,
   * current ping value in monospace, a caption, a validated delay box and a unit selector.
   */
  private fun SpanGridBuilder.createPingRow(lifetime: Lifetime, kind: PingKind) {
    val propertyView: IPropertyView<String> = when (kind) {
      DIRECT -> model.getPingsDirectProperty()
      UI -> model.getPingUiProperty()
    }

    val durationProperty = when (kind) {
      DIRECT -> model.getDelayPingDirectProperty()
      UI -> model.getDelayPingUiProperty()
    }.apply {
      // Stored delay text that is not a whole number is cleared before the box binds, for example
      // "abc" becomes "" while "250" is kept. This check uses Long, but the box's validation uses
      // Int, so "3000000000" is kept here and then fails validation.
      if (this.value.value.toLongOrNull() == null) this.value.set("")
    }

    newRowChild(widthSizingFlag = Fit,
                heightSizingFlag = Fit) {
      label(kind.description).withSubItemMargin()
    }
    existingRowChild(widthSizingFlag = Fit) {
      label(propertyView, lifetime)
        .withCustomTextStyle(BeFontStyle.MONOSPACE)
        .withMinSize(50)
        .withMargin(20)
    }
    existingRowChild(widthSizingFlag = Fit) {
      label(PlatformSplitBundle.message(decodeString(1703282493, 1703292075, 40271316652222L.toInt()))).withMargin(25)
    }
    existingRowChild(widthSizingFlag = Fit) {
      textBox(durationProperty.value, lifetime)
        .withValidationRule(lifetime) {
          intValueTextBoxValidationRule(it)
        }
        .withMargin(5)
    }
    existingRowChild(widthSizingFlag = Fit) {
      durationUnitComboBox(lifetime, durationProperty)
    }
  }

  /**
   * Groups the transport and wire rows in one collapsible panel whose expansion is persisted like
   * the ping panel's.
   */
  private fun VerticalGridBuilder.connectionStatePanel(lifetime: Lifetime, project: Project) {
    row {
      verticalGrid(decodeString(1734652781, -1734652361, 76920303953135L.toInt())) {

        transportPanel(lifetime, project)

        wirePanel(lifetime, project)
      }.inCollapsiblePanel(
        title = PlatformSplitBundle.message(decodeString(1734652778, 1734642331, 76920303953135L.toInt())),
        initiallyExpanded = model.getComponentState().connectionStatePanelExpanded).apply {
        isExpanded().advise(lifetime) { model.getComponentState().connectionStatePanelExpanded = it }
      }
    }
  }

  /**
   * The Fill width lets the transport state label take the remaining space, and the button passes
   * the project to the subclass's dropTransport.
   */
  private fun SpanGridBuilder.transportPanel(lifetime: Lifetime, project: Project) {
    newRowChild(widthSizingFlag = Fit,
                heightSizingFlag = Fit) {
      label(PlatformSplitBundle.message(decodeString(1750836779, 1750858518, 6354007470511L.toInt()))).withSubItemMargin()
    }
    existingRowChild(widthSizingFlag = Fill) {
      label(model.getTransportSpeedStateProperty(), lifetime).withCustomTextStyle(BeFontStyle.MONOSPACE)
    }

    existingRowChild(widthSizingFlag = Fit) {
      button(PlatformSplitBundle.message(decodeString(-52521567, -52498298, 128127411847718L.toInt())), lifetime) { dropTransport(project) }
        .withMargin(20)
    }
  }

  /**
   * Mirrors the transport row for the wire state; the button calls the subclass's dropWire with
   * the project.
   */
  private fun SpanGridBuilder.wirePanel(lifetime: Lifetime, project: Project) {
    newRowChild(widthSizingFlag = Fit, heightSizingFlag = Fit) {
      label(PlatformSplitBundle.message(decodeString(961132485, -961142593, 134983193305155L.toInt()))).withSubItemMargin()
    }
    existingRowChild(widthSizingFlag = Fit) {
      label(model.getWireConnectionStateProperty(), lifetime).withCustomTextStyle(BeFontStyle.MONOSPACE)
    }

    existingRowChild(widthSizingFlag = Fit) {
      button(PlatformSplitBundle.message(decodeString(1340801831, 1340815167, 88834149389486L.toInt())), lifetime) {
        dropWire(project)
      }.withMargin(20)
    }
  }

  /**
   * The expansion of this panel is persisted in connectionConfigPanelExpanded.
   */
  private fun VerticalGridBuilder.connectionConfigPanel(lifetime: Lifetime) {
    row {
      verticalGrid(decodeString(-1443235560, 1443258889, 20236442660496L.toInt())) {
        connectionControlPanel(lifetime)
      }.inCollapsiblePanel(
        title = PlatformSplitBundle.message(decodeString(-1443235557, -1443243459, 20236442660496L.toInt())),
        initiallyExpanded = model.getComponentState().connectionConfigPanelExpanded).apply {
        isExpanded().advise(lifetime) { model.getComponentState().connectionConfigPanelExpanded = it }
      }
    }
  }

  /**
   * The receiver is a SpanGridBuilder, so this call resolves to the SpanGridBuilder overload
   * below, not the VerticalGridBuilder one above.
   */
  private fun SpanGridBuilder.connectionControlPanel(lifetime: Lifetime) {
    connectionConfigPanel(lifetime)
  }

  /**
   * One row per property, in the order the model returns them; the reset link subscribes to the
   * same list.
   */
  private fun SpanGridBuilder.connectionConfigPanel(lifetime: Lifetime) {
    model.getConnectionConfigProperties().forEach {
      addConnectionConfigProperty(lifetime, it)
    }
  }

  /**
   * Each row holds a name label, a value box, then a unit selector for duration properties or a
   * suffix label for int properties. Any other property type throws while the panel is being
   * built.
   */
  private fun SpanGridBuilder.addConnectionConfigProperty(lifetime: Lifetime, property: ConnectionConfigProperty<*>) {
    newRowChild(widthSizingFlag = Fit,
                heightSizingFlag = Fit) {
      label(property.name).withSubItemMargin()
    }

    // Same rule as the ping delays: non-numeric text is cleared to empty before binding.
    property.value.apply {
      if (this.value.toLongOrNull() == null) this.set("")
    }

    existingRowChild(widthSizingFlag = Fit) {
      textBox(property.value, lifetime)
        .withValidationRule(lifetime) {
          intValueTextBoxValidationRule(it)
        }.withMargin(10)
    }

    // The suffix is wrapped in a new Property holding its current value, so the label shows that
    // value as it was when built.
    val control: BeControl = when (property) {
      is ConnectionConfigDurationProperty -> durationUnitComboBox(lifetime, property)
      is ConnectionConfigIntProperty -> label(Property(property.suffix), lifetime)
      else -> throw IllegalStateException(decodeString(488604933, -488634084, 87716605694646L.toInt()))
    }

    existingRowChild(widthSizingFlag = Fit) {
      control.withMargin(5)
    }
  }

  /**
   * Returns a failure for text that is not an Int, a different failure for negatives, and a pass
   * otherwise. Examples: "" gives the first failure, "-5" the second, and "0" passes.
   */
  private fun intValueTextBoxValidationRule(valueString: String): ValidationCheckResult {
    val intValue = valueString.toIntOrNull()
    if (intValue == null) {
      return ValidationCheckResult(decodeString(-986441860, 986429929, 122311092207822L.toInt()))
    }
    if (intValue < 0) return ValidationCheckResult(decodeString(-986441861, -986420038, 122311092207822L.toInt()))
    return ValidationCheckResult(null, null, ValidationStates.validationPassed)
  }

  /**
   * Binds the selector to the property's unit, offers the model's durationUnitValues, shows each
   * with shorten, and caps the width at 150.
   */
  private fun durationUnitComboBox(lifetime: Lifetime, property: ConnectionConfigDurationProperty): BeControl =
    combobox(property.unit, lifetime, ConnectionConfigInternalWidgetModel.durationUnitValues,
             presentation = { label(it.shorten()) })
      .withMargin(5).withMaxSize(150)

  /**
   * Protected so that panels added by subclasses can use the same left indent as the built-in
   * sub-items.
   */
  protected fun BeControl.withSubItemMargin(): BeControl {
    return this.withMargin(SUB_ITEM_MARGIN_LEFT)
  }

  /**
   * Only MILLISECONDS gets a short form; every other unit shows its enum name, so SECONDS appears
   * as "SECONDS".
   */
  @NlsSafe
  private fun DurationUnit.shorten(): String {
    return when (this) {
      DurationUnit.MILLISECONDS -> decodeString(-426363469, 426354615, 107584209428996L.toInt())
      else -> this.name
    }
  }

  abstract fun dropWire(project: Project)

  abstract fun dropTransport(project: Project)

  /**
   * Holds the layout margins and the string tables that every decodeString call reads.
   */
  companion object {
    private const val SUB_ITEM_MARGIN_LEFT = 20
    private const val DISABLED_LABEL_MARGIN_LEFT = 27

    // first-stage strings unpacked from the packed data below
    private val stringTable = arrayOfNulls<String>(44)
    // fully decoded strings, filled lazily by decodeString
    private val decodedStrings = arrayOfNulls<String>(44)

    // Two unpacking passes fill stringTable; the second starts at the index returned by the first,
    // so their entries sit next to each other.
    init {
      val count = unpackStrings("", 17, 86, 0)
      unpackStrings("", 73, 94, count)
    }

    // splits length-prefixed chunks out of the packed data and unmasks each of them
    private fun unpackStrings(data: String, firstLength: Int, key: Int, start: Int): Int {
      // The first chunk's length comes from the caller, and every later chunk is preceded by one
      // char whose code is that chunk's length.
      var count = start
      var position = 0
      var chunkLength = firstLength
      while (true) {
        val chars = data.substring(position, position + chunkLength).toCharArray()
        for (j in chars.indices) {
          // Each char is xored with the pass key combined with a mask that cycles every seven
          // positions, so for example positions 0 and 7 use the same mask.
          chars[j] = (chars[j].code xor (key xor chunkMask(j % 7))).toChar()
        }
        stringTable[count++] = String(chars).intern()
        position += chunkLength
        // The returned count is the next free table index, which the caller uses as the start of
        // the next pass.
        if (position >= data.length) return count
        chunkLength = data[position].code
        position++
      }
    }

    // A seven-entry cycle: indices 0 to 5 are listed, and 6, the only other value that `j % 7`
    // yields, falls through to the else branch.
    private fun chunkMask(index: Int): Int = when (index) {
      0 -> 13; 1 -> 35; 2 -> 109; 3 -> 65; 4 -> 117; 5 -> 80
      else -> 22
    }

    // resolves a table slot from the arguments and decodes it with a rolling xor
    private fun decodeString(slotSeed: Int, keySeed: Int, key: Int): String {
      // The slot is the low 16 bits of the xor of the first seed, the key and a fixed constant,
      // and it must land within the 44 table entries.
      val slot = (slotSeed xor key xor 0x17a1) and 0xffff
      // A decoded string is cached per slot, so repeated calls for the same slot skip decoding.
      decodedStrings[slot]?.let { return it }
      val chars = stringTable[slot]!!.toCharArray()
      // The low byte of the first encoded char selects the key byte that is subtracted from both
      // starting keys.
      val keyByte = stringKeyByte(chars[0].code and 0xff)
      val mixed = keySeed xor key
      // Subtraction wraps into 0..255, for example a mixed low byte of 10 with key byte 200 gives
      // 10 - 200 + 256 = 66.
      var evenKey = (mixed and 0xff) - keyByte
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - keyByte
      if (oddKey < 0) oddKey += 256
      // Even and odd positions use separate keys. After each char its key is rotated right by
      // three within eight bits and xored with the decoded char, so each char depends on the
      // earlier chars of the same parity. Example: a key of 1 rotates to 32.
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        }
        else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      // The result is interned and cached, so later calls for this slot return the same instance.
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }

    // key byte selected by the first char of an encoded string
    private fun stringKeyByte(selector: Int): Int = when (selector) {
      0 -> 223; 1 -> 200; 2 -> 34; 3 -> 65; 4 -> 42; 5 -> 222; 6 -> 15; 7 -> 85
      8 -> 218; 9 -> 96; 10 -> 182; 11 -> 183; 12 -> 60; 13 -> 186; 14 -> 231; 15 -> 56
      16 -> 242; 17 -> 43; 18 -> 24; 19 -> 117; 20 -> 133; 21 -> 196; 22 -> 226; 23 -> 23
      24 -> 157; 25 -> 26; 26 -> 64; 27 -> 111; 28 -> 178; 29 -> 40; 30 -> 145; 31 -> 113
      32 -> 143; 33 -> 47; 34 -> 139; 35 -> 79; 36 -> 254; 37 -> 250; 38 -> 209; 39 -> 97
      40 -> 52; 41 -> 99; 42 -> 89; 43 -> 51; 44 -> 210; 45 -> 112; 46 -> 115; 47 -> 72
      48 -> 120; 49 -> 193; 50 -> 229; 51 -> 192; 52 -> 142; 53 -> 147; 54 -> 243; 55 -> 59
      56 -> 220; 57 -> 167; 58 -> 71; 59 -> 22; 60 -> 195; 61 -> 247; 62 -> 135; 63 -> 206
      64 -> 123; 65 -> 10; 66 -> 8; 67 -> 131; 68 -> 146; 69 -> 239; 70 -> 39; 71 -> 162
      72 -> 66; 73 -> 58; 74 -> 13; 75 -> 158; 76 -> 199; 77 -> 62; 78 -> 90; 79 -> 163
      80 -> 201; 81 -> 227; 82 -> 46; 83 -> 203; 84 -> 61; 85 -> 109; 86 -> 50; 87 -> 171
      88 -> 187; 89 -> 104; 90 -> 238; 91 -> 20; 92 -> 134; 93 -> 179; 94 -> 86; 95 -> 130
      96 -> 84; 97 -> 57; 98 -> 63; 99 -> 198; 100 -> 101; 101 -> 160; 102 -> 125; 103 -> 75
      104 -> 234; 105 -> 21; 106 -> 241; 107 -> 148; 108 -> 28; 109 -> 191; 110 -> 213; 111 -> 32
      112 -> 237; 113 -> 54; 114 -> 175; 115 -> 7; 116 -> 159; 117 -> 212; 118 -> 33; 119 -> 73
      120 -> 161; 121 -> 77; 122 -> 18; 123 -> 55; 124 -> 29; 125 -> 74; 126 -> 48; 127 -> 136
      128 -> 208; 129 -> 114; 130 -> 128; 131 -> 38; 132 -> 214; 133 -> 107; 134 -> 249; 135 -> 225
      136 -> 170; 137 -> 166; 138 -> 155; 139 -> 9; 140 -> 144; 141 -> 82; 142 -> 185; 143 -> 141
      144 -> 138; 145 -> 177; 146 -> 110; 147 -> 137; 148 -> 100; 149 -> 255; 150 -> 80; 151 -> 197
      152 -> 91; 153 -> 78; 154 -> 150; 155 -> 211; 156 -> 87; 157 -> 165; 158 -> 152; 159 -> 140
      160 -> 35; 161 -> 126; 162 -> 81; 163 -> 83; 164 -> 233; 165 -> 108; 166 -> 228; 167 -> 236
      168 -> 189; 169 -> 122; 170 -> 37; 171 -> 219; 172 -> 251; 173 -> 207; 174 -> 164; 175 -> 70
      176 -> 27; 177 -> 232; 178 -> 116; 179 -> 68; 180 -> 244; 181 -> 102; 182 -> 194; 183 -> 174
      184 -> 0; 185 -> 121; 186 -> 217; 187 -> 253; 188 -> 124; 189 -> 92; 190 -> 168; 191 -> 245
      192 -> 119; 193 -> 76; 194 -> 246; 195 -> 67; 196 -> 202; 197 -> 188; 198 -> 105; 199 -> 106
      200 -> 36; 201 -> 118; 202 -> 11; 203 -> 94; 204 -> 154; 205 -> 19; 206 -> 248; 207 -> 151
      208 -> 153; 209 -> 181; 210 -> 184; 211 -> 180; 212 -> 25; 213 -> 1; 214 -> 230; 215 -> 2
      216 -> 30; 217 -> 215; 218 -> 156; 219 -> 16; 220 -> 95; 221 -> 3; 222 -> 12; 223 -> 176
      224 -> 41; 225 -> 205; 226 -> 5; 227 -> 98; 228 -> 149; 229 -> 49; 230 -> 221; 231 -> 224
      232 -> 129; 233 -> 93; 234 -> 240; 235 -> 14; 236 -> 4; 237 -> 6; 238 -> 235; 239 -> 44
      240 -> 169; 241 -> 132; 242 -> 204; 243 -> 45; 244 -> 172; 245 -> 127; 246 -> 252; 247 -> 173
      248 -> 31; 249 -> 69; 250 -> 17; 251 -> 216; 252 -> 88; 253 -> 53; 254 -> 103
      else -> 190
    }
  }
}
