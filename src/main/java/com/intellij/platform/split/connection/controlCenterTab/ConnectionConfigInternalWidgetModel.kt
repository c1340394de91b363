/*
 * Abstract model behind the connection configuration widget, holding reactive properties for live
 * ping readings, transport speed, the current wire's connection state, the injected ping delays
 * and the connection timeout settings. At construction it reads the wire storage and the persisted
 * component state, loads the saved values into the duration properties and then writes every later
 * edit back into that state. Direct ping delay edits reach the current session's ping delay
 * handler through a one-side delay property, and only while the widget service reports the feature
 * as enabled. UI ping delays are handed to a delay processor.
 */
package com.intellij.platform.split.connection.controlCenterTab

import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.diagnostic.trace
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.mapIntoUiProperty
import com.intellij.openapi.rd.util.launchChildOnUi
import com.intellij.openapi.rd.util.launchNonUrgentBackground
import com.intellij.platform.split.connection.controlCenterTab.property.ConnectionConfigDurationProperty
import com.intellij.platform.split.connection.controlCenterTab.property.ConnectionConfigProperty
import com.intellij.platform.split.connection.controlCenterTab.property.ConnectionPropertyFactory
import com.intellij.platform.split.connection.controlCenterTab.state.ConnectionConfigDurationStateProperty
import com.intellij.platform.split.connection.controlCenterTab.state.ConnectionConfigurationWidgetState
import com.intellij.platform.split.connection.kinds.ConnectingState
import com.intellij.platform.split.connection.registry.WireStorage
import com.intellij.platform.split.connection.settings.ConnectionSettings
import com.intellij.platform.split.connection.widget.WireStatsPresentationUtil
import com.intellij.platform.split.connection.widget.WireStatsRegistryService
import com.intellij.util.application
import com.jetbrains.rd.platform.util.subscribe
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.adviseNotNull
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.time.Duration
import kotlin.time.DurationUnit
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
abstract class ConnectionConfigInternalWidgetModel(
  protected val lifetime: Lifetime,
  private val project: Project
) {
  /**
   * Called several times while the base constructor runs, from applyValuesFromState and
   * subscribeStateOnPropertiesChange, so implementations must be usable before subclass fields are
   * initialised.
   */
  abstract fun getComponentState(): ConnectionConfigurationWidgetState

  /**
   * Realtime wires info
   */
  abstract fun getDirectPings(project: Project): IPropertyView<Int>
  /**
   * Both ping views are read from property initialisers during base construction and mapped to
   * display strings by delayPresentation.
   */
  abstract fun getUiPings(project: Project): IPropertyView<Int>
  /**
   * Read during construction to find the current session's wire and again each time the one-side
   * delay changes.
   */
  internal abstract fun getWireStorage(): WireStorage

  /**
   * Starts from the service's enabled flag. The advise in init writes changes back to the service,
   * so the service and this property stay in sync in both directions.
   */
  private val enabledProperty: IProperty<Boolean> = Property(
    service<ConnectionConfigurationWidgetService>().isEnabled
  )

  private val pingsDirectProperty = getDirectPings(project).mapIntoUiProperty(lifetime) { delayPresentation(it) }
  private val pingUiProperty = getUiPings(project).mapIntoUiProperty(lifetime) { delayPresentation(it) }

  /**
   * The listener only sets enabledProperty, and the write-back to the service then happens through
   * the advise registered in init.
   */
  fun subscribeOnProxyState(lifetime: Lifetime) {
    application.messageBus.subscribe(
      lifetime,
      ConnectionConfigurationWidgetInternalListener.TOPIC,
      object : ConnectionConfigurationWidgetInternalListener {
        override fun onStateChanged(state: Boolean) {
          logger.trace { "" + state }
          getEnabledProperty().set(state)
        }
      }
    )
  }

  /**
   * Refreshes the transport speed text about every 500 ms until the lifetime's coroutine is
   * cancelled. Each pass computes the text from the registered wires and sets it inside a child
   * launched on the UI thread.
   */
  fun startWireStatsUpdater(lifetime: Lifetime) {
    lifetime.launchNonUrgentBackground {
      while (isActive) {
        launchChildOnUi {
          getTransportSpeedStateProperty().set(
            WireStatsPresentationUtil.getWireStatsPresentableText(WireStatsRegistryService.getInstance().registeredWires)
          )
        }

        delay(500)
      }
    }
  }

  fun getEnabledProperty(): IProperty<Boolean> {
    return enabledProperty
  }

  fun getPingsDirectProperty(): IPropertyView<String> {
    return pingsDirectProperty
  }

  fun getPingUiProperty(): IPropertyView<String> {
    return pingUiProperty
  }

  /**
   * Holds the converted direct delay. The advise in init and the connected handlers below apply
   * this value to sessions.
   */
  private val delayPingDirectOneSideProperty: IProperty<Duration> = Property<Duration>(Duration.ZERO)
  /**
   * The callback ignores text that toKotlinDurationOrNull cannot turn into a duration, so invalid
   * input leaves the applied delay unchanged.
   */
  private val delayPingDirectProperty: ConnectionConfigDurationProperty =
    ConnectionPropertyFactory.createDurationProperty(lifetime, "", unit = DurationUnit.MILLISECONDS) {
      it.toKotlinDurationOrNull()?.let { duration -> onDirectPingDelayChanged(duration) }
    }
  private val delayPingUiProperty: ConnectionConfigDurationProperty =
    ConnectionPropertyFactory.createDurationProperty(lifetime, "", unit = DurationUnit.MILLISECONDS) {
      it.toKotlinDurationOrNull()?.let { duration -> onUiPingDelayChanged(duration) }
    }

  /**
   * Kept apart from connectionConfigProperties so that resetConfiguration covers the ping delays
   * even when subclasses override getConnectionConfigProperties.
   */
  private val pingDelayProperties = arrayOf<ConnectionConfigProperty<*>>(
    delayPingDirectProperty,
    delayPingUiProperty
  )

  private val transportSpeedStateProperty: IProperty<String> = Property("")

  /**
   * When the current session has no wire, the error is logged and the property stays at
   * ConnectingState for good, with no handlers registered. Otherwise every stored entry gets a
   * handler that applies the one-side delay each time it connects, and the result tracks only the
   * current wire's state as text.
   */
  private val wireConnectionStateProperty: IPropertyView<String> = run {
    val wireStorage = getWireStorage()
    val wire = wireStorage.findEntry(ClientSessionsUtil.getCurrentSession(application).clientId)
    if (wire == null) {
      logger.error("")
      Property(ConnectingState.toString())
    }
    else {
      wireStorage.getEntries().forEach { entry ->
        entry.info.context.connected.advise(lifetime) {
          if (it) {
            // While the feature is disabled, a reconnecting wire keeps whatever transport delay it
            // already had.
            if (!service<ConnectionConfigurationWidgetService>().isEnabled) return@advise

            // once the wire is connected, apply the configured one-side ping delay to it
            entry.info.context.sessionData
              ?.pingDelayHandler()
              ?.setTransportDelay(delayPingDirectOneSideProperty.value)
          }
        }
      }

      wire.info.context.stateProperty().mapIntoUiProperty(lifetime) { it.toString() }
    }
  }

  /**
   * The three lazy settings properties are forced as soon as connectionConfigProperties is built
   * during construction. Their callbacks write valid durations straight into ConnectionSettings.
   */
  private val connectionIdleTimeoutProperty = lazy {
    ConnectionPropertyFactory.createDurationProperty(lifetime, ConnectionSettings.getConnectionIdleTimeout()) {
      it.toKotlinDurationOrNull()?.let { duration -> ConnectionSettings.setConnectionIdleTimeout(duration) }
    }
  }
  private val pingsIntervalProperty = lazy {
    ConnectionPropertyFactory.createDurationProperty(lifetime, ConnectionSettings.getPingsInterval()) {
      it.toKotlinDurationOrNull()?.let { duration -> ConnectionSettings.setPingsInterval(duration) }
    }
  }
  private val transportLifetimeTerminationDelayProperty = lazy {
    ConnectionPropertyFactory.createDurationProperty(lifetime, ConnectionSettings.getTransportLifetimeTerminationDelay()) {
      it.toKotlinDurationOrNull()?.let { duration -> ConnectionSettings.setTransportLifetimeTerminationDelay(duration) }
    }
  }

  fun getDelayPingDirectProperty(): ConnectionConfigDurationProperty {
    return delayPingDirectProperty
  }

  fun getDelayPingUiProperty(): ConnectionConfigDurationProperty {
    return delayPingUiProperty
  }

  fun getTransportSpeedStateProperty(): IProperty<String> {
    return transportSpeedStateProperty
  }

  fun getWireConnectionStateProperty(): IPropertyView<String> {
    return wireConnectionStateProperty
  }

  private fun getConnectionIdleTimeoutProperty(): ConnectionConfigDurationProperty {
    return connectionIdleTimeoutProperty.value
  }

  private fun getPingsIntervalProperty(): ConnectionConfigDurationProperty {
    return pingsIntervalProperty.value
  }

  private fun getTransportLifetimeTerminationDelayProperty(): ConnectionConfigDurationProperty {
    return transportLifetimeTerminationDelayProperty.value
  }

  /**
   * Declared after the lazy properties, because property initialisers run in declaration order and
   * this array forces them.
   */
  private val connectionConfigProperties = arrayOf<ConnectionConfigProperty<*>>(
    getConnectionIdleTimeoutProperty(),
    getPingsIntervalProperty(),
    getTransportLifetimeTerminationDelayProperty()
  )
  open fun getConnectionConfigProperties(): Array<ConnectionConfigProperty<*>> {
    return connectionConfigProperties
  }

  /**
   * Calls reset only on properties that are not at their default, across both the ping delays and
   * whatever getConnectionConfigProperties returns.
   */
  open fun resetConfiguration() {
    getAllConfigProperties()
      .forEach { if (!it.isDefault()) it.reset() }
  }

  private fun getAllConfigProperties(): Array<ConnectionConfigProperty<*>> {
    return pingDelayProperties + getConnectionConfigProperties()
  }

  /**
   * Declared before init, because init launches this processor and an uninitialised field there
   * would be null.
   */
  private val uiThreadDelayProcessor = ConnectionWidgetDelayableUiProcessor(lifetime.coroutineScope)

  init {
    // State is loaded before the write-back subscriptions are registered, so that restoring values
    // is not routed back into the state.
    applyValuesFromState()
    subscribeStateOnPropertiesChange()
    uiThreadDelayProcessor.launchUiDelaysProcessor()

    enabledProperty.adviseNotNull(lifetime) {
      service<ConnectionConfigurationWidgetService>().isEnabled = it
    }

    // Each new one-side delay is pushed only to the current client's session. A missing session is
    // logged and skipped, and a disabled feature skips the push.
    delayPingDirectOneSideProperty.advise(lifetime) { delay ->
      val connectionContext = getWireStorage().findSession(ClientSessionsUtil.getCurrentSession(application).clientId)
      if (connectionContext == null) {
        logger.info("")
        return@advise
      }

      if (service<ConnectionConfigurationWidgetService>().isEnabled) {
        connectionContext.pingDelayHandler().setTransportDelay(delay)
      }
    }
  }

  private fun onDirectPingDelayChanged(delay: Duration) {
    // The value stored is the converted transport delay, not the delay that was entered.
    delayPingDirectOneSideProperty.set(delay.toTransportDelay())
  }

  private fun onUiPingDelayChanged(delay: Duration) {
    uiThreadDelayProcessor.setDelay(delay)
  }

  /**
   * Values of 1000 ms and more are shown as the value divided by 1000.0 and padded to five
   * characters. Smaller values stay in milliseconds padded to four characters, so 42 becomes two
   * spaces followed by 42.
   */
  private fun delayPresentation(valueMs: Int): String {
    return if (valueMs >= 1000) {
      "".format(valueMs / 1000.0).padStart(5) + ""
    }
    else {
      "$valueMs".padStart(4) + ""
    }
  }

  protected fun ConnectionConfigDurationProperty.applyStateProperty(property: ConnectionConfigDurationStateProperty) {
    // Copies the persisted long value as text along with its unit.
    value.set(property.value.toString())
    unit.set(property.unit)
  }

  /**
   * Text that does not parse as a long is stored as 0, so a value of "abc" persists as 0 in the
   * chosen unit.
   */
  protected fun ConnectionConfigDurationProperty.updateStatePropertyOnChange(lifetime: Lifetime, stateProperty: ConnectionConfigDurationStateProperty) {
    subscribeOnChange(lifetime) {
      stateProperty.value = it.value.toLongOrNull() ?: 0L
      stateProperty.unit = it.unit
    }
  }

  private fun subscribeStateOnPropertiesChange() {
    delayPingDirectProperty.updateStatePropertyOnChange(lifetime, getComponentState().delayPingDirect)
    delayPingUiProperty.updateStatePropertyOnChange(lifetime, getComponentState().delayPingUi)
    getConnectionIdleTimeoutProperty().updateStatePropertyOnChange(lifetime, getComponentState().connectionIdleTimeout)
    getPingsIntervalProperty().updateStatePropertyOnChange(lifetime, getComponentState().pingsInterval)
    getTransportLifetimeTerminationDelayProperty().updateStatePropertyOnChange(lifetime, getComponentState().transportLifetimeTerminationDelay)
  }

  private fun applyValuesFromState() {
    delayPingDirectProperty.applyStateProperty(getComponentState().delayPingDirect)
    delayPingUiProperty.applyStateProperty(getComponentState().delayPingUi)
    getConnectionIdleTimeoutProperty().applyStateProperty(getComponentState().connectionIdleTimeout)
    getPingsIntervalProperty().applyStateProperty(getComponentState().pingsInterval)
    getTransportLifetimeTerminationDelayProperty().applyStateProperty(getComponentState().transportLifetimeTerminationDelay)
  }

  companion object {
    private val logger = logger<Companion>()

    /**
     * Leaves five of DurationUnit's seven entries, from MILLISECONDS up to DAYS.
     */
    val durationUnitValues: List<DurationUnit> =
      DurationUnit.entries.filter { it != DurationUnit.NANOSECONDS && it != DurationUnit.MICROSECONDS }
  }
}
