// Stand-in for the host platform's UI DSL builders: each builder returns a protocol control; grids keep the controls
// of their rows. Styles, sizes and validation rules are accepted and not applied, as no frontend shows them here.
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeFontStyle
import com.jetbrains.ide.model.uiautomation.BeScrollbarPolicy
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IPropertyView

class VerticalGridBuilder {
  val rows = ArrayList<BeControl>()

  fun row(content: () -> BeControl) {
    rows += content()
  }
}

class SpanGridBuilder {
  val rows = ArrayList<MutableList<BeControl>>()

  fun newRowChild(widthSizingFlag: BeSizingType, heightSizingFlag: BeSizingType, content: () -> BeControl) {
    rows += mutableListOf(content())
  }

  fun existingRowChild(widthSizingFlag: BeSizingType, content: () -> BeControl) {
    rows.last() += content()
  }
}

/**
 * In this stub, the rows the builder gathers are dropped, so the returned control holds none of
 * them, unlike the platform's DSL, whose grid shows its rows' controls.
 */
fun verticalGrid(init: VerticalGridBuilder.() -> Unit): BeControl = BeControl().also { VerticalGridBuilder().init() }

fun verticalGrid(name: String, init: SpanGridBuilder.() -> Unit): BeControl = BeControl().also { SpanGridBuilder().init() }

fun scrollablePanel(scrollBarsPolicy: BeScrollbarPolicy, content: () -> BeControl): BeControl = BeControl().also { content() }

fun label(text: String): BeControl = BeControl()

fun label(text: IPropertyView<String>, lifetime: Lifetime): BeControl = BeControl()

fun checkbox(text: String, checked: IProperty<Boolean>, lifetime: Lifetime): BeControl = BeControl()

fun textBox(text: IProperty<String>, lifetime: Lifetime): BeControl = BeControl()

fun <T> combobox(selected: IProperty<T>, lifetime: Lifetime, values: List<T>, presentation: (T) -> BeControl): BeControl =
  BeControl().also { values.forEach { presentation(it) } }

fun <T : BeControl> T.withCustomTextStyle(style: BeFontStyle): T = this

fun <T : BeControl> T.withMargin(vararg margins: Int): T = this

fun <T : BeControl> T.withMinSize(width: Int): T = this

fun <T : BeControl> T.withMaxSize(width: Int): T = this

fun <T : BeControl> T.withValidationRule(lifetime: Lifetime, rule: (String) -> ValidationCheckResult): T = this
