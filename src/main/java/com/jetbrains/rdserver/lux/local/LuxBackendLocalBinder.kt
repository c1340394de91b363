package com.jetbrains.rdserver.lux.local

import com.jetbrains.rd.ide.model.LxLocalComponent
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import javax.swing.JComponent

// Shows components of a remotely shown window as native controls of the frontend: whether a component is taken over,
// and the local component that stands for it.
interface LuxBackendLocalBinder {
  /**
   * ACCEPT_SKIP_SUBTREE takes over the component together with everything beneath it.
   */
  fun accept(component: JComponent, adapter: LuxComponentAdapter): AcceptBehavior

  /**
   * This returns null when no local component stands for the component.
   */
  fun bind(lifetime: Lifetime, component: JComponent, adapter: LuxComponentAdapter): BindingInfo?
}

enum class AcceptBehavior { ACCEPT_SKIP_SUBTREE, DO_NOT_ACCEPT }

/**
 * This pairs the frontend's local component with the backend component it replaces.
 */
class BindingInfo(val localComponent: LxLocalComponent, val hostComponent: JComponent)

// Binds the components of a window to local components once it is bound.
object LuxBackendLocalBindingManager {
  fun bindLocalComponentsIfNeeded(lifetime: Lifetime, adapter: LuxComponentAdapter) {}
}
