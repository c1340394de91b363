/*
 * Mirrors a Swing combo box as a remote UI model. convert picks an editor-backed model when the
 * box is editable and a plain one otherwise, then gives either one the same enabled state, default
 * property tracking, validation mapping and optional empty border. Both paths turn each list item
 * into a model through convertItems, by asking the box's own renderer for a cell component and
 * converting that. Selections made on the model side are written back to the Swing box between the
 * beforeModelChange and afterModelChange callbacks. For the non-editable model, when
 * componentChangeTrack is set, Swing list data events also push item and selection changes the
 * other way.
 */
package com.jetbrains.rdserver.ui.converters

import com.jetbrains.ide.model.uiautomation.BeComboBox
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeEditorComboBox
import com.jetbrains.ide.model.uiautomation.BeEmptyBorder
import com.jetbrains.ide.model.uiautomation.ValidationResult
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.ide.model.uiautomation.ValidationStyle
import com.jetbrains.rd.ui.bedsl.dsl.combobox
import com.jetbrains.rd.ui.bedsl.dsl.withBorder
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.ui.converters.utils.ComponentPropertiesTrackerUtil
import javax.swing.JComboBox
import javax.swing.JList
import javax.swing.event.ListDataEvent
import javax.swing.event.ListDataListener

class JComboBoxConverter<T : Any?> :
    RdConverter<JComboBox<T>> {
    override fun convert(
        component: JComboBox<T>,
        trackOptions: TrackOptions,
        lifetime: Lifetime,
    ): BeControl = if (!component.isEditable)
        /**
         * run returns its last expression, so the result is either the model wrapped by withBorder
         * or the model itself.
         */
        getNonEditable(component,lifetime,trackOptions).run {
            enabled.set(component.isEnabled)
            with(ComponentPropertiesTrackerUtil) {
                component.trackComponentDefaultProperties(trackOptions, this@run, lifetime)
                component.trackComponentNamedProperty(VALIDATION_PROPERTY_NAME, trackOptions, lifetime) {
                    // Only the error marker, the warning marker and a null value are mapped; any
                    // other value of the property leaves the last validation result in place.
                    when (it) {
                        VALIDATION_PROPERTY_ERROR ->
                            validationResult.set(ValidationResult(ValidationStates.validationError))
                        VALIDATION_PROPERTY_WARNING ->
                            validationResult.set(ValidationResult(ValidationStates.validationWarning))
                        null ->
                            validationResult.set(ValidationResult(ValidationStates.validationPassed))
                    }
                }
            }
            // components that ask for it get an empty border instead of the default one
            if (component.getClientProperty(NEED_BORDER_NO_BOUNDS_FUCKING_JB_JCOMPONENT_SUBCLASSES) == true)
                withBorder(BeEmptyBorder())else this
        }
    else {
        // Gets the same enabled state, property tracking and border handling as the non-editable
        // branch, applied to the editor combo box model.
        getEditable(component,lifetime,trackOptions).run {
            enabled.set(component.isEnabled)

            with(ComponentPropertiesTrackerUtil) {
                component.trackComponentDefaultProperties(trackOptions, this@run, lifetime)
                component.trackComponentNamedProperty(VALIDATION_PROPERTY_NAME, trackOptions, lifetime) {
                    when (it) {
                        VALIDATION_PROPERTY_ERROR ->
                            validationResult.set(ValidationResult(ValidationStates.validationError))
                        VALIDATION_PROPERTY_WARNING ->
                            validationResult.set(ValidationResult(ValidationStates.validationWarning))
                        null ->
                            validationResult.set(ValidationResult(ValidationStates.validationPassed))
                    }
                }
            }
            if (component.getClientProperty(NEED_BORDER_NO_BOUNDS_FUCKING_JB_JCOMPONENT_SUBCLASSES) == true)
                withBorder(BeEmptyBorder())else this
        }
    }

    /**
     * Builds the editable model around the converted editor component, which keeps the caller's
     * full track options, while the item models get reduced options.
     */
    private fun getEditable(
        component: JComboBox<T>,
        lifetime: Lifetime,
        trackOptions: TrackOptions,
    ): BeEditorComboBox {
        // items are converted with fresh options that keep only the session
        fun convertEditableItems() = convertItems(component) { t, index ->
            component.renderer.getListCellRendererComponent(
                JList<T>(), t ,index, false, false
            )!!.toBeModel(
                TrackOptions(trackOptions.session, false),
                lifetime
            )
        }

        // Each item is rendered into a fresh JList as not selected and not focused, so its model
        // shows the item's plain appearance.
        val model = convertEditableItems()
        return BeEditorComboBox(
            component.editor.editorComponent.toBeModel(trackOptions,lifetime)
        ).apply {
            values.addAll(model)
            validationStyle.set(ValidationStyle.Border)
            // Every model-side selection change is written straight to the Swing box, bracketed by
            // the optional callbacks.
            selectedIndex.change.advise(lifetime){
                trackOptions.beforeModelChange?.invoke()
                component.selectedIndex = it
                trackOptions.afterModelChange?.invoke()
            }
        }
    }

    private fun getNonEditable(
        component: JComboBox<T>,
        lifetime: Lifetime,
        trackOptions: TrackOptions
    ): BeComboBox {
        // items are converted with fresh options that keep only the session
        fun convertNonEditableItems() = convertItems(component) { t, index ->
            component.renderer.getListCellRendererComponent(
                JList<T>(), t ,index, false, false
            )!!.toBeModel(
                TrackOptions(trackOptions.session, false),
                lifetime
            )
        }

        val model = convertNonEditableItems()
        // Fallback order is the item at the selected index, then the first item, then the
        // renderer's output for a null value. For example, selectedIndex -1 makes getOrNull return
        // null, so the first item is used, and an empty model reaches the null render.
        val default = model.getOrNull(component.selectedIndex) ?: model.firstOrNull()
        ?: component.renderer.getListCellRendererComponent(
            JList<T>(), null ,0, false, false
        ).toBeModel(
            trackOptions,
            lifetime
        )
        return combobox(lifetime,model,default,"",{
            if (trackOptions.modelChangeTrack){
                trackOptions.beforeModelChange?.invoke()
                // The write goes to the provider's component when it yields a JComboBox, and to
                // this box otherwise.
                val target = trackOptions.modelChangeComponentProvider?.invoke() as? JComboBox<*>?:component
                // The chosen item is found by equality in a freshly converted list of this box's
                // items; if no converted item equals it, indexOf gives -1.
                target.selectedIndex = convertNonEditableItems().indexOf(it)
                trackOptions.afterModelChange?.invoke()
            }
        },{it}).also { box ->
            if (trackOptions.componentChangeTrack) {
                // Each handler reconverts all items and ends by copying the Swing selected index
                // into the model.
                val dataListener = object : ListDataListener {
                    override fun contentsChanged(e: ListDataEvent?) {
                        val items = convertNonEditableItems()
                        // The list is replaced only when it differs, which avoids a needless clear
                        // and refill.
                        if (box.values != items) {
                            box.values.clear()
                            box.values.addAll(items)
                        }
                        box.selectedIndex.value = component.selectedIndex
                    }

                    override fun intervalRemoved(e: ListDataEvent?) {
                        // retainAll drops model entries missing from the new list and keeps the
                        // rest in their current order.
                        box.values.retainAll(convertNonEditableItems())
                        box.selectedIndex.value = component.selectedIndex
                    }

                    override fun intervalAdded(e: ListDataEvent?) {
                        box.values.clear()
                        box.values.addAll(convertNonEditableItems())
                        box.selectedIndex.value = component.selectedIndex
                    }
                }
                // The listener is attached only if the lifetime is still alive, and it is detached
                // when the lifetime ends.
                lifetime.bracketIfAlive({component.model.addListDataListener(dataListener)},{
                    component.model.removeListDataListener(dataListener)
                })
            }
        }
    }

    private fun <R> convertItems(
        component: JComboBox<T>,
        itemConverter: (T,Int) -> R
    ): List<R> {
        // Returns the converted items in model order, passing each element together with its
        // index; an empty model yields an empty list.
        val count = component.model.size
        val result = mutableListOf<R>()
        for (i in 0 until count) {
            result.add(itemConverter(component.model.getElementAt(i),i))
        }
        return result
    }
}
