/*
 * Checks the conversion of a JComboBox returned by an action's custom component into a BeComboBox
 * served through getComponent. The items arrive as BeLabels, along with the selected index, the
 * validation result and the enabled state. Changes then flow both ways. The first test covers a
 * selection made on the frontend, a validation error set through a client property, and disabling.
 * The second covers items appended, inserted or changed in the combo's model after conversion.
 */
package com.jetbrains.rdserver.ui.converters

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.ValidationResult
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.ide.model.ActionComponentRequest
import com.jetbrains.rd.ide.model.asyncActionModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.protocolModel
import com.jetbrains.rdserver.openRemoteSession
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import javax.swing.JComboBox
import javax.swing.JComponent
import java.util.Vector

class JComboBoxConverterTest {
  @Test
  fun `an action's combo box reaches the frontend with its items and selection, and a selection there selects it`() = runBlocking {
    // Index 1 is selected before conversion and must arrive as the initial selectedIndex.
    val combo = JComboBox(arrayOf("alpha", "beta", "gamma")).apply { selectedIndex = 1 }
    ActionManager.getInstance().registerAction("t.combo", object : AnAction(), CustomComponentAction {
      override fun createCustomComponent(presentation: Presentation, place: String): JComponent = combo
    })
    val lifetime = LifetimeDefinition()
    val model = openRemoteSession(lifetime, Project("/tmp/combo-project")).protocolModel.asyncActionModel

    val box = model.getComponent.startSuspending(ActionComponentRequest("t.combo", "Toolbar")) as BeComboBox
    assertEquals(listOf("alpha", "beta", "gamma"), box.values.map { (it as BeLabel).text.value })
    assertEquals(1, box.selectedIndex.value)
    // With no validation client property set, the result is validationPassed.
    assertEquals(ValidationResult(ValidationStates.validationPassed), box.validationResult.valueOrNull)

    // A selection set on the frontend model selects the Swing item, and the item list stays at
    // three.
    box.selectedIndex.set(2)
    assertEquals(2, combo.selectedIndex)
    assertEquals(3, box.values.size)
    // Putting VALIDATION_PROPERTY_ERROR under VALIDATION_PROPERTY_NAME turns the frontend result
    // into validationError.
    combo.putClientProperty(VALIDATION_PROPERTY_NAME, VALIDATION_PROPERTY_ERROR)
    assertEquals(ValidationResult(ValidationStates.validationError), box.validationResult.valueOrNull)
    // Disabling the Swing combo must be reflected in the frontend's enabled value.
    combo.isEnabled = false
    assertEquals(false, box.enabled.value)
    lifetime.terminate()
  }

  @Test
  fun `items added, inserted or changed after conversion reach the frontend in the model's order, and a new one can be picked`() = runBlocking {
    // JComboBox(Vector) builds a DefaultComboBoxModel that stores its items in this Vector, so a
    // write to items changes the model directly.
    val items = Vector(listOf("alpha", "beta"))
    val combo = JComboBox(items)
    ActionManager.getInstance().registerAction("t.combo.items", object : AnAction(), CustomComponentAction {
      override fun createCustomComponent(presentation: Presentation, place: String): JComponent = combo
    })
    val lifetime = LifetimeDefinition()
    val model = openRemoteSession(lifetime, Project("/tmp/combo-items-project")).protocolModel.asyncActionModel
    val box = model.getComponent.startSuspending(ActionComponentRequest("t.combo.items", "Toolbar")) as BeComboBox
    fun shown() = box.values.map { (it as BeLabel).text.value }

    combo.addItem("gamma")
    // The insert at index 0 shifts the other items, and the frontend list follows the model's
    // order.
    combo.insertItemAt("zero", 0)
    assertEquals(listOf("zero", "alpha", "beta", "gamma"), shown())
    // After the insert, index 3 is gamma, so a selection from the frontend picks an item added
    // after conversion.
    box.selectedIndex.set(3)
    assertEquals("gamma", combo.selectedItem)
    // A direct Vector write fires no list event; the test expects BETA to show after the selection
    // change that follows.
    items[2] = "BETA"
    combo.selectedIndex = 1
    assertEquals(listOf("zero", "alpha", "BETA", "gamma"), shown())
    lifetime.terminate()
  }
}
