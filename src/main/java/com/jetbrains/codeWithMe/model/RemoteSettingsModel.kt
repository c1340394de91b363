/*
 * Describes settings pages as protocol data. ConfigurableInfo lists a page with its parent,
 * children and weight, and ConfigurableModel carries one page's live state under its id. Signals
 * on that model check for changes, apply and reset. A page's content is either a BeControl or
 * empty, and its top component model carries a control with a controller for the top area.
 */
package com.jetbrains.codeWithMe.model

import com.intellij.platform.project.ProjectId
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

// Protocol models of the backend's settings pages shown in the frontend's Settings dialog.
class ConfigurableChild(val id: String, val displayName: String)

/**
 * parentId links a page to its parent; children is a list of Any, so its element types are not
 * fixed here.
 */
class ConfigurableInfo(val id: String, val displayName: String, val description: String?, val parentId: String?,
                       val children: List<Any>?, val isTopComponentProvider: Boolean, val weight: Int,
                       val projectId: ProjectId?, val className: String)

/**
 * Content variants: a BeControl wrapper, or the empty variant when there is none.
 */
abstract class ConfigurableComponentContent

class BeControlConfigurableComponentContent(val beControl: BeControl) : ConfigurableComponentContent()

class EmptyConfigurableComponentContent : ConfigurableComponentContent()

class ConfigurableComponent {
  val content = OptProperty<ConfigurableComponentContent>()
}

/**
 * topLeftComponent starts null, and the progress and project flags start false.
 */
class TopComponentControllerModel {
  val topLeftComponent = Property<BeControl?>(null)
  val showProgress = Property(false)
  val showProject = Property(false)
}

class TopComponentModel {
  val topComponent = OptProperty<BeControl>()
  val topComponentControllerModel = OptProperty<TopComponentControllerModel>()
}

/**
 * isModified starts false; checkIsModified, apply and reset carry no value, so only their firing
 * matters.
 */
class ConfigurableModel(val id: String) {
  val isModified = Property(false)
  val contentComponent = Property<ConfigurableComponent?>(null)
  val topComponentModel = Property<TopComponentModel?>(null)
  val checkIsModified = Signal<Unit>()
  val apply = Signal<Unit>()
  val reset = Signal<Unit>()
}

/**
 * Maps string keys to page models.
 */
class RemoteSettingsSession {
  val configurablesModels = ViewableMap<String, ConfigurableModel>()
}
